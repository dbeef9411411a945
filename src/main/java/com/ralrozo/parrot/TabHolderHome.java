/*
 * Launcher home activity that hosts three pages in a ViewPager (app list, home screen, favorites)
 * and opens on the middle one. onCreate sends the user to the welcome or update screen when
 * needed, loads the theme on a background thread and fills static view fields on HomeScreen and on
 * this class. Other classes such as SmartSearch use those fields, so they are valid only after
 * onCreate. It also hosts the app info panel opened by a long press and the passcode-setting flow.
 * Back presses close the panel, the lock screen, edit mode and search, in that order, before
 * returning to the middle page.
 */
package com.ralrozo.parrot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrozo.parrot.Install2.WelcomeActivity;
import com.ralrozo.parrot.Settings.ASettingsMenu;

public class TabHolderHome extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Static view and activity fields are filled in onCreate and findViews and are read by other
     * classes without an instance.
     */
    static ImageView backgroundTabHolder;

    Context baseContext;

    public static ViewPager mViewPager;
    public static Boolean doNotSwipeBack = false;

    static RelativeLayout appInfo;
    static ImageView appInfoForeground;

    /**
     * Set false in onPause.
     */
    public static boolean isNotPaused = false;
    static TextView appTitle, appPackage;
    static RelativeLayout passLockHolder;
    static ImageView appIcon;

    /**
     * Remembers the app last shown in the info panel so openSettingsForApp and PassLockApp know
     * which package to act on.
     */
    public static String currentLabel, currentPackageName, currentName;
    public static Drawable currentIcon;

    static Activity activity;

    StringBuilder text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String filenameFinishedInstall="finishedInstall.txt";
        if( !ReadWrite.read(this,filenameFinishedInstall).equals("1") ){

            Intent intent= new Intent( this, WelcomeActivity.class );
            startActivity(intent);
            // finish() does not return, so the rest of onCreate still runs after this redirect.
            finish();
        }
        // Once installed, a version whose update notes were not shown yet opens AppUpdated.
        else if( !ReadWrite.read(this, "shownUpdates.txt").equals(getString(R.string.Version)) ){

            startActivity(new Intent( this, AppUpdated.class ));
            finish();
        }

        setContentView(R.layout.tab_holder_home);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        baseContext = getBaseContext();
        activity = this;

        // The theme loads off the main thread, with isThemeLoading raised first. The background
        // color is applied through runOnUiThread because views may only be changed on the main
        // thread.
        Thread loadThemeThread = new Thread(new Runnable() {
            @Override
            public void run() {

                CurrentTheme.isThemeLoading = true;
                CurrentTheme.getTheme(TabHolderHome.this);

                TabHolderHome.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        backgroundTabHolder.setBackgroundColor(CurrentTheme.viewBackgroundColor);
                    }
                });
            }
        });
        loadThemeThread.start();

        findViews();

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Starts on page 1, HomeScreen. An offscreen limit of 1 keeps both neighboring pages alive
        // while the middle page is shown.
        mViewPager.setCurrentItem(1);
        mViewPager.setOffscreenPageLimit(1);
    }

    private void findViews(){

        HomeScreen.searchBox = (EditText) findViewById( R.id.searchBox );
        HomeScreen.searchProgress = (ProgressBar) findViewById( R.id.searchProgress );
        HomeScreen.searchResults = (RecyclerView) findViewById( R.id.searchResults );
        HomeScreen.searchScreen = (RelativeLayout) findViewById( R.id.searchScreen );
        HomeScreen.searchBoxHolder = (RelativeLayout) findViewById( R.id.searchBoxHolder );
        HomeScreen.backgroundDarkener = (ImageView) findViewById( R.id.backgroundDarkener );
        HomeScreen.searchBackgroundImage = (RelativeLayout) findViewById( R.id.searchBackgroundImage );
        HomeScreen.clearSearchButton = (ImageView) findViewById( R.id.clearSearchButton );
        backgroundTabHolder = (ImageView) findViewById( R.id.backgroundTabHolder );
        appInfo = (RelativeLayout) findViewById( R.id.appInfo );
        appInfoForeground = (ImageView) findViewById( R.id.appInfoForeground );
        appIcon = (ImageView) findViewById( R.id.appIcon );
        appTitle = (TextView) findViewById( R.id.appTitle );
        appPackage = (TextView) findViewById( R.id.appPackage );
        passLockHolder = (RelativeLayout) findViewById( R.id.passLockHolder );
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition( R.anim.fade_in_app, R.anim.push_out_bottom );

        String filenameGetUpdate="getLocalTheme.txt";
        // A value other than "0" in getLocalTheme.txt on external storage restarts the activity
        // with its own intent so the new theme is applied.
        if( !ReadWrite.readExternalStorage("",filenameGetUpdate).equals("0") ) {

            Toast.makeText(this, "Applying theme, please wait!", Toast.LENGTH_LONG).show();
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }

        // Returning to the activity snaps back to the home page unless doNotSwipeBack was set. The
        // else branch clears that flag, so it skips only one resume.
        if( !doNotSwipeBack && mViewPager != null && mViewPager.getChildCount() > 1){

            mViewPager.setCurrentItem(1);
        }
        else{

            doNotSwipeBack = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isNotPaused = false;
        // Hides the app info panel whenever the activity pauses.
        closeAppInfo();
    }

    @Override
    public void onBackPressed() {

        backPressed();
    }

    /**
     * Handles one layer per press, checking the app info panel, then an open lock screen, then
     * favorites edit mode, then search, then a focused text field. Only when none apply does it go
     * to the home page.
     */
    public void backPressed(){

        if( appInfo.getVisibility() == View.VISIBLE ){

            closeAppInfo();
        }
        else if(passLockHolder.getChildCount() > 0){

            AppPassLock.removeLockScreen();
        }
        else if(!FavoriteAppsPage.editLock) {

            // editLock false means favorites edit mode is on; this switches it back to locked.
            FavoriteAppsPage.switchEditLock(true);
        }
        else if(HomeScreen.searchScreen.getVisibility() == View.VISIBLE){

            HomeScreen.closeSearch();
        }
        else if( getCurrentFocus() instanceof EditText ) {

            mViewPager.requestFocus();
        }
        else {

            mViewPager.setCurrentItem(1);
        }
    }

    public void timeClicked(View view){

        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        // FLAG_ACTIVITY_NEW_TASK opens the clock app's alarm list in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void SettingsClicked(View view){

        Intent intent= new Intent( this, ASettingsMenu.class );
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        // Unlike the weather button, this finishes the home activity once settings are open.
        finish();
    }

    public void WeatherClicked(View view){

        // WebBrowser reads this static field, so it must be set before the activity starts.
        WebBrowser.customWebsite="http://www.yr.no";
        Intent intent= new Intent( this, WebBrowser.class );
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_top, R.anim.push_out_bottom);
    }

    /**
     * Stores the app's details for the panel buttons, then blurs a snapshot of the pager to lay
     * over the panel background. Touching the blurred layer closes the panel. The pass lock button
     * is hidden when useAppLock.txt is not "1".
     */
    public static void showAppInfo(String label, String packageName, String name, Drawable icon){

        currentLabel = label;
        currentPackageName = packageName;
        currentName = name;
        currentIcon = icon;

        // The drawing cache is enabled only long enough to capture the bitmap handed to fastBlur.
        mViewPager.setDrawingCacheEnabled(true);
        BitmapDrawable foreground = ReadWrite.fastBlur(activity.getApplicationContext(), mViewPager.getDrawingCache());
        mViewPager.setDrawingCacheEnabled(false);
        appInfo.setBackground(backgroundTabHolder.getBackground());
        appInfoForeground.setImageDrawable(foreground);
        appInfoForeground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                closeAppInfo();

                return true;
            }
        });

        appTitle.setText(currentLabel);
        appPackage.setText(currentPackageName);
        appIcon.setImageDrawable(currentIcon);

        if( !ReadWrite.read(activity.getApplicationContext(), "useAppLock.txt").equals("1") ){

            Button passLockButton = appInfo.findViewById(R.id.passLockButton);
            passLockButton.setVisibility(View.GONE);
        }

        appInfo.setVisibility(View.VISIBLE);
    }

    /**
     * The null check lets onPause and back presses call this before findViews has assigned the
     * panel.
     */
    public static void closeAppInfo(){

        if(appInfo != null) {

            appInfo.setVisibility(View.GONE);
        }
    }

    public void closeAppInfoMenu(View view){

        closeAppInfo();
    }

    public void openSettingsForApp(View view){

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme URI opens the system details screen for currentPackageName.
        Uri uri = Uri.fromParts("package", currentPackageName, null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * If the app already has a passcode, it is loaded into correctPassword and shown first in
     * NEW_PASSCODE mode. That screen's callback opens a SET_LOCK screen. With no passcode stored
     * ("0"), the SET_LOCK screen opens directly. In both paths the SET_LOCK callback writes
     * AppPassLock.correctPassword to the app's passLock file.
     */
    public void PassLockApp(View view){

        if( !ReadWrite.read( this, "passLock" + currentPackageName + ".txt").equals("0") ){

            AppPassLock.correctPassword = ReadWrite.read( this, "passLock" + currentPackageName + ".txt");

            new AppPassLock( this , passLockHolder, appInfoForeground.getDrawable(), AppPassLock.NEW_PASSCODE, new Runnable() {
                @Override
                public void run() {

                    AppPassLock.removeLockScreen();

                    new AppPassLock( TabHolderHome.this , passLockHolder, appInfoForeground.getDrawable(), AppPassLock.SET_LOCK, new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText( TabHolderHome.this, "Passcode set", Toast.LENGTH_SHORT ).show();
                            ReadWrite.write( TabHolderHome.this, "passLock" + currentPackageName + ".txt", AppPassLock.correctPassword);
                            AppPassLock.removeLockScreen();
                        }
                    } );
                }
            } );
        }
        else{

            new AppPassLock( this , passLockHolder, appInfoForeground.getDrawable(), AppPassLock.SET_LOCK, new Runnable() {
                @Override
                public void run() {

                    ReadWrite.write( TabHolderHome.this, "passLock" + currentPackageName + ".txt", AppPassLock.correctPassword);
                    AppPassLock.removeLockScreen();
                }
            } );
        }
    }

    /**
     * Creates a new fragment for each of positions 0 to 2. getCount fixes the pager at three
     * pages, so the default branches are not reached by the pager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position){

                case 0 :
                    return new AppsListActivity();
                case 1 :
                    return new HomeScreen();
                case 2 :
                    return new FavoriteAppsPage();
                default :
                    return null;
            }
        }

        @Override
        public int getCount() {

            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position){

                case 0 :
                    return "APPS";
                case 1 :
                    return "HOMESCREEN";
                case 2 :
                    return "FAVORITE APPS";
                default:
                    return null;
            }
        }
    }
}
