// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no public
// registry serves: one in-memory tree for the life of the process. A parent node is a TreeMap of
// its children (so children come in key order), a leaf holds the value that was set.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private Object root; // null while the database is empty
    private final List<Map.Entry<Query, ValueEventListener>> registrations = new ArrayList<>();
    private boolean offline;
    private final List<Runnable> held = new ArrayList<>(); // deliveries waiting for goOnline

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    /** Stores the value (null deletes) and tells every listener on, above or below the path. */
    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
        for (Map.Entry<Query, ValueEventListener> registration : registrations) {
            List<String> listened = registration.getKey().path;
            int common = Math.min(listened.size(), path.size());
            if (listened.subList(0, common).equals(path.subList(0, common))) {
                deliver(registration, registration.getKey(), registration.getValue());
            }
        }
    }

    /** Like Firebase with nothing cached: listeners get no data until goOnline. */
    public synchronized void goOffline() {
        offline = true;
    }

    /** Delivers the data held back while offline, as it is now. */
    public synchronized void goOnline() {
        offline = false;
        for (Runnable delivery : held) delivery.run();
        held.clear();
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> children = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(children.get(path.get(index)), path, index + 1, value);
        if (child == null) children.remove(path.get(index));
        else children.put(path.get(index), child);
        return children.isEmpty() ? null : children;
    }

    synchronized void addListener(Query query, ValueEventListener listener, boolean once) {
        Map.Entry<Query, ValueEventListener> registration = new AbstractMap.SimpleImmutableEntry<>(query, listener);
        if (!once) registrations.add(registration);
        deliver(once ? null : registration, query, listener);
    }

    /** Removes the listener from every registration on the same path with the same limit. */
    synchronized void removeListener(Query query, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Query registered = registrations.get(i).getKey();
            if (registered.path.equals(query.path) && registered.limit == query.limit && registrations.get(i).getValue() == listener) {
                registrations.remove(i);
            }
        }
    }

    private synchronized boolean registered(Map.Entry<Query, ValueEventListener> registration) {
        for (Map.Entry<Query, ValueEventListener> each : registrations) {
            if (each == registration) return true;
        }
        return false;
    }

    /** Posts the query's current data to the main looper; a removed registration gets nothing. */
    private void deliver(final Map.Entry<Query, ValueEventListener> registration, final Query query, final ValueEventListener listener) {
        // Writes made while offline reach no listener until goOnline; Firebase raises events for
        // local writes at once, even offline.
        if (offline) {
            held.add(new Runnable() {
                @Override
                public void run() {
                    deliver(registration, query, listener);
                }
            });
            return;
        }
        Object node = root;
        for (String key : query.path) {
            node = node instanceof TreeMap ? ((TreeMap<?, ?>) node).get(key) : null;
        }
        final DataSnapshot snapshot = new DataSnapshot(query.path.isEmpty() ? null : query.path.get(query.path.size() - 1),
                copy(node, query.limit));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (registration == null || registered(registration)) listener.onDataChange(snapshot);
            }
        });
    }

    /** Deep copy of a node; limit >= 0 keeps only that many first children. */
    static Object copy(Object node, int limit) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> child : ((TreeMap<?, ?>) node).entrySet()) {
            if (limit >= 0 && copy.size() == limit) break;
            copy.put((String) child.getKey(), copy(child.getValue(), -1));
        }
        return copy;
    }
}
