/*
 * Keys that handled-error reports are tagged with. AdsManager reports listener exceptions under
 * UNEXPECTED_EXCEPTION. Renaming a constant changes the name that is sent.
 */
package com.melravo.sdk.common;

/**
 * Keys of handled-error reports; the name is sent as the "exk" of the error event.
 */
public enum HandledExceptionKeys {
    UNEXPECTED_EXCEPTION,
    FAILED_PARSING_MI,
    FAILED_SHOWING_ADD,
    FAILED_LOADING_ADD,
    FAILED_DESTROYING_ADD,
    ILLEGAL_STATE,
    REPORTED_EXCEPTION
}
