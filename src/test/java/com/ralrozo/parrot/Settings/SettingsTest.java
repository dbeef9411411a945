/*
 * Robolectric tests for ASettingsMenu, which draws the current page's rows into its static
 * settingsLayout and shows the page name in topTitle, and for the DeveloperCommands and ChangeFile
 * screens. open() resets the static currentPage and builds the menu. row() finds a row by its
 * title text, and tap() sends raw touch down and up events, which is how navigation rows are
 * opened. Toggle rows are clicked directly, and the test checks both the file they write and the
 * icon they show. Started screens are checked through the shadow's next started activity.
 */
package com.ralrozo.parrot.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrozo.parrot.Install2.VideoTutorial;
import com.ralrozo.parrot.R;
import com.ralrozo.parrot.ReadWrite;
import com.ralrozo.parrot.TabHolderHome;
import com.ralrozo.parrot.Themes.Themes;
import com.ralrozo.parrot.WebBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: settings, developer commands and private-file editor. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static ASettingsMenu open() {
        // currentPage is static and would otherwise carry a page over from an earlier test.
        ASettingsMenu.currentPage = "SettingsMenuHome";
        return Robolectric.buildActivity(ASettingsMenu.class).setup().get();
    }

    private static View row(String title) {
        for (int i = 0; i < ASettingsMenu.settingsLayout.getChildCount(); i++) {
            View r = ASettingsMenu.settingsLayout.getChildAt(i);
            if (((TextView) r.findViewById(R.id.title)).getText().toString().equals(title))
                return r;
        }
        // null means no row on the current page has this title. Tests use this to assert that a
        // row is absent.
        return null;
    }

    /** A finger down and up on the row. */
    private static void tap(String title) {
        View r = row(title);
        // Both events are at time 0 and position 0,0. Only the down-then-up sequence matters to
        // the row.
        r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int image(View r, int id) {
        // Returns the resource id the drawable was loaded from, so it can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) r.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String page() {
        return ASettingsMenu.topTitle.getText().toString();
    }

    private static String next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so repeated calls see each started
        // screen in turn.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchOnPersonalizePageFlipsItsFile() {
        ASettingsMenu s = open();
        tap("Personalize");
        assertEquals("Personalize", page());
        View r = row("Show name");
        r.performClick();
        assertEquals("1", ReadWrite.read(s, "ShowNameInHeader.txt"));
        // Each click flips the stored value between "1" and "0" and switches the toggle icon with
        // it.
        assertEquals(R.drawable.sideway_flipper_on, image(r, R.id.Toggle));
        r.performClick();
        assertEquals("0", ReadWrite.read(s, "ShowNameInHeader.txt"));
        assertEquals(R.drawable.sideway_flipper_off, image(r, R.id.Toggle));
    }

    @Test
    public void radioMarksStoredValueAndTextRowQuotesIt() {
        ASettingsMenu s = open();
        ReadWrite.write(s, "appsListLayout.txt", "grid");
        tap("Personalize");
        // The radio rows mark whichever value is stored, here "grid". Tapping List stores "list"
        // and moves the mark.
        assertEquals(R.drawable.marked, image(row("Grid"), R.id.nextButton));
        assertEquals(R.drawable.unmarked, image(row("List"), R.id.nextButton));
        tap("List");
        assertEquals("list", ReadWrite.read(s, "appsListLayout.txt"));
        assertEquals(R.drawable.marked, image(row("List"), R.id.nextButton));
        assertEquals(R.drawable.unmarked, image(row("Grid"), R.id.nextButton));

        // No row leads to a page with a text row, so the homepage rows are built here.
        ReadWrite.write(s, "CurrentHomePage.txt", "http://a.example");
        SettingsMenus.SettingsHomepage(s);
        // A text row shows its stored value wrapped in single quotes as the description. Tapping
        // it opens a dialog whose text box replaces that value on the positive button.
        assertEquals("'http://a.example'",
                ((TextView) row("Custom").findViewById(R.id.description)).getText().toString());
        tap("Custom");
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        input.setText("http://b.example");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://b.example", ReadWrite.read(s, "CurrentHomePage.txt"));

        ReadWrite.write(s, "OwnerMode.txt", "1");
        ReadWrite.write(s, "NewsSource.txt", "BBC");
        SettingsMenus.SettingsWeatherSource(s);
        tap("Storm");
        assertEquals("Storm", ReadWrite.read(s, "WeatherSource.txt"));
        // Picking a weather source writes WeatherSource.txt and leaves NewsSource.txt alone.
        assertEquals("BBC", ReadWrite.read(s, "NewsSource.txt"));
    }

    @Test
    public void actionRowsStartTheirScreens() {
        ASettingsMenu s = open();
        tap("Themes");
        assertEquals(Themes.class.getName(), next(s));
        tap("Tutorial");
        assertEquals(VideoTutorial.class.getName(), next(s));
        // Cleared first so that the next assertion proves the Changelog row set the address.
        WebBrowser.customWebsite = "";
        tap("Changelog");
        assertEquals(WebBrowser.class.getName(), next(s));
        assertEquals(s.getString(R.string.linkToChangeLog), WebBrowser.customWebsite);
        WebBrowser.customWebsite = "";
        tap("Report a bug");
        // The bug report row starts an intent that wraps an ACTION_SEND intent in its
        // EXTRA_INTENT.
        Intent mail = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        tap("Restart Parrot");
        AlarmManager alarms = (AlarmManager) s.getSystemService(Context.ALARM_SERVICE);
        // Restarting schedules an alarm whose PendingIntent relaunches TabHolderHome.
        PendingIntent relaunch = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(TabHolderHome.class.getName(),
                shadowOf(relaunch).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void backWalksPagesThenOpensLauncher() {
        ASettingsMenu s = open();
        tap("Cards");
        // The toggle inside the Music row writes its file. Tapping the row itself opens the Music
        // page.
        row("Music").findViewById(R.id.Toggle).performClick();
        assertEquals("1", ReadWrite.read(s, "musicCardEnabled.txt"));
        tap("Music");
        assertEquals("Music", page());
        assertNotNull(row("Spotify"));
        // Back and goBackClicked each go up one page. Only back on the top Settings page starts
        // the launcher, and the null check confirms nothing was started before that.
        s.onBackPressed();
        assertEquals("Cards", page());
        s.goBackClicked(null);
        assertEquals("Settings", page());
        assertNull(shadowOf(s).getNextStartedActivity());
        s.onBackPressed();
        assertEquals(TabHolderHome.class.getName(), next(s));
    }

    @Test
    public void experimentalAsksFirstAndCancelGoesBack() {
        ASettingsMenu s = open();
        tap("Experimental");
        // Experimental clears the page and asks first. The negative answer returns to the Settings
        // home page.
        assertEquals(0, ASettingsMenu.settingsLayout.getChildCount());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Settings", page());
        assertNotNull(row("Cards"));

        tap("Experimental");
        answer(AlertDialog.BUTTON_POSITIVE);
        tap("Developer commands");
        assertEquals(DeveloperCommands.class.getName(), next(s));
        tap("LocationCards");
        tap("Set home address");
        assertEquals("This page is currently under development", ShadowToast.getTextOfLatestToast());
    }

    private static String command(DeveloperCommands d, String text) {
        d.commandBox.setText(text);
        // run executes the text in commandBox. The returned string is the warning text and the
        // description joined by a space, and success leaves the description empty.
        d.run(null);
        return d.warningText.getText() + " " + d.warningDescription.getText();
    }

    @Test
    public void developerCommandsShowDeveloperSettingsAndChangeFileWrites() {
        DeveloperCommands d = Robolectric.buildActivity(DeveloperCommands.class).setup().get();
        assertEquals("SUCCESS ", command(d, "ActivateDeveloperSettings"));
        ASettingsMenu s = open();
        tap("Developer settings");
        tap("ReadWrite");
        ChangeFile f = Robolectric.buildActivity(ChangeFile.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        f.fileName.setText("note.txt");
        f.data.setText("hello");
        f.applyClicked(null);
        assertEquals("hello", ReadWrite.read(f, "note.txt"));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        // The mixed-case command is accepted and hides the developer settings row again, while
        // "activate" alone is reported as not found.
        assertEquals("SUCCESS ", command(d, "deactivateDEVELOPERsettings"));
        open();
        assertNull(row("Developer settings"));
        assertEquals("Error Command not found", command(d, "activate"));
    }
}
