/*
 * Builds the home tab: a header with the user's name, bio, profile picture and a daily or theme
 * image, a list of cards rebuilt on resume or when headphones connect or disconnect, and a search
 * overlay that slides a search box to the top, blurs a snapshot of the screen behind it and shows
 * results after a short pause in typing. Background threads wait for the theme to finish loading,
 * do the slow work, then post view changes back through activity.runOnUiThread. Most shared state
 * is static (root view, cards, search views) so the static search methods can reach it. Because of
 * this, onCreateView must run before any of those methods. The public static search views are
 * never assigned here, so they must already hold views when onCreateView calls addSearchListener.
 */
package com.ralrozo.parrot;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import jp.wasabeef.blurry.Blurry;

import static android.content.Context.INPUT_METHOD_SERVICE;
import static com.ralrozo.parrot.CurrentTheme.header;
import static com.ralrozo.parrot.CurrentTheme.headerDarkenerColor;
import static com.ralrozo.parrot.CurrentTheme.headerDarkening;
import static com.ralrozo.parrot.CurrentTheme.isThemeLoading;
import static com.ralrozo.parrot.ReadWrite.dpToPx;
import static com.ralrozo.parrot.ReadWrite.fastBlur;
import static com.ralrozo.parrot.ReadWrite.read;
import static com.ralrozo.parrot.ReadWrite.write;
import static com.ralrozo.parrot.SmartSearch.setupSmartSearch;
import static com.ralrozo.parrot.TabHolderHome.activity;
import static com.ralrozo.parrot.TabHolderHome.isNotPaused;

public class HomeScreen extends Fragment {
    /**
     * Ensures at most one card-loading thread runs at a time; it is set before the thread starts
     * and cleared on the UI thread only after the new cards are attached.
     */
    Boolean loadCardsRunning = false;

    /**
     * Filled by createCard while CardManager.loadCards runs on the loader thread, then copied into
     * cardList on the UI thread.
     */
    public static ArrayList<View> cards = new ArrayList<>();
    static View rootView;
    /**
     * The last card created with type "music"; checkHeadphones uses null versus non-null to decide
     * whether a change in headphone state needs a card rebuild.
     */
    static View headphonesCard;
    static ImageView headerImage;

    ImageView headerDarkener;
    TextView nameText;
    TextView bioText;
    static LinearLayout cardList;
    static ImageView profileImage;
    ProgressBar loadingCards;
    /**
     * Most recent search worker, kept so getResults can interrupt it when a newer query starts.
     */
    static Thread getResultsThread;

    WebView webView;
    TextClock Time;
    ImageView weatherImage;

    Calendar c;
    /**
     * Starting at -1 makes the first onResume always pass the three-minute refresh check.
     */
    long lastTimeInMillis = -1;

    public static RelativeLayout searchBackgroundImage;
    public static RelativeLayout searchScreen;
    public static RelativeLayout searchBoxHolder;
    public static EditText searchBox;
    public static RecyclerView searchResults;
    public static ImageView clearSearchButton;
    static View searchView;
    public static ProgressBar searchProgress;
    public static ImageView backgroundDarkener;
    /**
     * True only from the end of the open animation until closeSearch; while false, text changes
     * and the clear button start no search.
     */
    static Boolean listenForSearch = false;
    /**
     * Where the view that opened search sat, used by closeSearch as the y to slide the box back
     * to; with search effects on, startSearch overwrites it with on-screen coordinates.
     */
    static int[] searchViewPosition = new int[2];

    public static Runnable waitForInputRunnable;
    /**
     * Debounce for typing: each edit cancels the pending runnable and posts a new one, so a search
     * runs only once input has paused for 200 ms.
     */
    public static Handler waitForInputHandler = new android.os.Handler();

