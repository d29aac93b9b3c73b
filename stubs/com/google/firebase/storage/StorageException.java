/*
 * Stand-in for Firebase Storage's StorageException: the failure of a stand-in download, with the
 * message Firebase uses for a missing object ("Object does not exist at location.").
 */
package com.google.firebase.storage;

/**
 * No error code or HTTP result code.
 */
public class StorageException extends Exception {
    StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
