/*
 * Drives the favourite-apps page of the launcher through Robolectric and checks both the views it
 * shows and the text files it writes through ReadWrite. Each test seeds files such as
 * appFolders.txt and opens the home activity on its third pager page with openPage. It then clicks
 * views, or builds FavoriteAppsList and FolderInfo activities, and compares file contents. A
 * folder list is a set of records split by "#newFolder;", each a name and a save location joined
 * by "#newParameter;". A folder's apps are joined by "#newApp;".
 */
package com.ralrozo.parrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Executor;

/** Jobs: favourite-app folders and dragging folders to swap them. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Two folders: A, saved under location 1, and B, saved under location 2.
     */
    private static final String FOLDERS = "A#newParameter;1#newFolder;B#newParameter;2";
    private final Context ctx = Host.context();
    /**
     * Set only by openPage, so a test must call openPage before it uses home.get() or pauses and
     * resumes home.
     */
    private ActivityController<TabHolderHome> home;

    @Before
    public void reset() {
        // The fields below are static, so a value left by one test would carry into the next; each
        // is set back before every test.
        Host.installed();
        // Tests that edit folders first click editLockimage to leave this locked starting state.
        FavoriteAppsPage.editLock = true;
        FavoriteAppsPage.doNotLock = false;
        FavoriteAppsPage.screenClickable = true;
        FavoriteAppsPage.selectedFolder = 0;
        FavoriteAppsPage.selectedFolderSaveLocation = "0";
        TabHolderHome.doNotSwipeBack = false;
        DragListener.isDragging = false;
    }

    @Test
    public void makeFolderAndAddApp() {
        // One installed app gives the chooser exactly one row, so row 0 below is Notes.
        Host.installApp("org.notes", "Notes");
        openPage();
        // With editing unlocked, the last folder row is the "Add a new folder" entry checked next.
        FavoriteAppsPage.editLockimage.performClick();
        View newFolder = lastFolder();
        assertEquals("Add a new folder", name(newFolder));
        newFolder.performClick();
        Host.settle(300);
        assertEquals("Untitled", FavoriteAppsPage.HeaderTitle.getText().toString());
        // The save location the page picked is read back rather than assumed, because the file
        // names below contain it.
        String tag = FavoriteAppsPage.selectedFolderSaveLocation;
        assertEquals("Untitled#newParameter;" + tag, read("appFolders.txt"));

        FavoriteAppsPage.appGrid.findViewWithTag("newAppButton").performClick();
        Intent list = Host.started(home.get());
        assertEquals(FavoriteAppsList.class.getName(), list.getComponent().getClassName());
        // The chooser is built from the intent home started, so it runs with the same extras.
        FavoriteAppsList chooser = Robolectric.buildActivity(FavoriteAppsList.class, list).setup().get();
        choose(chooser, 0);
        assertTrue(chooser.isFinishing());

        // Pausing and resuming home is how the test comes back from the chooser; the grid is
        // checked only after that.
        home.pause().resume();
        Host.settle(300);
        assertEquals("org.notes#newParameter;org.notes.Main", read("appsInFolder" + tag + ".txt"));
        ViewGroup tile = (ViewGroup) FavoriteAppsPage.appGrid.getChildAt(0);
        assertEquals("Notes", ((TextView) tile.findViewById(R.id.appName)).getText().toString());
        // The add tile stays visible after the folder gains its first app.
        assertEquals(View.VISIBLE, FavoriteAppsPage.appGrid.findViewWithTag("newAppButton").getVisibility());
    }

    @Test
    public void listReplacesAppendsAndClearsSlotsAndFolderInfoDeletes() {
        Host.installApp("org.mail", "Mail");
        openPage();
        // Each entry is a package and its activity joined by "#newParameter;".
        String a = "a#newParameter;a.Main", b = "b#newParameter;b.Main", mail = "org.mail#newParameter;org.mail.Main";
        ReadWrite.write(ctx, "appsInFolder1.txt", a + "#newApp;" + b);
        FavoriteAppsList.editingFolder = "1";
        String[] expected = {mail + "#newApp;" + b, mail + "#newApp;" + b + "#newApp;" + mail};
        // Only slots 0 and 2 are run, and slot / 2 picks the expected text. Slot 0 replaces the
        // first of the two entries, giving mail#newApp;b. Slot 2 lies past the end of the
        // two-entry list, so mail is appended, giving mail#newApp;b#newApp;mail.
        for (int slot = 0; slot < 3; slot += 2) {
            FavoriteAppsList.editingApp = slot;
            choose(Robolectric.buildActivity(FavoriteAppsList.class).setup().get(), 0);
            assertEquals(expected[slot / 2], read("appsInFolder1.txt"));
        }
        ReadWrite.write(ctx, "appsInFolder1.txt", a);
        FavoriteAppsList.editingApp = 0;
        FavoriteAppsList none = Robolectric.buildActivity(FavoriteAppsList.class).setup().get();
        // Choosing none for slot 0 of a one-entry folder leaves the file empty and finishes the
        // chooser.
        none.none(null);
        assertEquals("", read("appsInFolder1.txt"));
        assertTrue(none.isFinishing());

        ReadWrite.write(ctx, "appFolders.txt", FOLDERS + "#newFolder;C#newParameter;3");
        ReadWrite.write(ctx, "appsBackground1.txt", "#112233");
        ReadWrite.write(ctx, "appsInFolder1.txt", a);
        // Location "1" names folder A, the first of the three records.
        FavoriteAppsPage.selectedFolderSaveLocation = "1";
        FolderInfo info = Robolectric.buildActivity(FolderInfo.class).setup().get();
        info.deleteClicked(null);
        // Cancelling the confirmation must leave all three folder records untouched.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(FOLDERS + "#newFolder;C#newParameter;3", read("appFolders.txt"));
        info.deleteClicked(null);
        // Confirming removes A's record and writes "0" into both its app list and its background
        // file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        assertEquals("B#newParameter;2#newFolder;C#newParameter;3", read("appFolders.txt"));
        assertEquals("0", read("appsInFolder1.txt"));
        assertEquals("0", read("appsBackground1.txt"));
        assertTrue(info.isFinishing());
    }

    @Test
    public void hiddenAddTileRecycledForAnAppShowsIt() {
        Host.installApp("org.notes", "Notes");
        ReadWrite.write(ctx, "appFolders.txt", FOLDERS);
        ReadWrite.write(ctx, "appsInFolder1.txt", "org.notes#newParameter;org.notes.Main");
        openPage();
        GridView grid = FavoriteAppsPage.appGrid;
        // Here the folder has one app and the add tile is hidden.
        View add = grid.findViewWithTag("newAppButton");
        assertEquals(View.GONE, add.getVisibility());
        // The hidden add tile is handed to the adapter as the view to reuse for position 0. The
        // result must show the app, be visible and carry no tag.
        View tile = grid.getAdapter().getView(0, add, grid);
        assertEquals("Notes", ((TextView) tile.findViewById(R.id.appName)).getText().toString());
        assertEquals(View.VISIBLE, tile.getVisibility());
        assertNull(tile.getTag());
    }

    @Test
    public void textTypedWhileAppsLoadIsSearched() {
        Host.installApp("org.mail", "Mail");
        Host.installApp("org.notes", "Notes");
        openPage();
        FavoriteAppsList.editingFolder = "1";
        FavoriteAppsList.editingApp = 0;
        final ArrayList<Runnable> loading = new ArrayList<Runnable>();
        // AsyncTask work is queued here instead of run, so text can be typed before the installed
        // apps load.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable r) {
                loading.add(r);
            }
        });
        FavoriteAppsList chooser = Robolectric.buildActivity(FavoriteAppsList.class).setup().get();
        ((TextView) chooser.findViewById(R.id.searchBoxApps)).setText("no");
        // Runs the queued load only after "no" is in the search box.
        loading.get(0).run();
        // Row 0 being Notes rather than Mail shows that the loaded list was filtered by the text
        // typed earlier.
        choose(chooser, 0);
        assertEquals("org.notes#newParameter;org.notes.Main", read("appsInFolder1.txt"));
    }

    @Test
    public void fifthFolderIsTheLastWithoutPro() {
        // Four folders are seeded, so the first click on the add row makes the fifth.
        ReadWrite.write(ctx, "appFolders.txt", FOLDERS + "#newFolder;C#newParameter;3#newFolder;D#newParameter;4");
        openPage();
        FavoriteAppsPage.editLockimage.performClick();
        // The new fifth folder is selected at index 4, is written as an Untitled record, and
        // starts no activity.
        lastFolder().performClick();
        assertEquals(4, FavoriteAppsPage.selectedFolder);
        String[] folders = read("appFolders.txt").split("#newFolder;");
        assertEquals(5, folders.length);
        assertEquals("Untitled#newParameter;" + FavoriteAppsPage.selectedFolderSaveLocation, folders[4]);
        assertNull(Host.started(home.get()));

        // With five folders, the add row opens UpgradeToPro instead of adding a folder. It also
        // locks editing again and leaves five rows and five records.
        lastFolder().performClick();
        assertEquals(UpgradeToPro.class.getName(), Host.started(home.get()).getComponent().getClassName());
        assertTrue(FavoriteAppsPage.editLock);
        assertEquals(5, FavoriteAppsPage.folderListView.getChildCount());
        assertEquals(5, read("appFolders.txt").split("#newFolder;").length);
    }

    @Test
    public void folderInfoRenamesAndColoursTheFolder() {
        ReadWrite.write(ctx, "appFolders.txt", FOLDERS);
        openPage();
        // Row 1 selects folder B, whose save location is 2, so FolderInfo writes
        // appsBackground2.txt.
        FavoriteAppsPage.folderListView.getChildAt(1).performClick();
        FavoriteAppsPage.editLockimage.performClick();
        FavoriteAppsPage.folderInfo.performClick();
        Intent started = Host.started(home.get());
        assertEquals(FolderInfo.class.getName(), started.getComponent().getClassName());
        FolderInfo info = Robolectric.buildActivity(FolderInfo.class, started).setup().get();
        TextView top = (TextView) info.findViewById(R.id.folderNameTop);
        assertEquals("B", top.getText().toString());
        ((TextView) info.findViewById(R.id.nameEdit)).setText("Work");
        // The title at the top of the folder info screen follows the name field as it is typed.
        assertEquals("Work", top.getText().toString());
        // Red 0x10, green 0x20 and blue 0xc0 are saved as "#1020c0" and shown as the opaque colour
        // 0xff1020c0, with white text.
        pick(info, 0x10, 0x20, 0xc0);
        info.saveClicked(null);
        assertEquals("A#newParameter;1#newFolder;Work#newParameter;2", read("appFolders.txt"));
        assertEquals("#1020c0", read("appsBackground2.txt"));

        home.pause().resume();
        Host.settle(300);
        assertEquals("Work", FavoriteAppsPage.HeaderTitle.getText().toString());
        assertEquals(0xff1020c0, ((ColorDrawable) FavoriteAppsPage.backgroundApps.getBackground()).getColor());
        assertEquals(ctx.getResources().getColor(R.color.white), CurrentTheme.favoriteAppsTextColor);

        // This FolderInfo is built without the intent, yet its save still lands in
        // appsBackground2.txt.
        info = Robolectric.buildActivity(FolderInfo.class).setup().get();
        // Picking pure white saves "0". The page then falls back to the theme's background and
        // clears brightnessCorrection's background.
        pick(info, 0xff, 0xff, 0xff);
        info.saveClicked(null);
        assertEquals("0", read("appsBackground2.txt"));
        home.pause().resume();
        Host.settle(300);
        assertEquals(CurrentTheme.favoriteBackgroundApps, FavoriteAppsPage.backgroundApps.getBackground());
        assertNull(FavoriteAppsPage.brightnessCorrection.getBackground());
    }

    @Test
    public void draggingAFolderPastTheNextSwapsThem() {
        ReadWrite.write(ctx, "appFolders.txt", FOLDERS + "#newFolder;C#newParameter;3");
        // Written before the page opens, so the drag below is run with this setting at "1".
        ReadWrite.write(ctx, "UseSwapping.txt", "1");
        openPage();
        DragListener list = FavoriteAppsPage.folderListView;
        // Selects A before the drag, so the selection can be checked after the swap.
        list.getChildAt(0).performClick();
        int h = list.getChildAt(0).getHeight();
        // A zero height would put every touch below at y 0, so the drag would go nowhere.
        assertTrue(h > 0);

        touch(list, MotionEvent.ACTION_DOWN, h / 2);
        // The press is held for 800 ms on the looper clock, long enough for isDragging to be set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(DragListener.isDragging);
        // Moves run from the middle of row 0 down to two rows' height in quarter-row steps. For h
        // = 100 that is y = 50, 75, … 200: seven moves.
        for (int y = h / 2; y <= 2 * h; y += h / 4) {
            touch(list, MotionEvent.ACTION_MOVE, y);
            Host.settle(50);
        }
        touch(list, MotionEvent.ACTION_UP, 2 * h);
        Host.settle(500);

        assertFalse(DragListener.isDragging);
        assertEquals("B", name(list.getChildAt(0)));
        assertEquals("A", name(list.getChildAt(1)));
        assertEquals("B#newParameter;2#newFolder;A#newParameter;1#newFolder;C#newParameter;3", read("appFolders.txt"));
        // The selection follows A to its new index 1, keeping save location "1" and header "A".
        assertEquals(1, FavoriteAppsPage.selectedFolder);
        assertEquals("1", FavoriteAppsPage.selectedFolderSaveLocation);
        assertEquals("A", FavoriteAppsPage.HeaderTitle.getText().toString());
    }

    private void openPage() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(ctx, TabHolderHome.class.getName());
        // Launched with the same action and category as the launcher icon.
        home = Robolectric.buildActivity(TabHolderHome.class, launch).setup();
        Host.settle(1500);
        // Jumps to page 2 with no scroll animation, then lets the page load.
        TabHolderHome.mViewPager.setCurrentItem(2, false);
        Host.settle(300);
    }

    private String read(String file) {
        return ReadWrite.read(ctx, file);
    }

    private static String name(View folder) {
        return ((TextView) folder.findViewById(R.id.folderName)).getText().toString();
    }

    private static View lastFolder() {
        // With editing unlocked, this is the "Add a new folder" row.
        return FavoriteAppsPage.folderListView.getChildAt(FavoriteAppsPage.folderListView.getChildCount() - 1);
    }

    /** Waits for the installed apps to load in FavoriteAppsList and taps the given row. */
    private static void choose(FavoriteAppsList chooser, int row) {
        // The half-second wait covers the load of the installed apps.
        Host.settle(500);
        ListView apps = (ListView) chooser.findViewById(R.id.apps_list);
        // Position and id are both given the row number.
        apps.performItemClick(apps.getChildAt(row), row, row);
    }

    /** Taps the colour box, sets red, green and blue in the picker and presses OK. */
    private static void pick(FolderInfo info, int... rgb) {
        info.findViewById(R.id.colorHolder).performClick();
        Host.settle(100);
        DialogFragment picker = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("ChromaDialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ArrayList<SeekBar> bars = new ArrayList<SeekBar>();
        seekBars(dialog.getWindow().getDecorView(), bars);
        for (int i = 0; i < 3; i++) {
            // The first seek bar found in the dialog is skipped; the next three take red, green
            // and blue in that order, following the depth-first order of seekBars.
            bars.get(i + 1).setProgress(rgb[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(100);
    }

    private static void seekBars(View view, ArrayList<SeekBar> bars) {
        // Walks the view tree depth first in child order, so bars are collected top to bottom as
        // laid out.
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seekBars(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }

    private static void touch(View list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 20 and only y varies; down time and event time are both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
        list.dispatchTouchEvent(event);
        // The event comes from a pool via obtain, so it is returned after dispatch.
        event.recycle();
    }
}
