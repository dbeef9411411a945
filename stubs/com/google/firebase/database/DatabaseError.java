// Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase:firebase-database).
// The in-memory stand-in never cancels a listener, so nothing creates one of these.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
