/*
 * Robolectric tests for the home launcher TabHolderHome, covering startup, theme loading, update
 * notes, header shortcuts and back-button handling. Each test seeds stored files through ReadWrite
 * or Host, builds the launcher and then checks the static views held by TabHolderHome and
 * HomeScreen together with the next intent the activity started, read back with Host.started.
 * Because those views are static fields, the assertions always read the most recently built
 * launcher. Tests that call Host.installed() first take the installed path.
 * freshInstallGoesToWelcome skips that call and expects a redirect instead.
 */
package com.ralrozo.parrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.AlarmClock;
import android.view.View;

import com.ralrozo.parrot.Install2.WelcomeActivity;
import com.ralrozo.parrot.Settings.ASettingsMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Job: the launcher starts and shows its three pages. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void installedLauncherShowsThreePagesOnHome() {
        Host.installed();
        TabHolderHome home = Host.launcher();

        // With no theme set, the launcher has three pages and opens on the middle one, index 1,
        // over the darkerGray background.
        assertEquals(3, TabHolderHome.mViewPager.getAdapter().getCount());
        assertEquals(1, TabHolderHome.mViewPager.getCurrentItem());
        assertEquals(Host.context().getResources().getColor(R.color.darkerGray),
                ((ColorDrawable) TabHolderHome.backgroundTabHolder.getBackground()).getColor());
        assertTrue(HomeScreen.rootView.isShown());
    }

    @Test
    public void freshInstallGoesToWelcome() {
        TabHolderHome home = Host.launcher();
        // Without Host.installed(), the launcher hands off to WelcomeActivity and finishes itself
        // instead of showing pages.
        assertEquals(WelcomeActivity.class.getName(), Host.started(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void themeFolderIsCopiedInAndAPendingOneRestartsOnResume() throws Exception {
        Host.installed();
        // Builds a theme folder named Blue with three text values and a header image. Writing
        // "Blue" to getLocalTheme.txt marks it as the theme to pick up.
        File dir = new File(Environment.getExternalStorageDirectory(), "Zostio/MyThemes/Blue");
        dir.mkdirs();
        Files.write(new File(dir, "backgroundColorViewHolder.txt").toPath(), "#0000ff".getBytes());
        Files.write(new File(dir, "headerDarkeningValue.txt").toPath(), "0.5".getBytes());
        Files.write(new File(dir, "headerDarkeningColor.txt").toPath(), "#ff0000".getBytes());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "headerImage.png"))) {
            // The 7 by 5 size is arbitrary, but the width of 7 is checked later to prove the
            // header bitmap came from this file.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ReadWrite.writeExternalStorage("getLocalTheme.txt", "Blue");

        // The lifecycle is driven in two halves with a settle in between, so the theme load
        // started during create can finish before start and resume run.
        ActivityController<TabHolderHome> launch = Robolectric.buildActivity(TabHolderHome.class).create();
        Host.settle(800);
        launch.start().postCreate(null).resume().visible();
        Host.settle(1500);
        TabHolderHome home = launch.get();
        // The first pending theme is applied in place without a restart. "#0000ff" becomes
        // Color.BLUE, "0.5" becomes the darkener alpha and "#ff0000" becomes Color.RED.
        assertFalse(home.isFinishing());
        assertEquals(Color.BLUE, ((ColorDrawable) TabHolderHome.backgroundTabHolder.getBackground()).getColor());
        View darkener = HomeScreen.rootView.findViewById(R.id.headerDarkener);
        assertEquals(0.5f, darkener.getAlpha(), 0.001);
        assertEquals(Color.RED, ((ColorDrawable) darkener.getBackground()).getColor());
        assertEquals(7, ((BitmapDrawable) HomeScreen.headerImage.getDrawable()).getBitmap().getWidth());

        // Writing the theme name again while the launcher is running makes a new pending theme. On
        // the next resume the launcher finishes and starts a fresh TabHolderHome.
        ReadWrite.writeExternalStorage("getLocalTheme.txt", "Blue");
        launch.pause().resume();
        assertTrue(home.isFinishing());
        assertEquals(TabHolderHome.class.getName(), Host.started(home).getComponent().getClassName());
    }

    @Test
    public void updateNotesShowOncePerVersion() {
        Host.installed();
        // With shownUpdates.txt set to "0.9", the launcher forwards to AppUpdated and finishes
        // instead of showing the home page.
        ReadWrite.write(Host.context(), "shownUpdates.txt", "0.9");
        TabHolderHome home = Host.launcher();
        Intent notes = Host.started(home);
        assertEquals(AppUpdated.class.getName(), notes.getComponent().getClassName());
        assertTrue(home.isFinishing());

        AppUpdated updated = Robolectric.buildActivity(AppUpdated.class, notes).setup().get();
        // whatsNew opens the changelog link as an ACTION_VIEW intent. niceButton returns to the
        // launcher and closes the notes.
        updated.findViewById(R.id.whatsNew).performClick();
        Intent log = Host.started(updated);
        assertEquals(Intent.ACTION_VIEW, log.getAction());
        assertEquals(updated.getString(R.string.linkToChangeLogCool), log.getDataString());
        updated.findViewById(R.id.niceButton).performClick();
        assertEquals(TabHolderHome.class.getName(), Host.started(updated).getComponent().getClassName());
        assertTrue(updated.isFinishing());

        // A second launch starts nothing and stays open, so the test expects the notes screen to
        // have recorded the shown version.
        home = Host.launcher();
        assertNull(Host.started(home));
        assertFalse(home.isFinishing());
    }

    @Test
    public void headerOpensAlarmsWeatherAndSettings() {
        Host.installed();
        // Both header items are switched on so that the Time and weatherImage views are there to
        // click.
        ReadWrite.write(Host.context(), "ShowClockInHeader.txt", "1");
        ReadWrite.write(Host.context(), "ShowWeatherInHeader.txt", "1");
        TabHolderHome home = Host.launcher();

        HomeScreen.rootView.findViewById(R.id.Time).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, Host.started(home).getAction());
        HomeScreen.rootView.findViewById(R.id.weatherImage).performClick();
        Intent weather = Host.started(home);
        assertEquals(WebBrowser.class.getName(), weather.getComponent().getClassName());
        WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, weather).setup().get();
        // The weather intent opens WebBrowser, which then loads the yr.no address into its
        // WebView.
        assertEquals("http://www.yr.no", shadowOf(browser.webView).getLastLoadedUrl());
        // SettingsClicked is an onClick-style handler and does not need the clicked view, so null
        // is passed.
        home.SettingsClicked(null);
        assertEquals(ASettingsMenu.class.getName(), Host.started(home).getComponent().getClassName());
    }

    @Test
    public void backClosesOneLayerAtATime() {
        Host.installed();
        // Stacks five layers before pressing back: the open search screen (the first card is the
        // search card), edit mode with the lock off, a pass lock, the visible app info panel and a
        // focused note.
        ReadWrite.write(Host.context(), "searchCardEnabled.txt", "1");
        ReadWrite.write(Host.context(), "notesCardEnabled.txt", "1");
        TabHolderHome home = Host.launcher();
        HomeScreen.cardList.getChildAt(0).performClick();
        FavoriteAppsPage.switchEditLock(false);
        new AppPassLock(home, TabHolderHome.passLockHolder, null, AppPassLock.UNLOCK_APP, null);
        TabHolderHome.appInfo.setVisibility(View.VISIBLE);
        Host.settle(300);

        // Each back press removes only the topmost layer, in this order: app info, then the pass
        // lock, then the edit lock, then the search screen.
        home.onBackPressed();
        assertEquals(View.GONE, TabHolderHome.appInfo.getVisibility());
        assertEquals(1, TabHolderHome.passLockHolder.getChildCount());
        home.onBackPressed();
        assertEquals(0, TabHolderHome.passLockHolder.getChildCount());
        assertFalse(FavoriteAppsPage.editLock);
        home.onBackPressed();
        assertTrue(FavoriteAppsPage.editLock);
        assertEquals(View.VISIBLE, HomeScreen.searchScreen.getVisibility());
        home.onBackPressed();
        // The search screen is checked only after a settle, since it is expected to be gone only
        // then.
        Host.settle(500);
        assertEquals(View.GONE, HomeScreen.searchScreen.getVisibility());
        TabHolderHome.mViewPager.setCurrentItem(0);
        View note = HomeScreen.cardList.findViewById(R.id.note);
        note.requestFocus();
        // While the note has focus, back clears that focus and leaves the pager on page 0.
        shadowOf(home).setCurrentFocus(note); // Robolectric's getCurrentFocus answers only this
        home.onBackPressed();
        assertFalse(note.isFocused());
        assertEquals(0, TabHolderHome.mViewPager.getCurrentItem());
        shadowOf(home).setCurrentFocus(null);
        // With nothing focused, back on page 0 returns the pager to the home page, index 1.
        home.onBackPressed();
        assertEquals(1, TabHolderHome.mViewPager.getCurrentItem());
    }
}
