/*
 * Checks the home screen's header and card list after Host.launcher starts TabHolderHome, which
 * reads its settings from text files written beforehand. The cards shown are compared as one
 * comma-joined string built by cards(). Headset state comes from the AudioManager service, and a
 * count of open file descriptors checks that ReadWrite closes its files.
 */
package com.ralrozo.parrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrozo.parrot.HUB.Music.GenreGaming;
import com.ralrozo.parrot.Settings.ASettingsMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.util.Calendar;

/** Job: the home screen's header and cards. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The two arrays pair by index: SWITCHES[i] names the setting file that shows or hides the
     * view SWITCHED[i].
     */
    private static final String[] SWITCHES = {"ShowNameInHeader", "ShowBioInHeader", "ShowWeatherInHeader",
            "ShowClockInHeader"};
    private static final int[] SWITCHED = {R.id.Name, R.id.Bio, R.id.weatherImage, R.id.Time};

    @Test
    public void homeShowsEnabledCardsInOrderAndSearchCardOpensAndClosesSearch() {
        // Music is enabled here but is missing from the cards, since no headset is on yet.
        installDefaults();
        TabHolderHome home = Host.launcher();
        assertEquals("Search,Note,Food,", cards());

        assertEquals(View.GONE, HomeScreen.searchScreen.getVisibility());
        // The Search card opens the search screen within the page and starts no activity.
        HomeScreen.cardList.getChildAt(0).performClick();
        Host.settle(500);
        assertEquals(View.VISIBLE, HomeScreen.searchScreen.getVisibility());
        assertNull(Host.started(home));

        // Tapping the darkened backdrop closes search and clears listenForSearch.
        HomeScreen.backgroundDarkener.performClick();
        Host.settle(500);
        assertEquals(View.GONE, HomeScreen.searchScreen.getVisibility());
        assertFalse(HomeScreen.listenForSearch);
    }

    @Test
    public void headerFollowsItsSwitchesAndOfflineMode() throws Exception {
        Host.installed();
        Context ctx = Host.context();
        ReadWrite.write(ctx, "UserName.txt", "Ann");
        ReadWrite.write(ctx, "Bio.txt", "Likes birds");
        set(SWITCHES, "1");
        // A 3 by 2 picture is saved as the daily image, so a header 3 pixels wide shows it was
        // used.
        try (OutputStream out = ctx.openFileOutput("daily_image.png", 0)) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Today's day of year is written as the last header update.
        ReadWrite.write(ctx, "lastHeaderUpdate.txt", "" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        Host.launcher();
        assertEquals("Ann", text(R.id.Name));
        assertEquals("Likes birds", text(R.id.Bio));
        for (int id : SWITCHED) {
            assertEquals(View.VISIBLE, HomeScreen.rootView.findViewById(id).getVisibility());
        }
        // Even with every header switch on, the profile image stays gone.
        assertEquals(View.GONE, HomeScreen.profileImage.getVisibility());
        assertEquals(3, header().getWidth());

        set(SWITCHES, "0");
        // Offline mode with all switches off hides every header view. The header then shows the
        // bundled rain picture, compared by width.
        ReadWrite.write(ctx, "OfflineModeEnabled.txt", "1");
        Host.launcher();
        for (int id : SWITCHED) {
            assertEquals(View.GONE, HomeScreen.rootView.findViewById(id).getVisibility());
        }
        assertEquals(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.standard_rain_header_picture)
                .getWidth(), header().getWidth());
    }

    @Test
    public void cardSwitchedOffInSettingsIsGoneOnNextLoad() {
        installDefaults();
        // A wired headset is on when home loads, yet Music is missing below, so the toggle click
        // took it off.
        headphones().setWiredHeadsetOn(true);
        ASettingsMenu settings = Robolectric.buildActivity(ASettingsMenu.class).setup().get();
        // The Cards row is opened by a touch-up event rather than a click.
        row(settings, "Cards").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        row(settings, "Note").performClick();
        row(settings, "Music").findViewById(R.id.Toggle).performClick();

        Host.launcher();
        assertEquals("Search,Food,", cards());
    }

    @Test
    public void musicCardComesAndGoesWithHeadphones() {
        installDefaults();
        TabHolderHome home = Host.launcher();
        assertEquals("Search,Note,Food,", cards());

        headphones().setWiredHeadsetOn(true);
        // Each change of headset state is given 1.5 s to add or remove the Music card.
        Host.settle(1500);
        assertEquals("Search,Note,Food,Music,", cards());
        HomeScreen.cardList.getChildAt(3).performClick();
        assertEquals(GenreGaming.class.getName(), Host.started(home).getComponent().getClassName());

        headphones().setWiredHeadsetOn(false);
        Host.settle(1500);
        assertEquals("Search,Note,Food,", cards());
        // A Bluetooth A2DP headset brings the Music card back just as a wired one does.
        headphones().setBluetoothA2dpOn(true);
        Host.settle(1500);
        assertEquals("Search,Note,Food,Music,", cards());
    }

    @Test
    public void cardTapsDoTheirJobs() {
        installDefaults();
        Context ctx = Host.context();
        // With this shortcut on, the Search card starts WebBrowser at the saved home page instead
        // of opening the search screen.
        ReadWrite.write(ctx, "searchBarShortcut.txt", "1");
        ReadWrite.write(ctx, "CurrentHomePage.txt", "http://example.org/");
        TabHolderHome home = Host.launcher();

        HomeScreen.cardList.getChildAt(0).performClick();
        assertEquals(WebBrowser.class.getName(), Host.started(home).getComponent().getClassName());
        assertEquals("http://example.org/", WebBrowser.customWebsite);
        assertEquals(View.GONE, HomeScreen.searchScreen.getVisibility());

        View food = HomeScreen.cardList.getChildAt(2);
        food.performClick();
        assertEquals(WebBrowser.class.getName(), Host.started(home).getComponent().getClassName());
        // The Food card searches for its own title.
        assertEquals(((TextView) food.findViewById(R.id.name)).getText().toString(), WebBrowser.browserSearch);

        ((EditText) HomeScreen.cardList.findViewById(R.id.note)).setText("milk\nbread");
        HomeScreen.cardList.findViewById(R.id.saveNote).performClick();
        // A fresh launch shows the saved note, so the text came from storage and not from the old
        // view.
        Host.launcher();
        assertEquals("milk\nbread", ((EditText) HomeScreen.cardList.findViewById(R.id.note)).getText().toString());
    }

    @Test
    public void readingSettingsAndSavingPicturesLeaveNoFileOpen() {
        Context ctx = Host.context();
        ReadWrite.write(ctx, "UserName.txt", "Ann");
        Bitmap picture = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // Counts /proc/self/fd, which lists the process's open descriptors on Linux.
        int open = openFiles();
        // Each round reads one setting and saves one picture, 50 rounds in all.
        for (int i = 0; i < 50; i++) {
            assertEquals("Ann", ReadWrite.read(ctx, "UserName.txt"));
            assertTrue(ReadWrite.bitmapToInternalStorage(ctx, picture, "picture.png"));
        }
        // Fewer than 5 new descriptors are allowed, far below the 100 that 50 leaked pairs would
        // leave.
        assertTrue("files left open: " + (openFiles() - open), openFiles() < open + 5);
    }

    /** The card settings a finished installation leaves. */
    private static void installDefaults() {
        Host.installed();
        set(new String[] {"searchCardEnabled", "notesCardEnabled", "foodCardEnabled", "musicCardEnabled"}, "1");
        ReadWrite.write(Host.context(), "musicCardLink.txt", "HUB");
    }

    private static void set(String[] names, String value) {
        for (String name : names) {
            ReadWrite.write(Host.context(), name + ".txt", value);
        }
    }

    /** The names of the cards shown, the food card's meal read as "Food". */
    private static String cards() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < HomeScreen.cardList.getChildCount(); i++) {
            names.append(((TextView) HomeScreen.cardList.getChildAt(i).findViewById(R.id.name)).getText()).append(',');
        }
        // Only one word before " ideas" is matched, so for example "Dinner ideas," becomes
        // "Food,".
        return names.toString().replaceAll("\\w+ ideas", "Food");
    }

    private static String text(int id) {
        return ((TextView) HomeScreen.rootView.findViewById(id)).getText().toString();
    }

    private static Bitmap header() {
        return ((BitmapDrawable) HomeScreen.headerImage.getDrawable()).getBitmap();
    }

    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }

    /** The audio service; its shadow records the headset states set on it. */
    private static AudioManager headphones() {
        return (AudioManager) Host.context().getSystemService(Context.AUDIO_SERVICE);
    }

    /** The settings row with the given title on the page shown. */
    private static View row(ASettingsMenu settings, String title) {
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.settingsLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.title);
            // Rows without a title view are skipped.
            if (name != null && title.equals(name.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // A missing row fails the test.
        throw new AssertionError("no row " + title);
    }
}
