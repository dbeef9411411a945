/*
 * Shows up to 20 children of the database's "Themes" node in a three-column grid, with each cell
 * showing a theme name and a screenshot loaded through Picasso. Tapping a cell starts ThemeInfo2
 * with that child's key as the "PostId" extra. onCreateView runs createOn, which fills the view
 * fields, wires the menu button and then builds the FirebaseUI adapter, so the adapter and auth
 * already exist when onStart and onDestroyView use them. The adapter only receives data between
 * onStart and onStop, and the progress bar is hidden once data arrives.
 */
package com.ralrozo.parrot.Themes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrozo.parrot.R;
import com.ralrozo.parrot.ReadWrite;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class FragmentThemes extends Fragment {
    View rootView;
    FirebaseAuth auth;
    RecyclerView themeList;
    ProgressBar progressBar;
    DatabaseReference databaseReference;//Points to the main node
    FirebaseDatabase database;
    /**
     * Raw FirebaseRecyclerAdapter type; it is created in setupFirebase and started and stopped in
     * onStart and onStop, so it must exist before the first onStart.
     */
    com.firebase.ui.database.FirebaseRecyclerAdapter adapter;
    ImageView menuButton;
    FirebaseAuth.AuthStateListener authListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstaceState) {
        rootView = inflater.inflate(R.layout.fragment_themes,container,false);
        createOn();
        return rootView;
    }
    /**
     * The order matters: findViews must fill menuButton, themeList and progressBar before
     * menuClick and setupFirebase dereference them.
     */
    private void createOn(){
        findViews();
        menuClick();
        setupFirebase();
    }
    private void findViews(){
        menuButton = rootView.findViewById(R.id.menuButton);
        themeList = rootView.findViewById(R.id.themeList);
        progressBar = rootView.findViewById(R.id.progressBar);
    }
    private void setupFirebase(){
        auth = FirebaseAuth.getInstance();
        // This listener only logs sign-in changes; the theme list loads whether or not a user is
        // signed in. It is removed with the view.
        auth.addAuthStateListener(authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if(firebaseAuth.getCurrentUser() != null){
                    Log.e("Bug","LOGGED IN");
                }
                else{
                    Log.e("Bug","LOGGED OUT");
                }
            }
        });
        database = FirebaseDatabase.getInstance();
        databaseReference = database.getReference().child("Themes");

        //Inialize recycler view adapter
        ReadWrite.log("Milliseconds is " + String.valueOf(Calendar.getInstance().get(Calendar.MILLISECOND)));
        // Three columns that scroll vertically, laid out in normal rather than reversed order.
        GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(),3,GridLayoutManager.VERTICAL,false);
        themeList.setLayoutManager(layoutManager);
        // limitToFirst caps the grid at the first 20 children of Themes; with no orderBy call, the
        // database takes them in key order.
        Query query = FirebaseDatabase.getInstance().getReference().child("Themes").limitToFirst(20);
        // Each child snapshot is mapped onto ThemesGetterSetter by the database's class mapping,
        // and the adapter binds from those objects.
        FirebaseRecyclerOptions options = new FirebaseRecyclerOptions.Builder<ThemesGetterSetter>().
                setQuery(query,ThemesGetterSetter.class).build();
        adapter = new com.firebase.ui.database.FirebaseRecyclerAdapter<ThemesGetterSetter,ThemesViewHolder>(options) {
            // Each cell inflates single_theme_layout without attaching it, since RecyclerView adds
            // the holder's view to the grid itself.
            @NonNull
            @Override
            public ThemesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                Log.e("Create","Creating viewholder");
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_theme_layout,parent,false);
                Log.e("Bug","Inflated");
                return new ThemesViewHolder(view);
            }

            // Runs for every cell that is shown or recycled; the name, the tap target and the
            // image are all reset, so a reused holder never keeps an earlier theme's data.
            @Override
            protected void onBindViewHolder(@NonNull ThemesViewHolder holder, int position, @NonNull ThemesGetterSetter model) {
                Log.e("Create","Binding viewholder");
               holder.setThemeName(model.getThemeName());
               // The key comes from getRef(position), the child's own key under Themes, not from a
               // field of the model.
               holder.setOnClick(rootView.getContext(), getRef(position).getKey());
               holder.setImage(rootView.getContext(),model.getThemeScreenshot());
            }

            @Override
            public void onDataChanged() {
                // Called after the query's data arrives or changes; setting GONE on a bar that is
                // already hidden has no further effect.
                progressBar.setVisibility(View.GONE);
                super.onDataChanged();
            }

            @Override
            public void onError(DatabaseError error) {
                // Errors are only printed; nothing is shown to the user and the grid keeps its
                // current cells.
                super.onError(error);
                error.toException().printStackTrace();
            }

            // Only logs, then returns the base class's decision unchanged.
            @Override
            public boolean onFailedToRecycleView(@NonNull ThemesViewHolder holder) {
                Log.e("Failed to recycle!","Failed!");
                return super.onFailedToRecycleView(holder);
            }
        };
        themeList.setAdapter(adapter);
    }
    private void menuClick(){
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Themes.navigationDrawer is a static field read at click time, not when the
                // listener is set, so it must be set by the time the button is pressed.
                ReadWrite.openNavigation(Themes.navigationDrawer);
            }
        });
    }
    @Override
    public void onStart(){
        super.onStart();
        // Starts the database listener that fills the grid; it is paired with stopListening in
        // onStop so that no updates arrive while the fragment is stopped.
        adapter.startListening();
    }
    @Override
    public void onStop(){
        super.onStop();
        adapter.stopListening();
    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        auth.removeAuthStateListener(authListener);
    }
    /**
     * Static, so the holder keeps no reference to the fragment; it stores only the cell view, and
     * each setter looks up its child view on every call.
     */
    public static class ThemesViewHolder extends RecyclerView.ViewHolder{
        View mView;
        public ThemesViewHolder(View itemView){
            super(itemView);
            mView = itemView;
            Log.e("Bug","viewHolder");
        }
        public void setThemeName(String themeName){
            Log.e("Bug","setName");
            TextView name = mView.findViewById(R.id.name);
            name.setText(themeName);
            Log.e("SetName",themeName + "S");
        }
        public void setImage(Context ctx,String image){
            ImageView post_image = mView.findViewById(R.id.imageView);
                Picasso.with(ctx).load(image).into(post_image);
        }
        /**
         * The listener is set again on each bind, so a recycled cell opens the theme it currently
         * shows; ctx is the fragment view's context passed in from onBindViewHolder.
         */
        public void setOnClick(final Context ctx, final String post_id){
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ctx,ThemeInfo2.class);
                    intent.putExtra("PostId",post_id);
                    ctx.startActivity(intent);
                }
            });
        }
    }
}
