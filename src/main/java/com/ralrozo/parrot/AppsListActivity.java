/*
 * Fragment that lists launchable apps in a grid or a list and filters them with a search box. On
 * each resume it clears the search and, unless a load is already running, starts a thread that
 * queries the package manager and builds AppDetail entries, caching their icons in internal
 * storage. The thread then swaps the new entries into the static apps list. The UI thread then
 * sorts that list, binds it through AppsListAdapter and attaches the search listener. The
 * grid-or-list choice comes from a stored file and is kept in a static field that the adapter also
 * reads.
 */
package com.ralrozo.parrot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * The app list is static; a background thread fills a new list and then puts it in place of the
 * old one, which the shown list and the search keep reading meanwhile. appsIsLoading is true
 * while loading runs.
 */
public class AppsListActivity extends Fragment {
    RecyclerView apps_list;
    /**
     * loadApps replaces this list in one assignment instead of changing it in place, so a reader
     * sees either the whole old list or the whole new one.
     */
    public static volatile ArrayList<AppDetail> apps = new ArrayList<>();
    PackageManager pm;
    Thread getAppsThread;
    EditText searchBoxApps;
    private ArrayList<AppDetail> apps_searched = new ArrayList<>();
    static View rootView;

    /**
     * Set from appsListLayout.txt. Both appsToRecyclerView and AppsListAdapter.onCreateViewHolder
     * read it to choose the layout.
     */
    public static int appsListLayout;
    public static final int GRID_LAYOUT = 276789, LIST_LAYOUT = 287483;
    ProgressBar appsLoadingProgress;
    ImageView clearSearch;

    AsyncTask appsLoader;
    public static Boolean appsIsLoading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper methods below take their Context from rootView, so it must be inflated before
        // getAppsListLayout and createOn run.
        rootView = inflater.inflate(R.layout.activity_apps_list, container, false);

        getAppsListLayout();

