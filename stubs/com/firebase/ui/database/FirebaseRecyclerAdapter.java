// Stand-in for FirebaseUI's FirebaseRecyclerAdapter (com.firebaseui:firebase-ui-database), which
// works only with the real Firebase: a RecyclerView adapter over the children of a query of the
// stand-in database. Each child becomes a model object made with the model's no-argument
// constructor and filled through its setX(String) setters, one per child key X (keys without a
// setter and nested nodes are skipped).
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<String> keys = new ArrayList<>();
    private final List<T> models = new ArrayList<>();
    private boolean listening;

    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Every change rebuilds the whole list and calls notifyDataSetChanged. FirebaseUI
            // reports each child added, changed, moved or removed as its own item notification.
            keys.clear();
            models.clear();
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                keys.add(child.getKey());
                models.add(toModel(child));
            }
            notifyDataSetChanged();
            onDataChanged();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            onError(databaseError);
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, models.get(position));
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public void startListening() {
        if (!listening) {
            listening = true;
            options.query.addValueEventListener(listener);
        }
    }

    /** Stops listening and empties the list, as FirebaseUI does. */
    public void stopListening() {
        options.query.removeEventListener(listener);
        listening = false;
        keys.clear();
        models.clear();
        notifyDataSetChanged();
    }

    public DatabaseReference getRef(int position) {
        return options.query.getRef().child(keys.get(position));
    }

    public void onDataChanged() {
    }

    public void onError(DatabaseError error) {
    }

    /**
     * Only setters taking a String are used, and nested nodes and keys without one are skipped.
     * FirebaseUI maps a snapshot with the database's class mapper, which also fills public fields
     * and other value types.
     */
    private T toModel(DataSnapshot snapshot) {
        try {
            T model = options.modelClass.getDeclaredConstructor().newInstance();
            for (DataSnapshot field : snapshot.getChildren()) {
                if (field.hasChildren()) continue;
                String key = field.getKey();
                Method setter;
                try {
                    setter = options.modelClass.getMethod("set" + Character.toUpperCase(key.charAt(0)) + key.substring(1), String.class);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                setter.invoke(model, field.getValue().toString());
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not make a " + options.modelClass.getName() + " from " + snapshot.getKey(), e);
        }
    }
}
