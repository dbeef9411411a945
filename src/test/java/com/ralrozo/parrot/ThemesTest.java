/*
 * Tests the online themes screens against themes written into the Firebase database before each
 * test. Rain has every part, each image a single distinct colour, and Sun has only a header and a
 * background colour, so one pixel shows which image ended up where. Tests open the Themes list or
 * start ThemeInfo2 directly with a PostId extra. They apply a theme through applyThemeClicked,
 * letting time pass with Host.settle after each step. Results are read back from toasts, from
 * whether the screen is finishing, from files stored through ReadWrite and from the values
 * CurrentTheme loads.
 */
package com.ralrozo.parrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ralrozo.parrot.Themes.ThemeInfo;
import com.ralrozo.parrot.Themes.ThemeInfo2;
import com.ralrozo.parrot.Themes.Themes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Job: online themes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesTest {

    /**
     * Themes are enabled before anything is seeded. Each theme image is saved as its own colour:
     * blue screenshot, red header, black card for Rain, and a green header for Sun.
     */
    @Before
    public void seedThemes() throws Exception {
        ReadWrite.write(Host.context(), "enableThemes.txt", "1");
        seed("Rain", "Name", "Rain", "ThemeName", "Rain", "Description", "Wet",
                "ThemeScreenshot", png("shot", Color.BLUE), "ScreenshotURL", png("shot", Color.BLUE),
                "HeaderImage", png("head", Color.RED), "Cardlayout", png("card", Color.BLACK),
                "HeaderDarkenerColor", "#112233", "HeaderDarkening", "0.5", "BackgroundColorViewHolder", "#fafafa");
        // Sun has no card layout or favourites parts, so its screen has no image for those check
        // boxes.
        seed("Sun", "Name", "Sun", "ThemeName", "Sun", "HeaderImage", png("head2", Color.GREEN),
                "BackgroundColorViewHolder", "#000000");
    }

    @Test
    public void appliedThemeIsWhatTheLauncherLoads() throws Exception {
        Themes themes = open();
        // A hidden progress bar means the list finished loading during the settle in open.
        assertEquals(View.GONE, themes.findViewById(R.id.progressBar).getVisibility());
        ImageView listShot = (ImageView) item(themes, "Rain").findViewById(R.id.imageView);
        assertEquals(Color.BLUE, ((BitmapDrawable) listShot.getDrawable()).getBitmap().getPixel(0, 0));
        ThemeInfo2 info = openTheme(themes, "Rain");
        assertEquals("Wet", ((TextView) info.findViewById(R.id.description)).getText().toString());
        ImageView shot = (ImageView) info.findViewById(R.id.themeShot);
        assertEquals(Color.BLUE, ((BitmapDrawable) shot.getDrawable()).getBitmap().getPixel(0, 0));

        apply(info);
        assertEquals("Theme applied!", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        // Reloading from storage tests what was saved, not what the apply screen kept in memory.
        CurrentTheme.getTheme(Host.context());
        assertEquals(Color.RED, CurrentTheme.header.getBitmap().getPixel(0, 0));
        assertEquals(Color.BLACK, ((BitmapDrawable) CurrentTheme.cardsBackground).getBitmap().getPixel(0, 0));
        // Rain seeds no text colour, so white here pins the value the app sets for the card text.
        assertEquals(Color.WHITE, CurrentTheme.cardTextColor);
        // "#112233" parses as opaque ARGB, giving alpha 0xff in front of the seeded RGB.
        assertEquals(0xff112233, CurrentTheme.headerDarkenerColor);
        assertEquals(0.5f, CurrentTheme.headerDarkening, 0);
        assertEquals(0xfffafafa, CurrentTheme.viewBackgroundColor);
    }

    @Test
    public void missingPartsAreHiddenAndUncheckedPartsLeftAlone() throws Exception {
        ThemeInfo2 info = info("Sun");
        // Parts the theme lacks are hidden and never ticked.
        for (int id : new int[] {R.id.cardCheck, R.id.favoriteAppsCheck, R.id.favoriteFoldersCheck}) {
            CheckBox box = (CheckBox) info.findViewById(id);
            assertEquals(View.GONE, box.getVisibility());
            assertFalse(box.isChecked());
        }
        // Clicking the visible background box leaves that part unchecked. The stored colour then
        // stays "0" instead of Sun's #000000, while the header is still applied.
        info.findViewById(R.id.backgroundCheck).performClick();
        apply(info);
        assertEquals("Theme applied!", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.GREEN, ReadWrite.internalStorageToBitmap(Host.context(), "headerImage.png").getPixel(0, 0));
        assertEquals("0", ReadWrite.read(Host.context(), "backgroundColorViewHolder.txt"));
        // No card image is written, because Sun has none and its box stays unchecked.
        assertNull(ReadWrite.internalStorageToBitmap(Host.context(), "cardBackground.png"));
    }

    /** Success is told only once the images are saved, and an apply tapped early waits for the theme. */
    @Test
    public void applyWaitsForImagesAndForTheTheme() {
        // Every AsyncTask runnable is queued in this list instead of running, so the test decides
        // when the image downloads finish.
        final List<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable download) {
                downloads.add(download);
            }
        });
        ThemeInfo2 info = info("Rain");
        apply(info);
        // With the downloads held back, apply must neither report success nor close the screen.
        assertFalse(ShadowToast.showedToast("Theme applied!"));
        assertFalse(info.isFinishing());
        for (Runnable download : downloads) download.run();
        Host.settle(1000);
        assertEquals("Theme applied!", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, ReadWrite.internalStorageToBitmap(Host.context(), "headerImage.png").getPixel(0, 0));

        // Sun's screen is opened offline, so its theme data is not there yet when apply is tapped.
        // Going online afterwards lets the data arrive, and the apply must then carry on by
        // itself.
        FirebaseDatabase.getInstance().goOffline();
        ThemeInfo2 early = info("Sun");
        apply(early);
        FirebaseDatabase.getInstance().goOnline();
        Host.settle(1000);
        // The list still holds Rain's earlier runnables; running all of them saves Sun's images
        // too.
        for (Runnable download : downloads) download.run();
        Host.settle(1000);
        assertTrue(early.isFinishing());
        // Green replaces Rain's red header, showing that Sun's apply finished after its data
        // arrived.
        assertEquals(Color.GREEN, ReadWrite.internalStorageToBitmap(Host.context(), "headerImage.png").getPixel(0, 0));
    }

    /** ThemeInfo holds its download target, so a collection during the download loses nothing. */
    @Test
    public void themeInfoSavesItsCardThroughACollection() throws Exception {
        // Moss has only a card, so success depends on that one download being saved.
        seed("Moss", "Name", "Moss", "Cardlayout", png("moss", Color.GREEN));
        ThemeInfo screen = Robolectric.buildActivity(ThemeInfo.class,
                new Intent(Host.context(), ThemeInfo.class).putExtra("PostId", "Moss")).setup().get();
        screen.applyThemeClicked(null);
        shadowOf(Looper.getMainLooper()).idle();
        // System.gc only requests a collection, so this step can pass even if nothing is
        // collected.
        System.gc();
        Host.settle(2000);
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.GREEN, ReadWrite.internalStorageToBitmap(Host.context(), "cardBackground.png").getPixel(0, 0));
    }

    @Test
    public void applyWithoutStoragePermissionOnlyTellsSo() throws Exception {
        ThemeInfo2 info = info("Rain");
        // Permission is not granted here, unlike in apply, so the storage check refuses.
        info.applyThemeClicked(null);
        Host.settle(1500);
        assertEquals("Please make sure Parrot Launcher has Read and Write to storage permission",
                ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        // The header type file keeps "0", showing that nothing was applied.
        assertEquals("0", ReadWrite.read(Host.context(), "HeaderType.txt"));
    }

    @Test
    public void offlineModeClosesThemes() {
        // The flag is written before the activity is built, so Themes closes during its own
        // creation.
        ReadWrite.write(Host.context(), "OfflineModeEnabled.txt", "1");
        Themes themes = Robolectric.buildActivity(Themes.class).setup().get();
        assertTrue(themes.isFinishing());
        assertEquals("Offline mode is enabled! Please disable offline mode first!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The previews are hosted, and a second opening does not trip over the first's cards; a
     * theme opened after another shows its own cards (Sun has none), not the earlier theme's.
     */
    @Test
    public void themeOpensWithPreviewsTwiceInARow() {
        // Each round builds a new list, so Rain twice checks a second opening, and Sun after Rain
        // checks that old cards do not carry over.
        for (String name : new String[] {"Rain", "Rain", "Sun"}) {
            Themes themes = open();
            ViewGroup nav = (ViewGroup) themes.findViewById(R.id.navItems);
            assertEquals(4, nav.getChildCount());
            assertTrue(nav.getChildAt(0).getBackground() instanceof ColorDrawable);
            ViewGroup previews = (ViewGroup) openTheme(themes, name).findViewById(R.id.previews);
            // Rain's first preview holds one card and Sun's holds none.
            assertEquals(3, previews.getChildCount());
            assertEquals(name.equals("Rain") ? 1 : 0,
                    ((ViewGroup) previews.getChildAt(0).findViewById(R.id.cardList)).getChildCount());
        }
    }

    /** A recreated theme screen builds its previews again, each with its own card. */
    @Test
    public void recreatedThemeScreenKeepsItsPreviews() {
        ActivityController<ThemeInfo2> screen = Robolectric.buildActivity(ThemeInfo2.class,
                new Intent(Host.context(), ThemeInfo2.class).putExtra("PostId", "Rain")).setup();
        Host.settle(1000);
        screen.recreate();
        Host.settle(1000);
        ViewGroup previews = (ViewGroup) screen.get().findViewById(R.id.previews);
        for (int i = 0; i < previews.getChildCount(); i++) {
            ViewGroup cards = (ViewGroup) previews.getChildAt(i).findViewById(R.id.cardList);
            // A preview without a card list passes; any that has one must hold exactly one card
            // after recreation, not one per build.
            assertTrue(cards == null || cards.getChildCount() == 1);
        }
    }

    /** A themes list that was left no longer hears sign-ins and sign-outs. */
    @Test
    public void leftThemesListStopsHearingSignOuts() {
        // The baseline counts lists still listening from before, so only this screen's effect is
        // measured.
        int before = loggedOut();
        ActivityController<Themes> screen = Robolectric.buildActivity(Themes.class).setup();
        Host.settle(500);
        screen.pause().stop().destroy();
        assertEquals(before, loggedOut());
    }

    /** Signs out and counts the themes lists that log it. */
    private static int loggedOut() {
        // Clearing the log keeps earlier messages out of the count.
        ShadowLog.clear();
        FirebaseAuth.getInstance().signOut();
        Host.settle(200);
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Bug")) {
            if (item.msg.equals("LOGGED OUT")) count++;
        }
        return count;
    }

    private static Themes open() {
        Themes themes = Robolectric.buildActivity(Themes.class).setup().get();
        Host.settle(1500);
        return themes;
    }

    /** Taps the list entry with the given name and opens the screen it starts. */
    private static ThemeInfo2 openTheme(Themes themes, String name) {
        item(themes, name).performClick();
        // Host.started gives the intent the tap started; the assertion checks it targets
        // ThemeInfo2.
        Intent next = Host.started(themes);
        assertEquals(ThemeInfo2.class.getName(), next.getComponent().getClassName());
        return started(next);
    }

    private static View item(Themes themes, String name) {
        RecyclerView list = (RecyclerView) themes.findViewById(R.id.themeList);
        // Only rows the RecyclerView has laid out are searched, so a theme off screen fails with
        // "no theme".
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((TextView) item.findViewById(R.id.name)).getText().toString().equals(name)) {
                return item;
            }
        }
        throw new AssertionError("no theme " + name);
    }

    private static ThemeInfo2 info(String key) {
        return started(new Intent(Host.context(), ThemeInfo2.class).putExtra("PostId", key));
    }

    private static ThemeInfo2 started(Intent intent) {
        ThemeInfo2 info = Robolectric.buildActivity(ThemeInfo2.class, intent).setup().get();
        Host.settle(1000);
        return info;
    }

    private static void apply(ThemeInfo2 info) {
        // Granting write permission lets apply pass its storage check before the 3 s settle.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.applyThemeClicked(null);
        Host.settle(3000);
    }

    private static void seed(String key, String... values) {
        DatabaseReference theme = FirebaseDatabase.getInstance().getReference().child("Themes").child(key);
        // Values come as key and value pairs, each stored as a string child under Themes/key; an
        // odd count throws on values[i + 1].
        for (int i = 0; i < values.length; i += 2) {
            theme.child(values[i]).setValue(values[i + 1]);
        }
    }

    /** A one-colour picture as a file:// address. */
    private static String png(String name, int color) throws Exception {
        // An 8 by 8 picture filled with one colour, so pixel (0, 0) identifies it; the same name
        // rewrites the same cache file.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        File file = new File(Host.context().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }
}
