/*
 * Lists every launchable app except this package in a searchable list, and writes the tapped app
 * into a folder's saved list of apps. A background task queries the package manager and reuses
 * cached icons. Its onPostExecute shows the list sorted by label and attaches the click and search
 * handlers. Searching rebuilds apps_searched from apps, and the click handler takes its row from
 * whichever list the current search text implies. The static editingFolder and editingApp choose
 * the file and the entry; a tap replaces or appends that entry, none removes it, and both then
 * close the activity.
 */
package com.ralrozo.parrot;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoriteAppsList extends Activity {

    PackageManager pm;
    ArrayAdapter<AppDetail> adapter;
    EditText searchBoxApps;
    ListView apps_list;
    ProgressBar appsLoadingProgress;
    /**
     * Filled on the worker thread and sorted in place by label the first time it is displayed.
     */
    private List<AppDetail> apps;
    /**
     * Holds the matches for the current search text; while the search box is non-empty, list
     * positions index into this list rather than apps.
     */
    private List<AppDetail> apps_searched;

    /**
     * Static so they can be set before this activity starts. editingFolder builds the file name
     * "appsInFolder" + editingFolder + ".txt", and editingApp is the index of the entry to replace
     * or remove.
     */
    public static String editingFolder;
    public static int editingApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_list_favorite);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        createOn();
    }

    private void createOn() {
        findViews();
        // The views must be found before the task starts, because onPostExecute uses them.
        new FavoriteAppsList.loadAppsData().execute();
    }

    private void findViews() {
        searchBoxApps = findViewById(R.id.searchBoxApps);
        appsLoadingProgress = findViewById(R.id.appsLoadingProgress);
        apps_list = findViewById(R.id.apps_list);
    }

    private void startSearchEngine() {
        searchBoxApps.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Prefix matches are inserted at index 0, so they come first but in reverse order.
                // For example, with sorted apps Calculator, Camera and Maps Cache, typing "ca"
                // gives Camera, Calculator, Maps Cache.
                apps_searched = new ArrayList<>();
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i).label.toString().toLowerCase().contains(searchBoxApps.getText().toString().toLowerCase())) {
                        if (apps.get(i).label.toString().toLowerCase().startsWith(searchBoxApps.getText().toString().toLowerCase())) {
                            apps_searched.add(0, apps.get(i));
                        } else {
                            apps_searched.add(apps.get(i));
                        }
                    }
                }

                // Empty text shows the full list again, which matches the click handler reading
                // from apps when the box is empty.
                if (searchBoxApps.getText().toString().equals("")) {
                    loadListView(apps);
                } else {
                    loadListView(apps_searched);
                }
            }
        });
    }

    /**
     * Application loading runs off the UI thread. The list, click listener and search watcher are
     * attached only in onPostExecute, so no clicking can happen before apps is filled; text typed
     * meanwhile is searched once the watcher is attached.
     */
    public class loadAppsData extends AsyncTask<Boolean, Boolean, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Assigned on the worker thread; nothing reads apps until onPostExecute runs.
            apps = new ArrayList<>();
            loadApps();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean v) {
            super.onPostExecute(v);

            appsLoadingProgress.setVisibility(View.GONE);

            loadListView(apps);
            addClickListener();
            // The watcher is added after loading, so afterTextChanged can rely on apps being
            // non-null; it then runs once for any text typed while loading.
            startSearchEngine();
            // Setting the same text fires afterTextChanged once; setSelection then puts the cursor
            // back at the end.
            searchBoxApps.setText(searchBoxApps.getText());
            searchBoxApps.setSelection(searchBoxApps.length());
        }
    }

    private void loadApps() {
        apps.clear();

        if (apps.size() > 0) {
            apps = new ArrayList<>();
        }

        pm = getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        // Returns one entry per launcher activity, so a package with two launcher activities
        // appears twice.
        List<ResolveInfo> availableActivities = pm.queryIntentActivities(i, 0);
        for(ResolveInfo ri:availableActivities){
            // Skips this app's own launcher entries.
            if(ri.activityInfo.packageName.equals("com.ralrozo.parrot")){
                continue;
            }

            AppDetail app = new AppDetail();
            app.name = ri.activityInfo.packageName;
            app.label = ri.loadLabel(pm);
            app.activityName = ri.activityInfo.name;

            Drawable icon;

            // Icons are cached in internal storage after the first lookup
            if (ReadWrite.fileExist(this,"appIcon" + app.name.toString())) {
                icon = new BitmapDrawable(getResources(),ReadWrite.internalStorageToBitmap(this,"appIcon" + app.name.toString()));
            } else {
                // On a cache miss the icon comes from the package manager. A missing component
                // leaves the icon null, nothing is cached, and the row shows no image.
                ComponentName componentName = new ComponentName(app.name.toString(), app.activityName.toString());
                try {
                    icon = pm.getActivityIcon(componentName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    icon = null;
                }

                if (icon != null) {
                    ReadWrite.bitmapToInternalStorage(this,ReadWrite.getBitmapFromDrawable(icon),"appIcon" + app.name.toString());
                }
            }
            app.icon = icon;

            try {
                apps.add(app);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadListView(final List<AppDetail> listOfApps) {
        // Rows reuse convertView and read straight from listOfApps, so the adapter and the caller
        // share the same list object.
        adapter = new ArrayAdapter<AppDetail>(TabHolderHome.activity, R.layout.apps_list_list_item, listOfApps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = (LayoutInflater.from(FavoriteAppsList.this)).inflate(R.layout.apps_list_list_item, null);
                }

                ImageView appIcon = convertView.findViewById(R.id.item_app_icon);
                appIcon.setImageDrawable(listOfApps.get(position).icon);

                TextView appLabel = convertView.findViewById(R.id.item_app_label);
                appLabel.setText(listOfApps.get(position).label);

                return convertView;
            }
        };

        // This is an identity check, so only the full list is sorted, and it is sorted in place;
        // later searches iterate apps and keep this order. String.compareTo is case-sensitive, so
        // "Zoom" sorts before "camera".
        if (listOfApps == apps) {
            Collections.sort(listOfApps, new Comparator<AppDetail>() {
                @Override
                public int compare(final AppDetail object1, final AppDetail object2) {
                    adapter.notifyDataSetChanged();
                    return object1.label.toString().compareTo(object2.label.toString());
                }
            });
        }

        apps_list.setAdapter(adapter);
    }

    private void addClickListener() {
        apps_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String packageName;
                String activityName;

                // Must follow the same rule as afterTextChanged, so that position i indexes the
                // list currently shown.
                if (searchBoxApps.getText().toString().isEmpty()) {
                    packageName = apps.get(i).name.toString();
                    activityName = apps.get(i).activityName.toString();

                } else {
                    packageName = apps_searched.get(i).name.toString();

                    activityName = apps_searched.get(i).activityName.toString();

                }

                // Package and activity are joined by "#newParameter;", and entries in the file are
                // joined by "#newApp;".
                String newApp = packageName + "#newParameter;" + activityName;

                String[] split_sharp = ReadWrite.read(FavoriteAppsList.this,"appsInFolder" + editingFolder + ".txt").split("#newApp;");

                // Replace the entry at editingApp, or append when editingApp is one past the end
                int k;
                String newstr = "";
                // For a file "a#newApp;b": editingApp 1 gives "a#newApp;X", and editingApp 2 gives
                // "a#newApp;b#newApp;X". An empty file splits into one empty string, so editingApp
                // 0 or 1 both give just "X". A larger index adds nothing, and leading empty pieces
                // are dropped while newstr is still "".
                for (k = 0;k < split_sharp.length;k++) {
                    if (newstr.equals("")) {
                        if (editingApp == k) {
                            newstr = newApp;
                        } else {
                            newstr = split_sharp[k];
                        }
                    } else {
                        if (editingApp == k) {
                            newstr += "#newApp;" + newApp;
                        } else {
                            newstr += "#newApp;" + split_sharp[k];
                        }
                    }

                    if (k == split_sharp.length - 1) {
                        if (editingApp == split_sharp.length) {
                            if (newstr.equals("")) {
                                newstr = newApp;
                            } else {
                                newstr += "#newApp;" + newApp;
                            }
                        }
                    }
                }

                // Overwrites the whole file with the rebuilt string before the activity closes.
                ReadWrite.write(FavoriteAppsList.this,"appsInFolder" + editingFolder + ".txt",newstr);
                goBack();
            }
        });
    }

    /**
     * Removes the entry at editingApp and joins the rest again; "a#newApp;b#newApp;c" with
     * editingApp 1 becomes "a#newApp;c". An index outside the list leaves every entry in place.
     */
    public void none(View view) {
        String read = ReadWrite.read(this,"appsInFolder" + editingFolder + ".txt");

        String[] readSplit = read.split("#newApp;");

        ArrayList<String> temp = new ArrayList<>();
        for (int i = 0;i < readSplit.length;i++) {
            temp.add(readSplit[i]);
        }

        String newStr = "";
        for (int i = 0;i < temp.size();i++) {

            if (i != editingApp) {
                if (newStr.equals("")) {
                    newStr = temp.get(i);
                } else {
                    newStr += "#newApp;" + temp.get(i);
                }
            }
        }

        // Writing an empty string leaves the folder with no entries when the only entry was
        // removed.
        ReadWrite.write(this,"appsInFolder" + editingFolder + ".txt",newStr);

        goBack();
    }

    private void goBack() {
        this.finish();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }
}
