/*
 * Shows a favourites screen where folders in a drag-capable list choose which set of apps a grid
 * shows, with an edit lock that hides or shows the controls for adding folders and apps. The
 * folder list is kept in appFolders.txt as entries separated by "#newFolder;", each written as
 * "name#newParameter;tag". The tag names the per-folder files appsInFolder<tag>.txt and
 * appsBackground<tag>.txt. All methods share the views, selected folder, edit lock and click guard
 * through static fields. readFolderData rebuilds the folder views from the file, then
 * changeSelectedFolder highlights one and calls loadTheme before loadAppsInFolder to fill the
 * grid, while swaps and new folders rewrite the file and rebuild.
 */
package com.ralrozo.parrot;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class FavoriteAppsPage extends Fragment {
    /**
     * The folder list; when editing is unlocked its last child is the "add a new folder" button,
     * so index checks elsewhere subtract one for it.
     */
    public static DragListener folderListView;
    static GridView appGrid;
    static View rootView;
    static TextView HeaderTitle;
    static ImageView editLockimage;
    static ImageView folderInfo;
    static ImageView backgroundApps;
    static ImageView brightnessCorrection;
    static ArrayList<String> foldersList;
    /**
     * Index of the highlighted folder among the list's children, reset to 0 by
     * changeSelectedFolder when it is past the last real folder.
     */
    public static int selectedFolder;
    /**
     * Tag of the selected folder, used as the file-name suffix for its apps and background files;
     * set to "-200" when no folder exists.
     */
    public static String selectedFolderSaveLocation = "0";
    /**
     * True while editing is locked: no new-folder button in the list, and the grid's add-app
     * button and folder info are hidden.
     */
    public static Boolean editLock = true;
    /**
     * Set just before the folder info activity starts so the onPause that follows skips relocking;
     * onPause clears it again.
     */
    public static Boolean doNotLock = false;
    /**
     * Click guard checked by every click handler here; handlers that start longer work clear it,
     * and it is restored when they finish or in onResume.
     */
    public static boolean screenClickable = true;
    ImageView backgroundFolders;
    static TextView howToAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.favorite_apps_page, container, false);
        createOn();
        return rootView;
    }

    /**
     * Order matters: the views must be found before readFolderData fills the list, and a folder is
     * only selected when locked, because the unlocked list may hold nothing but the new-folder
     * button.
     */
    private void createOn(){
        findViews();
        readFolderData();
        editLockManager();
        folderInfoHandler();
        loadFolderBackground();
        loadTheme();

        if (editLock && folderListView.getChildCount() > 0) {
            changeSelectedFolder(selectedFolder);
        }
    }

    private void findViews() {
        folderListView = rootView.findViewById(R.id.folderListView);
        appGrid = rootView.findViewById(R.id.appGrid);
        HeaderTitle = rootView.findViewById(R.id.HeaderTitle);
        editLockimage = rootView.findViewById(R.id.editLockButton);
        folderInfo = rootView.findViewById(R.id.folderInfo);
        backgroundApps = rootView.findViewById(R.id.backgroundApps);
        backgroundFolders = rootView.findViewById(R.id.backgroundFolders);
        brightnessCorrection = rootView.findViewById(R.id.brightnessCorrection);
        howToAdd = rootView.findViewById(R.id.howToAdd);
    }

    /**
     * Runs on a background thread so the wait for the theme does not block the UI; the view and
     * text colour work is then posted back to the UI thread.
     */
    private void loadFolderBackground(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean wait = true;
                // Polls every 500 ms until CurrentTheme.isThemeLoading is false, so
                // favoriteBackgroundFolders is read only after the theme has finished loading.
                while(wait){
                    if (CurrentTheme.isThemeLoading){
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else{
                        wait = false;
                    }
                }

                TabHolderHome.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backgroundFolders.setBackground(CurrentTheme.favoriteBackgroundFolders);

                        // Picks the folder text colour for contrast: a bitmap is judged by its
                        // dominant colour, a plain colour directly, and white is used on dark
                        // backgrounds, black on light ones.
                        if(backgroundFolders.getBackground() instanceof BitmapDrawable){
                            if(ColorHexManager.isColorDark(ColorHexManager.getHex(ColorHexManager.getDominantColor(((BitmapDrawable) backgroundFolders.getBackground()).getBitmap())))){
                                CurrentTheme.favoriteFolderTextColor = getResources().getColor(R.color.white);
                            }else{
                                CurrentTheme.favoriteFolderTextColor = getResources().getColor(R.color.black);
                            }
                        }else if(backgroundFolders.getBackground() instanceof ColorDrawable){
                            if(ColorHexManager.isColorDark(ColorHexManager.getHex(((ColorDrawable) backgroundFolders.getBackground()).getColor()))){
                                CurrentTheme.favoriteFolderTextColor = getResources().getColor(R.color.white);
                            }else{
                                CurrentTheme.favoriteFolderTextColor = getResources().getColor(R.color.black);
                            }
                        }else if(backgroundFolders.getBackground() instanceof Drawable){
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Treats a file content of "0" or "" as having no folders, then shows the how-to hint when
     * locked or the new-folder button when unlocked. Otherwise each "#newFolder;" entry becomes
     * one view in file order. For example "Work#newParameter;12#newFolder;Games#newParameter;34"
     * yields view 0 "Work" with tag 12 and view 1 "Games" with tag 34.
     */
    private static void readFolderData() {
        String folderData = ReadWrite.read(rootView.getContext(), "appFolders.txt");
        String[] foldersDataEntry = folderData.split("#newFolder;");

        //remove all folder views
        folderListView.removeAllViews();

        foldersList = new ArrayList<String>();

        if (folderData.equals("0") || folderData.equals("")){
            removeNewAppButton();
            folderInfo.setVisibility(View.GONE);
            if(!editLock){
                addNewFolderButton();
                howToAdd.setVisibility(View.GONE);
            }else {
                howToAdd.setVisibility(View.VISIBLE);
                removeNewFolderButton();
            }
        }else {
            for(int i = 0; i < foldersDataEntry.length; i++){
                foldersList.add(foldersDataEntry[i]);
            }

            for (int i = 0; i < foldersList.size(); i++) {
                createFolderVisuals(foldersList.get(i), i);
            }

            if(!editLock) {
                // Added after the folders so the button stays the last child, which saveFolders
                // and removeNewFolderButton rely on.
                addNewFolderButton();
            }
            setSwapListener();
            howToAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Each entry needs at least a name and a tag part. The name goes to the text and the tag to
     * the TextView's tag, where saveFolders and changeSelectedFolder read it back.
     */
    private static void createFolderVisuals(String folderData, final int folderNumber) {
        String[] fullDataEntry = folderData.split("#newParameter;");

        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        View folderView = inflater.inflate(R.layout.folder_box, null);

        TextView folderName = folderView.findViewById(R.id.folderName);
        folderName.setText(fullDataEntry[0]);
        folderName.setTag(fullDataEntry[1]);

        // folderNumber is the position at build time; it stays correct because any reorder
        // rebuilds all views through readFolderData.
        folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(screenClickable) {
                    changeSelectedFolder(folderNumber);
                }
            }
        });

        folderListView.addView(folderView);

        // Drag support is enabled only when UseSwapping.txt holds exactly "1".
        if(ReadWrite.read(rootView.getContext(), "UseSwapping.txt").equals("1")) {
            folderListView.setViewDraggable(folderView, folderView);
        }
    }

    /**
     * The text colour reads the backgroundApps drawable, so loadTheme must run first for the
     * current folder, as changeSelectedFolder does. The background file is looked up by
     * selectedFolderSaveLocation, not by the parameter; both match when called from
     * changeSelectedFolder.
     */
    private static void loadAppsInFolder(String folderDataLocation) {
        //reset/delete grid view adapter
        appGrid.setAdapter(null);

        String appsInFolder = ReadWrite.read(rootView.getContext(), "appsInFolder" + folderDataLocation + ".txt");
        String appPackagesInFolder = "";
        String appActivitiesInFolder = "";

        String[] appEntries;

        /** Background load and text color theme */
        String check_appBackground = ReadWrite.read(rootView.getContext(), "appsBackground" + selectedFolderSaveLocation + ".txt");
        if(!check_appBackground.equals("0")){
            /** Set text color */
            if(backgroundApps.getBackground() instanceof BitmapDrawable){
                if(ColorHexManager.isColorDark(ColorHexManager.getHex(ColorHexManager.getDominantColor(((BitmapDrawable) backgroundApps.getBackground()).getBitmap())))){
                    CurrentTheme.favoriteAppsTextColor = rootView.getContext().getResources().getColor(R.color.white);
                }else{
                    CurrentTheme.favoriteAppsTextColor = rootView.getContext().getResources().getColor(R.color.black);
                }
            }else if(backgroundApps.getBackground() instanceof ColorDrawable){
                if(ColorHexManager.isColorDark(ColorHexManager.getHex(((ColorDrawable) backgroundApps.getBackground()).getColor()))){
                    CurrentTheme.favoriteAppsTextColor = rootView.getContext().getResources().getColor(R.color.white);
                }else{
                    CurrentTheme.favoriteAppsTextColor = rootView.getContext().getResources().getColor(R.color.black);
                }
            }else if(backgroundApps.getBackground() instanceof Drawable){
            }
        }else{
            // With no per-folder background saved, the colour comes from the theme's default apps
            // bitmap.
            if(ColorHexManager.isImageDark(CurrentTheme.favoriteBackgroundApps.getBitmap())){
                CurrentTheme.favoriteAppsTextColor = rootView.getContext().getResources().getColor(R.color.white);
            }else{
                CurrentTheme.favoriteAppsTextColor = rootView.getContext().getResources().getColor(R.color.black);
            }
        }

        /** Loading files in folder */
        if(!appsInFolder.equals("0")){
            appEntries = appsInFolder.split("#newApp;");

            for(int i = 0; i < appEntries.length; i++){
                String[] appData = appEntries[i].split("#newParameter;");

                if(!appData[0].equals("")){
                    if(appPackagesInFolder.equals("")){
                        appPackagesInFolder = appData[0];
                        appActivitiesInFolder = appData[1];
                    }else {
                        appPackagesInFolder = appPackagesInFolder + "#split;" + appData[0];
                        appActivitiesInFolder = appActivitiesInFolder + "#split;" + appData[1];
                    }
                }
            }
        }

        /** Load "add new app" button into the list*/
        if(appActivitiesInFolder.equals("")){
            appActivitiesInFolder = "newAppButton";
            appPackagesInFolder = "newAppButton";
        }else{
            appActivitiesInFolder = appActivitiesInFolder + "#split;newAppButton";
            appPackagesInFolder = appPackagesInFolder + "#split;newAppButton";
        }

        String [] appPackages = appPackagesInFolder.split("#split;");
        String [] appActivities = appActivitiesInFolder.split("#split;");

        FavoriteAppsPageAppsAdapter appAdapter = new FavoriteAppsPageAppsAdapter(rootView.getContext(), appPackages, appActivities);

        appGrid.setAdapter(appAdapter);

        /**
         * If folder(s) available
         * */

        int addButtonDifference = 0;
        if(!editLock){
            addButtonDifference = 1;
        }

        if(folderListView.getChildCount() > addButtonDifference){
            addNewAppButton();
        }else{
            removeNewAppButton();
        }
    }

    private static void setSwapListener(){
        // The toast shows the two folder names with the positions passed to the listener; the real
        // work is in swapChangeFolder.
        folderListView.setOnViewSwapListener(new DragListener.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, final int firstPosition, View secondView, final int secondPosition) {
                TextView firstTextView = firstView.findViewById(R.id.folderName);
                TextView secondTextView = secondView.findViewById(R.id.folderName);
                Toast.makeText(rootView.getContext(), "firstPos: " + secondTextView.getText().toString() + ";" + String.valueOf(firstPosition) + " secondPos: "
                        + firstTextView.getText().toString() + ";" + String.valueOf(secondPosition), Toast.LENGTH_LONG).show();
                swapChangeFolder(firstView, firstPosition, secondView, secondPosition);
            }
        });
    }

    /**
     * While a drag is still in progress this re-posts itself every 200 ms. Once it ends, the new
     * view order is saved before readFolderData rebuilds from the file, and the moved folder at
     * secondPosition is selected.
     */
    private static void swapChangeFolder(final View firstView, final int firstPosition, final View secondView, final int secondPosition){
        if(!DragListener.isDragging) {
            saveFolders();
            readFolderData();
            changeSelectedFolder(secondPosition);
        }else{
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swapChangeFolder(firstView, firstPosition, secondView, secondPosition);
                }
            }, 200);
        }
    }

    /**
     * Writes the folders in their current on-screen order. When unlocked the last child is skipped
     * as the new-folder button, and with no folders an empty string is written.
     */
    private static void saveFolders(){
        String folderData = "";

        int end = folderListView.getChildCount();

        // Remove new folder button from list if available
        if(!editLock) {
            end = folderListView.getChildCount() - 1;
        }

        for(int i = 0; i < end; i++){
            View folderView = folderListView.getChildAt(i);
            TextView folderName = folderView.findViewById(R.id.folderName);

            if(folderData.equals("")){
                folderData = folderName.getText().toString() + "#newParameter;" + folderName.getTag().toString();
            }else{
                folderData = folderData + "#newFolder;" + folderName.getText().toString() + "#newParameter;" + folderName.getTag().toString();
            }
        }

        ReadWrite.write(rootView.getContext(), "appFolders.txt", folderData);
    }

    private void editLockManager() {
        editLockimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(screenClickable) {
                    switchEditLock(null);
                }
            }
        });
    }

    /**
     * Passing null toggles the lock, while true or false forces that state.
     */
    static void switchEditLock(Boolean on) {
        boolean switchTo;

        // null toggles the current state
        if(on != null){
            switchTo = on;
        }else{
            switchTo = !editLock;
        }

        if (switchTo) {
            //activate editLock
            editLock = true;
            editLockimage.setImageDrawable(rootView.getContext().getResources().getDrawable(R.drawable.pencil));

            folderInfo.setVisibility(View.GONE);

            //remove AddNewButton
            removeNewAppButton();
            removeNewFolderButton();

            // The hint is shown only when the list is empty after the new-folder button has been
            // removed.
            if(folderListView.getChildCount() == 0) {
                howToAdd.setVisibility(View.VISIBLE);
            }
        } else {
            //deactivate editLock
            editLock = false;
            editLockimage.setImageDrawable(rootView.getContext().getResources().getDrawable(R.drawable.checked));

            // Checked before the new-folder button is added, so the count is only real folders.
            if (folderListView.getChildCount() > 0) {
                folderInfo.setVisibility(View.VISIBLE);
                addNewAppButton();
            }
            howToAdd.setVisibility(View.GONE);

            addNewFolderButton();
        }
    }

    private static void addNewAppButton(){
        //show "addNewApp" if it exists
        View newAppButton = appGrid.findViewWithTag("newAppButton");
        if(newAppButton != null){
            newAppButton.setVisibility(View.VISIBLE);
        }
    }

    private static void removeNewAppButton(){
        //hide "addNewApp" if it exists
        View newAppButton = appGrid.findViewWithTag("newAppButton");
        if(newAppButton != null){
            newAppButton.setVisibility(View.GONE);
        }
    }

    /**
     * The button's TextView carries the tag "newFolderButton", which removeNewFolderButton
     * searches for, and is always appended at the end of the list.
     */
    private static void addNewFolderButton(){
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        View folderView = inflater.inflate(R.layout.folder_box_new_folder, null);

        final TextView folderName = folderView.findViewById(R.id.folderName);
        folderName.setText("Add a new folder");
        folderName.setTag("newFolderButton");
        folderName.setTextColor(CurrentTheme.favoriteFolderTextColor);

        folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenClickable) {
                    screenClickable = false;
                    // The child count includes this button, so without the pro version the limit
                    // is five folders: with four folders plus the button (5 children) a fifth is
                    // allowed, and with five (6 children) the screen relocks and shows the pro ad
                    // instead.
                    if(!ReadWrite.proVersionInstalled(rootView.getContext()) && folderListView.getChildCount() > 5) {
                        switchEditLock(true);

                        rootView.setId(R.id.ROOT_VIEW_ID);

                        ReadWrite.showProVersionAd(rootView.getContext());
                    }else {
                        String folderData = ReadWrite.read(rootView.getContext(), "appFolders.txt");

                        //get all metaData for folder tag
                        Calendar today = Calendar.getInstance();

                        String dateYDay = String.valueOf(today.get(Calendar.DAY_OF_YEAR));
                        String dateM = String.valueOf(today.get(Calendar.MONTH));
                        String dateY = String.valueOf(today.get(Calendar.YEAR));

                        String dateHr = String.valueOf(today.get(Calendar.HOUR_OF_DAY));
                        String dateMin = String.valueOf(today.get(Calendar.MINUTE));
                        String dateSec = String.valueOf(today.get(Calendar.SECOND));
                        String dateMilli = String.valueOf(today.get(Calendar.MILLISECOND));

                        Random random = new Random();
                        String dateRan = String.valueOf(random.nextInt(9));

                        String folderSize = String.valueOf(folderListView.getChildCount());

                        // The tag concatenates day of year, month, year, hour, minute, second,
                        // millisecond, the current child count and a random digit from 0 to 8,
                        // with no separators, and becomes the new folder's file-name suffix.
                        String folderTimeTag = dateYDay + dateM + dateY + dateHr + dateMin + dateSec + dateMilli + folderSize + dateRan;
                        //create data for saving
                        String folderDataWrite;

                        // An empty or "0" file gets the entry alone; otherwise it is appended
                        // after a "#newFolder;" separator.
                        if (ReadWrite.read(rootView.getContext(), "appFolders.txt").equals("") || ReadWrite.read(rootView.getContext(), "appFolders.txt").equals("0")) {
                            folderDataWrite = "Untitled#newParameter;" + folderTimeTag;
                        } else {
                            folderDataWrite = folderData + "#newFolder;Untitled#newParameter;" + folderTimeTag;
                        }

                        ReadWrite.write(rootView.getContext(), "appFolders.txt", folderDataWrite);

                        readFolderData();
                        // After the rebuild the new-folder button is last, so childCount - 2 is
                        // the folder just added.
                        changeSelectedFolder(folderListView.getChildCount() - 2);

                        //make folder info visible
                        folderInfo.setVisibility(View.VISIBLE);

                        //move button to end of folder list
                        removeNewFolderButton();
                        addNewFolderButton();
                    }
                    screenClickable = true;
                }
            }
        });

        folderListView.addView(folderView);
    }

    /**
     * The tag search only confirms that the button exists; the last child is removed on the
     * assumption that the button is last.
     */
    private static void removeNewFolderButton(){
        //remove "newFolderButton" if exists
        View newFolderButton = folderListView.findViewWithTag("newFolderButton");
        if(newFolderButton != null){
            folderListView.removeView(folderListView.getChildAt(folderListView.getChildCount() - 1));
        }
    }

    /**
     * The first check asks whether any real folder exists, one child being the new-folder button
     * when unlocked. An index past the last real folder falls back to 0: locked with 3 folders, 3
     * > 3 - 1 selects folder 0, and unlocked with 3 folders plus the button, 3 > 4 - 2 does the
     * same.
     */
    private static void changeSelectedFolder(int folderNumber) {
        int addButtonDifference = 1;
        if(editLock){
            addButtonDifference = 0;
        }

        if (folderListView.getChildCount() > addButtonDifference) {
            //folder is available
            appGrid.setVisibility(View.VISIBLE);

            addButtonDifference = 2;
            if(editLock){
                addButtonDifference = 1;
            }

            if (folderNumber > folderListView.getChildCount() - addButtonDifference) {
                selectedFolder = 0;
            } else {
                selectedFolder = folderNumber;
            }

            View folderView = folderListView.getChildAt(selectedFolder);
            TextView folderNameView = folderView.findViewById(R.id.folderName);

            selectedFolderSaveLocation = folderNameView.getTag().toString();

            //set headerTitle
            HeaderTitle.setText(folderNameView.getText().toString());

            //updating folders
            for (int i = 0; i < folderListView.getChildCount(); i++) {
                View folderViewTemp = folderListView.getChildAt(i);
                TextView folderNameViewTemp = folderViewTemp.findViewById(R.id.folderName);

                if (i == selectedFolder) {
                    folderNameViewTemp.setTextColor(rootView.getContext().getResources().getColor(android.R.color.holo_orange_light));
                } else {
                    folderNameViewTemp.setTextColor(CurrentTheme.favoriteFolderTextColor);
                }
            }

            // loadTheme sets backgroundApps for the new folder before loadAppsInFolder reads it to
            // choose the app text colour.
            loadTheme();
            loadAppsInFolder(selectedFolderSaveLocation);

        } else {
            // With no folders the location becomes "-200", so later theme reads use the file name
            // built with that suffix.
            selectedFolderSaveLocation = "-200";

            //remove AddNewApp
            removeNewAppButton();

            //setting header title
            HeaderTitle.setText("Favorite Apps");

            //no folders available
            appGrid.setAdapter(null);
        }
    }

    /**
     * doNotLock stops the onPause caused by the new activity from relocking, and screenClickable
     * stays false until onResume.
     */
    private void folderInfoHandler(){
        folderInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(screenClickable) {
                    screenClickable = false;
                    TabHolderHome.doNotSwipeBack = true;

                    doNotLock = true;
                    Intent folderInfoStarter = new Intent(rootView.getContext(), FolderInfo.class);
                    rootView.getContext().startActivity(folderInfoStarter);
                }
            }
        });
    }

    /**
     * The per-folder file selects the background: "0" gives the theme default, a getColor result
     * of -200 gives the background drawable from ColorHexManagerFavorites with a brightness
     * overlay, and anything else is set as one plain colour. The overlay colour is based on
     * favoriteAppsTextColor, which still holds the value from the previous loadAppsInFolder run.
     */
    private static void loadTheme() {
        //brightness correction
        brightnessCorrection.setBackground(null);

        //load folder background
        backgroundApps.setBackground(CurrentTheme.favoriteBackgroundFolders);

        //load app background
        String appBackgroundColor = ReadWrite.read(rootView.getContext(), "appsBackground" + selectedFolderSaveLocation + ".txt");
        if(appBackgroundColor.equals("0")){
            //load default favorite apps background
            brightnessCorrection.setBackground(null);

            backgroundApps.setBackground(CurrentTheme.favoriteBackgroundApps);
        }else {
            if (ColorHexManagerFavorites.getColor(ReadWrite.read(rootView.getContext(), "appsBackground" + selectedFolderSaveLocation + ".txt")) == -200) {
                //set brightness Correction
                brightnessCorrection.setBackgroundColor(ColorHexManager.getBlackOrWhiteColor(rootView.getContext(), CurrentTheme.favoriteAppsTextColor));

                backgroundApps.setBackground(ColorHexManagerFavorites.getBackground(rootView.getContext()));
            } else {
                //load single color
                brightnessCorrection.setBackground(null);

                backgroundApps.setBackgroundColor(ColorHexManagerFavorites.getColor(ReadWrite.read(rootView.getContext(), "appsBackground" + selectedFolderSaveLocation + ".txt")));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds from the file on every return, so changes made in other screens, such as folder
        // info, show up, and then reselects the last index.
        readFolderData();
        changeSelectedFolder(selectedFolder);

        loadTheme();

        screenClickable = true;
    }

    @Override
    public void onPause() {
        // The lock is reapplied whenever the screen leaves, except for the pause caused by opening
        // folder info, and that exception is used once.
        if(!doNotLock) {
            switchEditLock(true);
        }else{
            doNotLock = false;
        }

        super.onPause();
    }
}
