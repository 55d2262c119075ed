package com.daldavel.module.inapp;

/** Result of choosing the store target. */
public interface SelectTargetCallback {

    void TARGETING_SUCCESS(int target);

    void TARGETING_FAILED(int errorCode);
}
