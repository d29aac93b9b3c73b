/*
 * Stand-in for the Realtime Database's DatabaseError (the stand-in tree has no access rules, so
 * it never cancels a listener; the class is here for the listeners' signatures).
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
