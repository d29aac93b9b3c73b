/*
 * Stand-in for Firebase Storage's StorageException: the failure of a stand-in download, with the
 * message Firebase uses for a missing object ("Object does not exist at location.").
 */
package com.google.firebase.storage;

public class StorageException extends Exception {
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    private final int errorCode;

    StorageException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
