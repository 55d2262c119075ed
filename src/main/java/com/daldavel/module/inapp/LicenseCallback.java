package com.daldavel.module.inapp;

/** Result of the store's licence check. */
public interface LicenseCallback {

    void AUTHORIZE_LICENSE_SUCCESS(Object StateValue);

    void AUTHORIZE_LICENSE_FAILED(Object StateValue);
}