    static Context baseContext;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView and baseContext are static and replaced each time the view is created; the
        // static search and card methods read them.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        baseContext = rootView.getContext();
        createOn();
        return rootView;
    }

    private void createOn() {
        findViews();
        addSearchListener();

        //Load personal data. UserName, bio and profile picture
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 200 ms until the theme is ready, because loadHeader reads the
                // theme's darkener color, darkening level and header bitmap.
                while (isThemeLoading) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // View changes must run on the UI thread, so the loading is handed back there once
                // the theme is ready.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        loadPersonalInfo();
                        loadHeader();
                    }
                });
            }
        }).start();
    }

    private void findViews() {
        nameText = rootView.findViewById(R.id.Name);
        bioText = rootView.findViewById(R.id.Bio);
        cardList = rootView.findViewById(R.id.cardList);
        headerImage = rootView.findViewById(R.id.headerImage);
        profileImage = rootView.findViewById(R.id.ProfilePicture);
        webView = rootView.findViewById(R.id.webView);
        headerDarkener = rootView.findViewById(R.id.headerDarkener);
        loadingCards = rootView.findViewById(R.id.loadingCards);
        Time = rootView.findViewById(R.id.Time);
        weatherImage = rootView.findViewById(R.id.weatherImage);
    }


    /**
     * Waits for the theme, rebuilds cards on this background thread through CardManager, then
     * swaps them into cardList on the UI thread; a call made while a load is running is ignored.
     */
    private void loadCardsThread() {
        if (!loadCardsRunning) {
            loadCardsRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isThemeLoading) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Emptying the list first means createCard calls during loadCards build a
                    // fresh set instead of adding to the old cards.
                    if (cards == null) {
                        cards = new ArrayList<View>();
                    } else {
                        cards.clear();
                    }
                    loadCards();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removing the old views first makes a refresh replace the list
                            // instead of appending duplicates.
                            cardList.removeAllViews();
                            for (int i = 0; i < cards.size(); i++) {
                                cardList.addView(cards.get(i));
                            }
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingCards.setVisibility(View.GONE);
                            // Both runnables are posted to the same UI queue and run in order, so
                            // the flag clears only after the new cards are attached.
                            loadCardsRunning = false;
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Polls headphone state every 500 ms while the tab is not paused. Cards reload when headphones
     * are on but no music card exists, or when they are off while one exists; clearing
     * headphonesCard first means that if the rebuild creates no music card, later checks with
     * headphones off do not reload again.
     */
    private void checkHeadphones(final Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (headphonesCard == null) {
            if (audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn()) {
                loadCardsThread();
            }
        } else {
            if (!audioManager.isBluetoothA2dpOn() && !audioManager.isWiredHeadsetOn()) {
                headphonesCard = null;
                loadCardsThread();
            }
        }


        // The Handler binds to the calling thread's looper, here the UI thread, so each check
        // repeats there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isNotPaused) {
                    checkHeadphones(context);
                }
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        isNotPaused = true;

        //Refresh the cards every three minutes
        c = Calendar.getInstance();
        // 3 * 60 * 1000 = 180000 ms. Example: a resume at time t loads and stores t; a resume at t
        // + 2 min is skipped; one at t + 4 min reloads.
        if (c.getTimeInMillis() > lastTimeInMillis + 3 * 60 * 1000) {
            loadingCards.setVisibility(View.VISIBLE);
            loadCardsThread();
            lastTimeInMillis = c.getTimeInMillis();
        }
        // Starts the headphone polling chain; it stops rescheduling once isNotPaused turns false.
        checkHeadphones(baseContext);
    }

    /**
     * Fills the header from stored text settings, treating the value "0" as unset. A "0" in one of
     * the Show*InHeader settings hides the matching view.
     */
    private void loadPersonalInfo() {
        String Name = read(getContext(), "UserName.txt");
        String Bio = read(getContext(), "Bio.txt");
        String facebookID = read(getContext(), "FacebookID.txt");

        if (!Name.equals("0")) {
            nameText.setText(Name);
        }
        if (!Bio.equals("0")) {
            bioText.setText(Bio);
        }

        if (!facebookID.equals("0")) {
            // Fetches the profile picture off the UI thread; DownloadImageTask hides the image
            // view if nothing could be decoded.
            new DownloadImageTask(profileImage)
                    .execute("https://graph.facebook.com/" + facebookID + "/picture?type=normal");
        } else {
            profileImage.setVisibility(View.GONE);
        }

        if (read(rootView.getContext(), "ShowNameInHeader.txt").equals("0")) {
            nameText.setVisibility(View.GONE);
        }

        if (read(rootView.getContext(), "ShowBioInHeader.txt").equals("0")) {
            bioText.setVisibility(View.GONE);
        }

        if (read(rootView.getContext(), "ShowWeatherInHeader.txt").equals("0")) {
            weatherImage.setVisibility(View.GONE);
        }

        if (read(rootView.getContext(), "ShowClockInHeader.txt").equals("0")) {
            Time.setVisibility(View.GONE);
        }

    }

    /**
     * Offline mode shows the bundled rain picture. "Daily headers", or the unset "0", downloads a
     * new random image once per day of the year and otherwise shows the saved daily_image.png.
     * "ThemeHeader" shows the theme bitmap, and "Choose header" changes nothing here.
     */
    private void loadHeader() {
        //Initialize date
        Calendar now = Calendar.getInstance();
        final int dayOfYear = now.get(Calendar.DAY_OF_YEAR);

        headerDarkener.setBackgroundColor(headerDarkenerColor);
        headerDarkener.setAlpha(headerDarkening);

        if (!read(baseContext, "OfflineModeEnabled.txt").equals("1")) {
            if (read(baseContext, "HeaderType.txt").equals("Daily headers") || read(baseContext, "HeaderType.txt").equals("0")) {
                // parseInt needs the stored text to be an integer. Example: a stored value of 41
                // with today at day 42 starts a download and stores 42; the day is written as soon
                // as the download starts, so later calls the same day load the saved file whether
                // or not it arrived.
                if(Integer.parseInt(read(baseContext, "lastHeaderUpdate.txt")) != dayOfYear) {
                    new HomeScreen.DownloadImage().execute("https://source.unsplash.com/random/400x400");
                    write(baseContext, "lastHeaderUpdate.txt", String.valueOf(dayOfYear));
                } else {
                    headerImage.setImageBitmap(loadImageBitmap(baseContext.getApplicationContext(), "daily_image.png"));
                }
            } else if (read(baseContext, "HeaderType.txt").equals("ThemeHeader")) {
                headerImage.setImageBitmap(header.getBitmap());
            } else if (read(baseContext, "HeaderType.txt").equals("Choose header")) {
            }
        } else {
            headerImage.setImageDrawable(getResources().getDrawable(R.drawable.standard_rain_header_picture));
        }
    }


    /**
     * Writes the bitmap as PNG into app-private storage, replacing any file of the same name; PNG
     * is lossless, so the quality value of 100 has no effect. Errors are only logged.
     */
    public void saveImage(Context context, Bitmap bitmap, String name) {
        try (FileOutputStream fileOutputStream = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            Log.d("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
        }
    }

    /**
     * Returns null when reading fails, and in that case also starts a fresh download, whose
     * onPostExecute saves and shows the image. A file that opens but decodes to null returns null
     * without a download.
     */
    public Bitmap loadImageBitmap(Context context, String name) {
        Bitmap bitmap = null;
        FileInputStream fiStream;
        try {
            fiStream = context.openFileInput(name);
            bitmap = BitmapFactory.decodeStream(fiStream);
            fiStream.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
            new HomeScreen.DownloadImage().execute("https://source.unsplash.com/random/400x400");
        }
        return bitmap;
    }

    private void loadCards() {
        CardManager.loadCards(rootView.getContext());
    }

    /**
     * Inflates the card with no parent, so the root layout parameters from XML are not applied,
     * then lets CardManager fill it. It only appends to cards; loadCardsThread attaches the views
     * to cardList later.
     */
    public static void createCard(int id, String cardType) {
        LayoutInflater inflater = (LayoutInflater) rootView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cardView = inflater.inflate(id, null);
        CardManager.setUpCard(rootView.getContext(), cardView, cardType);
        if (cardType.equals("music")) {
            headphonesCard = cardView;
        }
        cards.add(cardView);
    }

    /**
     * Opens the search overlay. It prepares SmartSearch in the background, optionally blurs a
     * snapshot of the screen as the backdrop, and slides the search box to 10 dp from the top. It
     * then focuses the box, shows the keyboard and enables searching when the slide ends, and
     * wires the Enter key and the clear button.
     */
    public static void startSearch(View theSearchView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setupSmartSearch(rootView.getContext());
            }
        }).start();

        searchView = theSearchView;

        float searchBoxPosition = dpToPx(rootView.getContext(), 10);

        // getX and getY are relative to the parent view; with effects on, the next block replaces
        // them with on-screen coordinates.
        searchViewPosition[0] = (int) theSearchView.getX();
        searchViewPosition[1] = (int) theSearchView.getY();

        Boolean finalEffects;
        if(read(rootView.getContext(), "searchEffects.txt").equals("1")) {
            finalEffects = true;
        } else {
            finalEffects = false;
        }

        // With effects off the duration stays 0, so the slide is instant but the end listener
        // still runs the focus and keyboard steps.
        int duration = 0;
        if (finalEffects) {
            duration = 200;

            // With effects on, the box starts at the search view's on-screen y and slides up,
            // while the results and backdrop start transparent and fade in later.
            searchView.getLocationOnScreen(searchViewPosition);
            searchBoxHolder.setY(searchViewPosition[1]);

            searchResults.setAlpha(0);
            searchBackgroundImage.setAlpha(0);
        }

        searchScreen.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);

        // Takes a snapshot of the home screen for a blurred backdrop here on the UI thread, which
        // draws the views; only the blur runs in the background. The drawing cache is switched
        // off again right after the copy is made.
        final Bitmap snapshot;
        if (read(rootView.getContext(), "searchBlur.txt").equals("1")) {
            rootView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            rootView.setDrawingCacheEnabled(true);
            snapshot = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
        } else {
            snapshot = null;
        }
        // With blur off the snapshot is null and this thread does nothing; the blur itself runs
        // off the UI thread and only the finished drawable is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (snapshot != null) {
                    final BitmapDrawable blurDrawable = fastBlur(rootView.getContext(), snapshot);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchBackgroundImage.setBackground(blurDrawable);
                            if(finalEffects) {
                                searchBackgroundImage.animate().alpha(1).setDuration(500);
                            } else {
                                searchBackgroundImage.setAlpha(1);
                            }
                        }
                    });
                }
            }
        }).start();

        // Most setup waits for the end of the slide so focus and the keyboard arrive once the box
        // is in place.
        searchBoxHolder.animate().y(searchBoxPosition).setDuration(duration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        searchBox.requestFocus();
                        searchBox.selectAll();

                        InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(
                                INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                        // An empty box changes no text, so the watcher would never fire; results
                        // are requested here directly instead.
                        if(searchBox.getText().toString().isEmpty() ) {
                            //Load results for an empty search box
                            getResults();
                        }

                        Handler handler = new Handler();
                        // Posting with zero delay runs the results fade-in after the current UI
                        // message finishes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(finalEffects) {
                                    searchResults.animate().alpha(1).setDuration(200);
                                }
                            }
                        }, 0);

                        backgroundDarkener.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeSearch();
                            }
                        });

                        // Enables the text watcher and clear button only after the overlay is
                        // fully open.
                        listenForSearch = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

        //On enter
        searchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {

                // Enter on key-down hides the keyboard and returns true, consuming the event so
                // the box does not handle it; all other keys return false and pass through.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

                    if(v != null) {
                        ((InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                                hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    }

                    return true;
                }
                return false;
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") also triggers the text watcher, which schedules another search 200
                // ms after this direct one.
                if(listenForSearch) {
                    searchBox.setText("");
                    searchProgress.setVisibility(View.VISIBLE);

                    getResults();
                }
            }
        });
    }

    /**
     * Registers a watcher that debounces edits: after each change, a search runs once no further
     * edit arrives for 200 ms, and only while listenForSearch is true.
     */
    private static void addSearchListener() {
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(waitForInputRunnable != null) {
                    waitForInputHandler.removeCallbacks(waitForInputRunnable);
                }
                waitForInputRunnable = new Runnable() {
                    public void run() {
                        if(listenForSearch) {
                            searchProgress.setVisibility(View.VISIBLE);
                            getResults();
                        }
                    }
                };
                waitForInputHandler.postDelayed(waitForInputRunnable, 200);
            }
        });
    }


    /**
     * Interrupts a still-running earlier worker, then starts a new one that reads the current box
     * text, runs SmartSearch.getResults off the UI thread and posts the list back along with
     * hiding the progress bar.
     */
    private static void getResults() {
        if (getResultsThread != null && getResultsThread.isAlive()) {
            getResultsThread.interrupt();
        }

        getResultsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<SearchResult> results = SmartSearch.getResults(rootView.getContext(), searchBox.getText().toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addResults(results);
                        searchProgress.setVisibility(View.GONE);
                    }
                });
            }
        });
        getResultsThread.start();
    }

    /**
     * Each result set gets a new layout manager and adapter, replacing whatever the list showed
     * before.
     */
    private static void addResults(ArrayList<SearchResult> resultsArray) {
        searchResults.removeAllViews();
        searchResults.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        searchResults.setAdapter(new SmartSearchAdapter(rootView.getContext(), resultsArray));
    }

    /**
     * Reverses startSearch: it restores the opening view transparently, disables searching, and
     * slides the box back while fading out the results and backdrop. When the backdrop fade ends,
     * it hides the overlay, restores alphas and hides the keyboard.
     */
    public static void closeSearch() {
        if(searchView != null) {
            searchView.setAlpha(0);
            searchView.setVisibility(View.VISIBLE);
        }

        listenForSearch = false;
        headerImage.requestFocus();

        // A listener set on a view's animator stays for later animations; clearing it stops the
        // open listener from refocusing the box, showing the keyboard and re-enabling search when
        // this slide ends.
        searchBoxHolder.animate().y(searchViewPosition[1]).setDuration(200).setListener(null);
        searchResults.animate().alpha(0).setDuration(200);
        searchBackgroundImage.animate().alpha(0).setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Cleared for the same reason: left in place, this handler would hide the
                        // overlay again after the next backdrop fade-in in startSearch.
                        searchBackgroundImage.animate().setListener(null);

                        searchScreen.setVisibility(View.GONE);

                        // Resets the backdrop to opaque so a later open without effects shows it;
                        // with effects startSearch sets it to 0 again.
                        searchBackgroundImage.setAlpha(1);

                        // Removes any blur overlay Blurry has added to the root view.
                        Blurry.delete((ViewGroup) rootView );

                        if(searchView != null) {
                            searchView.setAlpha(1);
                        }
                        searchResults.setAlpha(1);
                        View view = activity.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) rootView.getContext().
                                    getSystemService(INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Downloads one image off the UI thread and shows it in the given view, or hides the view when
     * the download or decode yields null.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            //IF no profile picture
            if (result != null) {
                bmImage.setImageBitmap(result);
            } else {
                bmImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Downloads a header image; on success it saves it as daily_image.png and shows it, while a
     * null result leaves both the header and the saved file unchanged.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        private Bitmap downloadImageBitmap(String sUrl) {
            Bitmap bitmap = null;
            try {
                // Any exception while opening or decoding is logged and leaves the result null.
                InputStream inputStream = new URL(sUrl).openStream();   // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
                inputStream.close();
            } catch (Exception e) {
                Log.d("DownloadImage", "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadImageBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            //Save the image so that it can load instantly next time; a failed download keeps the
            //header and the saved file as they are
            if (result != null) {
                saveImage(baseContext.getApplicationContext(), result, "daily_image.png");
                headerImage.setImageBitmap(result);
            }
        }
    }

}
