package com.daldavel.module.inapp.unityplugin;

/** The state value of BUY_FAILED: the store's error code, its value and a message. */
public class ErrorStateValue {
    public int errorCode;
    public String errorValue;
    public String errorMsg;

    public ErrorStateValue(int errorCode, String errorValue, String errorMsg) {
        this.errorCode = errorCode;
        this.errorValue = errorValue;
        this.errorMsg = errorMsg;
    }
}
