/*
 * Stand-in for the Realtime Database's DatabaseError (the stand-in tree has no access rules, so
 * it never cancels a listener; the class is here for the listeners' signatures).
 */
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