        createOn();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms until CurrentTheme reports that the theme has finished
                // loading.
                while (CurrentTheme.isThemeLoading) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                for (int i = 0; i < apps_list.getChildCount(); i++) {
                    View v = apps_list.getChildAt(i);
                }
            }
        }).start();

        return rootView;
    }

    private void getAppsListLayout() {
        String layout = ReadWrite.read(rootView.getContext(), "appsListLayout.txt");
        // Any stored value other than exactly "grid" selects the list layout.
        if (layout.equals("grid")) {
            appsListLayout = GRID_LAYOUT;
        } else {
            appsListLayout = LIST_LAYOUT;
        }
    }

    private void createOn() {
        findViews();
        setOnClickForClear();
    }

    private void findViews() {
        apps_list = rootView.findViewById(R.id.apps_list);
        searchBoxApps = rootView.findViewById(R.id.searchBoxApps);
        appsLoadingProgress = rootView.findViewById(R.id.appsLoadingProgress);
        searchBoxApps = rootView.findViewById(R.id.searchBoxApps);
        clearSearch = rootView.findViewById(R.id.clearSearch);
    }

    /**
     * Hides the keyboard, empties the box and shows the full list. Calling appsToRecyclerView
     * directly also refreshes the list before the search listener has been attached.
     */
    private void setOnClickForClear() {
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View focusedView = TabHolderHome.activity.getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager)rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                searchBoxApps.setText("");
                apps_list.requestFocus();
                appsToRecyclerView(apps);
            }
        });
    }

    private void addSearchListener() {
        searchBoxApps.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Matches are case-insensitive substrings of the label, and prefix matches are
                // pushed to the front. Example: query "ma" over sorted Gmail, Mail, Maps gives
                // [Gmail], then [Mail, Gmail], then [Maps, Mail, Gmail], so prefix matches end up
                // in reverse order.
                apps_searched.clear();
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i).label.toString().toLowerCase().contains(searchBoxApps.getText().toString().toLowerCase())) {
                        if (apps.get(i).label.toString().toLowerCase().startsWith(searchBoxApps.getText().toString().toLowerCase())) {
                            apps_searched.add(0, apps.get(i));
                        } else {
                            apps_searched.add(apps.get(i));
                        }
                    }
                }
                // An empty query would prefix-match every label and so reverse the list. Showing
                // apps instead keeps the alphabetical order.
                if (searchBoxApps.getText().toString().equals("")) {
                    appsToRecyclerView(apps);
                } else {
                    appsToRecyclerView(apps_searched);
                }
            }
        });

        // Enter only closes the keyboard. Returning true consumes the key, while every other key
        // returns false and is handled normally.
        searchBoxApps.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_ENTER:
                            View focusedView = TabHolderHome.activity.getCurrentFocus();
                            if (focusedView != null) {
                                InputMethodManager imm = (InputMethodManager)rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                            }
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Sorts in place by label, ignoring case. Failures during sorting are printed instead of
     * thrown.
     */
    private void sortApps(ArrayList<AppDetail> mApps) {
        try {
            Collections.sort(mApps, new Comparator<AppDetail>() {
                @Override
                public int compare(AppDetail appDetail, AppDetail appDetail1) {
                    if (appDetail == null || appDetail1 == null || appDetail.label == null || appDetail1.label == null) {
                        return "Hei".compareTo("Ieh");
                    } else {
                        return appDetail.label.toString().toLowerCase().compareTo(appDetail1.label.toString().toLowerCase());
                    }
                }
            });
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A MAIN intent with the LAUNCHER category resolves to one entry per launcher activity, so a
     * package with two launcher activities yields two AppDetail items.
     */
    private void loadApps() {
        appsIsLoading = true;

        pm = rootView.getContext().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = pm.queryIntentActivities(mainIntent, 0);

        ArrayList<AppDetail> loaded = new ArrayList<>();
        for (ResolveInfo info : availableActivities) {
            // Leaves out this launcher's own package.
            if (!info.activityInfo.packageName.equals("com.ralrozo.parrot")) {
                final AppDetail app = new AppDetail();
                app.name = info.activityInfo.packageName;
                app.label = info.loadLabel(pm);
                app.activityName = info.activityInfo.name;
                Drawable d;
                // The icon cache file is keyed only by package name, so every activity of one
                // package shows whichever icon was cached first.
                if (ReadWrite.fileExist(rootView.getContext(), "appIcon" + app.name.toString())) {
                    d = new BitmapDrawable(rootView.getContext().getResources(),
                            ReadWrite.internalStorageToBitmap(rootView.getContext(), "appIcon" + app.name.toString()));
                } else {
                    ComponentName comp = new ComponentName(app.name.toString(), app.activityName.toString());
                    try {
                        // If the component can't be found, the icon stays null and nothing is
                        // cached, so the lookup is tried again on the next load.
                        d = pm.getActivityIcon(comp);
                    } catch (PackageManager.NameNotFoundException e) {
                        d = null;
                        e.printStackTrace();
                    }
                    if (d != null) {
                        Bitmap b = ReadWrite.getBitmapFromDrawable(d);
                        ReadWrite.bitmapToInternalStorage(rootView.getContext(), b, "appIcon" + app.name.toString());
                    }
                }
                //ICON CACHE! WOO
                app.icon = d;
                try {
                    loaded.add(app);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        if (loaded.size() > availableActivities.size()) {
            Log.e("Oh", "Apps size is bigger than installed apps");
        }
        // Publishes the finished list in one step before clearing the loading flag.
        apps = loaded;
        appsIsLoading = false;
    }

    /**
     * Builds a new layout manager (three vertical columns for grid) and a new adapter on every
     * call, so the list shown always reflects the layout choice at that moment.
     */
    private void appsToRecyclerView(ArrayList<AppDetail> appsList) {
        if (appsListLayout == GRID_LAYOUT) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(rootView.getContext(), 3, LinearLayoutManager.VERTICAL, false);
            apps_list.setLayoutManager(gridLayoutManager);
        } else {
            apps_list.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        }
        apps_list.setAdapter(new AppsListAdapter(rootView.getContext(), appsList));
    }

    @Override
    public void onResume() {
        super.onResume();
        searchBoxApps.setText("");
        apps_list.removeAllViews();
        appsLoadingProgress.setVisibility(View.VISIBLE);

        if (getAppsThread == null || !getAppsThread.isAlive()) {
            getAppsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loadApps();
                    // The sorting and all view updates are posted to the UI thread, because views
                    // may only be touched there.
                    TabHolderHome.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sortApps(apps);
                            apps_list.removeAllViews();
                            appsToRecyclerView(apps);
                            addSearchListener();
                            appsLoadingProgress.setVisibility(View.GONE);
                        }
                    });
                }
            });
            getAppsThread.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the task when it is running or waiting to run. cancel(true) also interrupts the
        // task's thread if it has already started.
        if (appsLoader != null && appsLoader.getStatus() == AsyncTask.Status.RUNNING
                || appsLoader != null && appsLoader.getStatus() == AsyncTask.Status.PENDING) {
            appsLoader.cancel(true);
        }
    }
}
