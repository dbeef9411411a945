// Stand-in for Firebase Realtime Database's DataSnapshot (com.google.firebase:firebase-database):
// an unchanging copy of one node of the stand-in FirebaseDatabase's tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String key;
    private final Object value; // a TreeMap of children, a leaf value, or null when there is no data

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** path may hold several keys separated by '/'; a missing child has a null value. */
    public DataSnapshot child(String path) {
        DataSnapshot snapshot = this;
        for (String childKey : path.split("/")) {
            if (childKey.isEmpty()) continue;
            Object node = snapshot.value instanceof TreeMap ? ((TreeMap<?, ?>) snapshot.value).get(childKey) : null;
            snapshot = new DataSnapshot(childKey, node);
        }
        return snapshot;
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public boolean hasChildren() {
        return value instanceof TreeMap;
    }

    /** The leaf value, a Map of the children, or null. */
    public Object getValue() {
        // Children keyed 0, 1, 2 and so on stay a Map here; Firebase may return them as a List.
        return FirebaseDatabase.copy(value, -1);
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof TreeMap) {
            for (Map.Entry<?, ?> child : ((TreeMap<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }
}
