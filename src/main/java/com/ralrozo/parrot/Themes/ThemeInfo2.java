/*
 * Shows one theme from the Firebase "Themes" node, chosen by the "PostId" extra, and writes the
 * parts the user keeps checked into the app's files. onCreate finds the views and builds the
 * database reference, then starts a persistent listener. That listener fills in the name,
 * description and screenshot, hides the checkboxes for parts the theme lacks, and stores the
 * latest data in the static snapshot. Tapping apply starts a 20-second timeout, waits for that
 * snapshot, then writes text values and starts image downloads, each counted as one step.
 * completeCounter and totalCompletes track those steps, and isDownloadComplete closes the screen
 * once every counted step has finished.
 */
package com.ralrozo.parrot.Themes;

import android.Manifest;
import android.animation.Animator;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrozo.parrot.CurrentTheme;
import com.ralrozo.parrot.R;
import com.ralrozo.parrot.ReadWrite;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ThemeInfo2 extends AppCompatActivity {
    FirebaseDatabase mDatabase;
    FirebaseAuth mAuth;
    DatabaseReference databaseReference;
    /**
     * Key of the theme node under "Themes", taken from the "PostId" extra; it stays null when the
     * intent carries no extras.
     */
    String post_id;
    TextView themeName, description;
    CheckBox headerCheck, backgroundCheck, favoriteAppsCheck, favoriteFoldersCheck, cardCheck;
    ProgressBar progressBar, progressLoad;
    LinearLayout downloadingLayout;
    TextView currentlyDoing;
    /**
     * True from the start of an apply until it completes or times out; it blocks a second apply
     * and the back button, and it stops the wait-for-data polling once cleared.
     */
    Boolean applyingTheme = false;
    /**
     * Steps finished and steps counted for the current apply; progress is completeCounter * 100 /
     * totalCompletes, and the apply completes when the first reaches the second.
     */
    int completeCounter = 0, totalCompletes = 0;
    ImageView themeShot;
    /**
     * Runs the 20-second failure timeout of an apply, and also the 500 ms polling while the theme
     * data is still loading.
     */
    Handler timeOutHandler;
    Runnable timeOutRunnable;
    /**
     * Kept so that onDestroy can detach this exact listener from databaseReference.
     */
    ValueEventListener themeListener;
    /**
     * Static so the apply flow and the previews can read the latest loaded theme; cleared when
     * the screen is created, so they wait for this screen's own theme.
     */
    static DataSnapshot snapshot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_info);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Views are found first because the listener attached in loadDetails writes to them.
        findViews();
        if(getIntent().getExtras()!=null){
        post_id= getIntent().getExtras().getString("PostId");}

        // The reference must exist before loadDetails attaches the listener to it.
        setupFirebase();
        snapshot = null;
        loadDetails();

        // Previews of the pages, which apply snapshot as it loads.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.previews, new HomescreenTemplate())
                .add(R.id.previews, new AppsListTemplate())
                .add(R.id.previews, new FavoriteAppsPageTemplate())
                .commit();
    }

    private void findViews() {
        downloadingLayout = (LinearLayout) findViewById(R.id.downloadingLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressLoad = (ProgressBar) findViewById(R.id.progressLoad);
        currentlyDoing = (TextView) findViewById(R.id.currentlyDoing);
        themeName = (TextView) findViewById(R.id.themeName);
        description = (TextView) findViewById(R.id.description);
        headerCheck = (CheckBox) findViewById(R.id.headerCheck);
        backgroundCheck = (CheckBox) findViewById(R.id.backgroundCheck);
        favoriteAppsCheck = (CheckBox) findViewById(R.id.favoriteAppsCheck);
        favoriteFoldersCheck = (CheckBox) findViewById(R.id.favoriteFoldersCheck);
        cardCheck = (CheckBox) findViewById(R.id.cardCheck);
        themeShot = (ImageView) findViewById(R.id.themeShot);
    }

    private void setupFirebase() {
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance();
        // The theme node is Themes/<post_id>, directly under the database root.
        databaseReference = mDatabase.getReference().child("Themes").child(post_id);
    }

    private void loadDetails() {

        // Shows the overlay with the spinner rather than the progress bar until the first data
        // arrives; onDataChange hides it again.
        downloadingLayout.setVisibility(View.VISIBLE);
        downloadingLayout.setAlpha(0.7f);
        progressLoad.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        currentlyDoing.setText("Loading theme");

        // A persistent listener, so every later change to this theme on the server re-runs this
        // block and refreshes the fields and checkboxes, until the screen is destroyed.
        themeListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Each update replaces the shared snapshot, so an apply started later uses the
                // newest data.
                snapshot = dataSnapshot;

                // A theme without a "Name" child, or one deleted from the server, keeps the name
                // shown.
                if (dataSnapshot.hasChild("Name")) {
                    // Values are shown through toString(), so a number or boolean on the server
                    // appears as its text.
                    themeName.setText(dataSnapshot.child("Name").getValue().toString());
                }

                if (dataSnapshot.hasChild("Description")) {
                    description.setText(dataSnapshot.child("Description").getValue().toString());
                }

                // Each option whose child is absent is unchecked, so the apply flow skips it, and
                // hidden; nothing here shows an option again, so one dropped by a later update
                // stays hidden.
                if (!dataSnapshot.hasChild("Cardlayout")) {
                    cardCheck.setChecked(false);
                    cardCheck.setVisibility(View.GONE);
                }
                if (!dataSnapshot.hasChild("HeaderImage")) {
                    headerCheck.setChecked(false);
                    headerCheck.setVisibility(View.GONE);
                }
                if (!dataSnapshot.hasChild("BackgroundColorViewHolder")) {
                    backgroundCheck.setChecked(false);
                    backgroundCheck.setVisibility(View.GONE);
                }
                if (!dataSnapshot.hasChild("FavoriteFoldersBackground")) {
                    favoriteFoldersCheck.setChecked(false);
                    favoriteFoldersCheck.setVisibility(View.GONE);
                }
                if (!dataSnapshot.hasChild("FavoriteAppsBackground")) {
                    favoriteAppsCheck.setChecked(false);
                    favoriteAppsCheck.setVisibility(View.GONE);
                }

                // The screenshot loads on a background task and is set when it arrives; the
                // overlay below is hidden without waiting for it.
                if (themeShot != null) {
                    if (dataSnapshot.hasChild("ScreenshotURL")) {
                        new urlImageToImageView(snapshot, "ScreenshotURL", themeShot).execute();
                    }
                }

                downloadingLayout.setVisibility(View.GONE);

            }

            // Nothing is done on cancellation, so the loading overlay stays up and snapshot stays
            // null.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Runs the apply flow only when storage write permission is granted; taps during an apply are
     * ignored, and without permission only a message is shown.
     */
    public void applyThemeClicked(View view) {

        if (!applyingTheme && ReadWrite.hasPermissions(ThemeInfo2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            applyingTheme = true;

            downloadingLayout.setVisibility(View.VISIBLE);
            progressLoad.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            currentlyDoing.setText("Downloading theme");

            // If the steps have not all finished 20 s from now, the failure message shows and the
            // screen closes; only the success path in isDownloadComplete removes this runnable.
            timeOutHandler = new Handler();
            timeOutRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ThemeInfo2.this, "Theme failed! Some parts of the theme might have been applied!", Toast.LENGTH_LONG).show();
                    applyingTheme = false;
                    finish();
                }
            };
            timeOutHandler.postDelayed(timeOutRunnable, 20000);

            // The overlay fades to 0.7 over 700 ms, and the real work starts only when that
            // animation ends.
            downloadingLayout.animate().alpha(0.7f).setDuration(700).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // The view's animator keeps its listener for later animations, so it is
                    // dropped here to keep this block from running again on another fade.
                    downloadingLayout.animate().setListener(null);

                    // Wait until the theme data has been loaded, looking again every 500 ms while
                    // this apply runs, without holding up the main thread
                    if (snapshot == null) {
                        final Animator.AnimatorListener waiting = this;
                        timeOutHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Once the timeout has cleared applyingTheme, polling stops
                                // instead of going on after the screen has closed.
                                if (applyingTheme) {
                                    waiting.onAnimationEnd(animation);
                                }
                            }
                        }, 500);
                        return;
                    }

                    // When the theme node has no value, for example after it was removed, no step
                    // is started and the timeout ends the apply.
                    if (snapshot.getValue() != null) {

                        // One step for starting the others, done once all of them are counted, so
                        // steps that finish at once cannot reach the total before later ones count
                        totalCompletes++;

                        if (headerCheck.isChecked()) {
                            // One step for each of the two header values read below
                            totalCompletes++;
                            totalCompletes++;
                            // The header type is written at once and is not counted as a step.
                            ReadWrite.write(ThemeInfo2.this, "HeaderType.txt", "ThemeHeader");
                            getValue(snapshot, "HeaderDarkenerColor", "headerDarkeningColor.txt");
                            getValue(snapshot, "HeaderDarkening", "headerDarkeningValue.txt");
                        }

                        if (backgroundCheck.isChecked()) {
                            totalCompletes++;
                            getValue(snapshot, "BackgroundColorViewHolder", "backgroundColorViewHolder.txt");
                        }

                        currentlyDoing.setText("Applying theme");

                        // Each image downloads in the background and counts its step in
                        // onPostExecute only if the image arrived; a failed one shows a message
                        // and never counts, so the total is not reached and the timeout ends the
                        // apply.
                        if (cardCheck.isChecked()) {
                            totalCompletes++;
                            new downloadImage(snapshot, "Cardlayout", "cardBackground.png").execute();
                        }
                        if (favoriteAppsCheck.isChecked()) {
                            totalCompletes++;
                            new downloadImage(snapshot, "FavoriteAppsBackground", "favoriteAppsBackground.png").execute();
                        }
                        if (favoriteFoldersCheck.isChecked()) {
                            totalCompletes++;
                            new downloadImage(snapshot, "FavoriteFoldersBackground", "favoriteFoldersBackground.png").execute();
                        }

                        if (headerCheck.isChecked()) {
                            totalCompletes++;
                            new downloadImage(snapshot, "HeaderImage", "headerImage.png").execute();
                        }

                        // Example with header and card checked: the header values finish as 1 and
                        // 2 of 3 (33%, 66%), the total then grows to 5, this starting step makes 3
                        // of 5 (60%), and the two images bring it to 4 (80%) and then 5, which
                        // completes.
                        completeCounter++;
                        isDownloadComplete();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else if (!applyingTheme) {
            Toast.makeText(ThemeInfo2.this, "Please make sure Parrot Launcher has Read and Write to storage permission", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the child's value to fileName only when the child is present, non-null, a single
     * value rather than a nested node, and non-empty as text; it counts one step either way, so a
     * missing value still lets the apply finish.
     */
    private void getValue(DataSnapshot dataSnapshot, String child, String fileName) {

        String value = "";

        if (dataSnapshot.hasChild(child)) {
            if (dataSnapshot.child(child).getValue() != null) {
                if (!dataSnapshot.child(child).hasChildren()) {
                    value = dataSnapshot.child(child).getValue().toString();
                }
            }
        }
        if (!value.equals("")) {
            ReadWrite.write(ThemeInfo2.this, fileName, value);
        }

        completeCounter++;
        isDownloadComplete();
    }


    /**
     * Called after each finished step; totalCompletes already includes the starting step before
     * any call, so the division below never divides by zero.
     */
    public void isDownloadComplete() {
        // The starting step is done only after every step is counted, so this cannot pass early:
        // the two header values written before the header image is counted are 2 of 4 steps.
        if (completeCounter >= totalCompletes) {
            // On completion the bar shows 100, and 500 ms later the timeout is cancelled, the flag
            // cleared, CurrentTheme.resetAll() called and the screen closed.
            progressBar.setProgress(100);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    timeOutHandler.removeCallbacks(timeOutRunnable);
                    applyingTheme = false;
                    Toast.makeText(ThemeInfo2.this, "Theme applied!", Toast.LENGTH_SHORT).show();
                    CurrentTheme.resetAll();
                    finish();
                }
            }, 500);
        } else {
            // Integer division, so 2 of 3 steps shows 66.
            progressBar.setProgress(completeCounter * 100 / totalCompletes);
        }
    }

    /**
     * Loads the screenshot off the main thread: it reads the URL from the given child of snapshot,
     * fetches a bitmap through ReadWrite.urlToBitmap, and sets it on imageView in onPostExecute,
     * which runs on the main thread.
     */
    public class urlImageToImageView extends AsyncTask<Boolean, Boolean, Boolean> {
        DataSnapshot snapshot;
        ImageView imageView;
        BitmapDrawable downloadedImage;
        String dataRef;

        public urlImageToImageView(DataSnapshot snapshot, String dataRef, ImageView imageView) {
            this.snapshot = snapshot;
            this.imageView = imageView;
            this.dataRef = dataRef;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            downloadImageTask();
            // The return value is unused; onPostExecute reads downloadedImage instead.
            return null;
        }

        public void downloadImageTask() {
            String url = "";
            // A missing child or null value throws here and leaves url empty, so no download is
            // tried.
            try {
                url = snapshot.child(dataRef).getValue().toString();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (!url.equals("")) {
                downloadedImage = ReadWrite.urlToBitmap(ThemeInfo2.this, url);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The view is left unchanged when the download produced no bitmap.
            if (downloadedImage != null && downloadedImage.getBitmap() != null) {
                imageView.setImageBitmap(downloadedImage.getBitmap());
            }
        }
    }

    /**
     * Downloads one theme image in the background, then, on the main thread, saves it to internal
     * storage under saveLocation and counts its apply step.
     */
    public class downloadImage extends AsyncTask<Boolean, Boolean, Boolean> {
        DataSnapshot snapshot;
        String saveLocation;
        BitmapDrawable downloadedImage;
        String dataRef;

        public downloadImage(DataSnapshot snapshot, String dataRef, String saveLocation) {
            this.snapshot = snapshot;
            this.saveLocation = saveLocation;
            this.dataRef = dataRef;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            downloadImageTask();
            return null;
        }

        public void downloadImageTask() {
            String url = "";
            try {
                url = snapshot.child(dataRef).getValue().toString();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (!url.equals("")) {
                downloadedImage = ReadWrite.urlToBitmap(ThemeInfo2.this, url);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A missing image shows a failure message without counting a step; isDownloadComplete
            // still runs, and then it only updates the bar.
            if (downloadedImage != null) {
                ReadWrite.bitmapToInternalStorage(ThemeInfo2.this, downloadedImage.getBitmap(), saveLocation);
                completeCounter++;
                progressBar.setProgress(progressBar.getProgress() + 10);
            } else {
                Toast.makeText(ThemeInfo2.this, "Theme failed!", Toast.LENGTH_SHORT).show();
            }
            isDownloadComplete();
        }
    }

    /**
     * Detaches the listener so that later server changes no longer run onDataChange against this
     * closed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        databaseReference.removeEventListener(themeListener);
    }

    /**
     * Back is ignored during an apply, so the screen stays open until the apply completes or times
     * out.
     */
    @Override
    public void onBackPressed() {
        if (!applyingTheme) {
            super.onBackPressed();
        }
    }
}
