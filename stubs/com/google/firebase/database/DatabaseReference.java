// Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase:firebase-database):
// a location in the in-memory tree of the stand-in FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path, -1);
    }

    /** path may hold several keys separated by '/'. */
    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        // Keys holding '.', '#', '$', '[' or ']' pass here; Firebase rejects them.
        for (String key : path.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(childPath);
    }

    /** Stores the value here (null removes the node); the write cannot fail, so the Task succeeds. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().write(path, value);
        return Tasks.forResult(null);
    }

    /** The last key of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
