// Stand-in for Firebase Realtime Database's Query (com.google.firebase:firebase-database): a path
// in the in-memory tree of the stand-in FirebaseDatabase, optionally limited to its first children.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final List<String> path;
    final int limit; // -1: all children

    Query(List<String> path, int limit) {
        this.path = path;
        this.limit = limit;
    }

    /** The listener gets the current data once (on the main looper) and again on each change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().removeListener(this, listener);
    }

    public Query limitToFirst(int limit) {
        // Any int is taken here, so 0 gives no children and a negative gives all; Firebase throws
        // unless the limit is positive.
        return new Query(path, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }
}
