/*
 * Hosts the theme browser: onCreate closes it when offline mode is on and, when themes are
 * enabled, sets up a navigation drawer half the screen wide. The static fields are set in onCreate
 * so that openFragment, a static method, can swap between the themes and headers fragments, move
 * the drawer mark and close the drawer.
 */
package com.ralrozo.parrot.Themes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralrozo.parrot.R;
import com.ralrozo.parrot.ReadWrite;

public class Themes extends FragmentActivity {
    static RelativeLayout navigationDrawer, container;
    static Activity activity;
    LinearLayout navItems;
    static FragmentManager fragmentManager;
    static FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // finish() does not leave onCreate, so the rest of this method still runs before the
        // activity closes.
        if (ReadWrite.read(Themes.this, "OfflineModeEnabled.txt").equals("1")) {
            Toast.makeText(this, "Offline mode is enabled! Please disable offline mode first!", Toast.LENGTH_LONG).show();
            finish();
        }
        activity = this;

        findViews();

        // The drawer is built only when this flag file holds "1"; otherwise no navigation is set
        // up.
        if (ReadWrite.read(Themes.this, "enableThemes.txt").equals("1")) {
            setupNavigation();
        }
    }

    private void findViews() {
        fragmentManager = getSupportFragmentManager();
        container = findViewById(R.id.container);
        navigationDrawer = findViewById(R.id.navigationDrawer);
        navItems = findViewById(R.id.navItems);
    }

    private void setupNavigation() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The drawer list takes half the screen width, for example 540 px on a screen 1080 px
        // wide.
        int width = displayMetrics.widthPixels / 2;

        RelativeLayout.LayoutParams navParanms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        navParanms.width = width;
        navItems.setLayoutParams(navParanms);

        ReadWrite.setupNavigationDrawer(Themes.this, container, navigationDrawer);
        NavigationDrawerItems.createDrawer(this, navItems);
    }

    /**
     * Needs onCreate to have run, since it uses the static manager, container, drawer and
     * activity; selected 0 shows the themes fragment and 1 the headers fragment, while any other
     * value only clears the container and moves the mark.
     */
    public static void openFragment(View view, int selected) {

        NavigationDrawerItems.unmarkAll();
        // Clears the container first; the transaction below replaces the fragment shown before.
        container.removeAllViews();

        fragmentTransaction = fragmentManager.beginTransaction();

        if (selected == 0) {
            FragmentThemes fragmentThemes = new FragmentThemes();
            fragmentTransaction.replace(R.id.container, fragmentThemes);
            fragmentTransaction.commit();
        } else if (selected == 1) {
            FragmentHeaders fragmentHeaders = new FragmentHeaders();
            fragmentTransaction.replace(R.id.container, fragmentHeaders);
            fragmentTransaction.commit();
        }

        NavigationDrawerItems.markCurrent(activity.getApplicationContext(), view);
        // Closes the drawer only if ReadWrite reports it as open.
        if (ReadWrite.navigationVisible) {
            ReadWrite.closeNavigation(navigationDrawer);
        }
    }

    /**
     * Opens the store page of a separate theme-making app through an ACTION_VIEW intent.
     */
    public void makeThemeClicked(View view) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ralrozo.parrotthemefactory"));
        startActivity(webIntent);
    }
}
