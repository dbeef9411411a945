/*
 * Robolectric tests for smart search, which opens from the search card on the home screen.
 * installDefaults switches on app search, the search card, effects and blur, and installs six
 * apps. openSearch waits for cards, clicks the first one and waits for results. search() types
 * into searchBox and waits until searchResults holds a new adapter, because each result list
 * arrives as a new SmartSearchAdapter. The entry names are then read from its results list. The
 * nested Contacts provider serves fixed rows and records every cursor it hands out, so the
 * contacts test can check that each one was closed.
 */
package com.ralrozo.parrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job: smart search from the home screen's search card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartSearchTest {

    @Before
    public void installDefaults() {
        Host.installed();
        for (String s : new String[]{"SmartSearchApps", "searchCardEnabled", "searchEffects", "searchBlur"}) {
            ReadWrite.write(Host.context(), s + ".txt", "1");
        }
        for (String label : new String[]{"Chess", "Note Keeper", "My Notes", "Notes", "Notebook", "Nova"}) {
            // The package name is the label with spaces removed and lowercased, so "Note Keeper"
            // becomes org.test.notekeeper.
            Host.installApp("org.test." + label.replace(" ", "").toLowerCase(), label);
        }
    }

    @Test
    public void searchFromCardLaunchesApp() {
        TabHolderHome home = openSearch();
        assertEquals(View.VISIBLE, HomeScreen.searchScreen.getVisibility());
        // With the box empty, the only entry is Google.
        assertEquals(Arrays.asList("Google"), names());

        // "ch" matches Chess, and the web search entry always comes last.
        assertEquals(Arrays.asList("Chess", "Search the web for 'ch'"), search("ch"));
        HomeScreen.searchResults.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.settle(600);

        // Launching an entry starts its app and raises the count in "<label>Popularity.txt" from
        // nothing to "1". It also closes the overlay and shows the cards again.
        assertEquals(new ComponentName("org.test.chess", "org.test.chess.Main"), Host.started(home).getComponent());
        assertEquals("1", ReadWrite.read(Host.context(), "ChessPopularity.txt"));
        assertEquals(View.GONE, HomeScreen.searchScreen.getVisibility());
        assertEquals(View.VISIBLE, HomeScreen.cardList.getChildAt(0).getVisibility());
    }

    @Test
    public void popularityAndStartBoostOrderResults() {
        // Popularity is stored per label, and labels that share the "no" prefix score higher when
        // their count is higher.
        ReadWrite.write(Host.context(), "Note KeeperPopularity.txt", "3");
        ReadWrite.write(Host.context(), "My NotesPopularity.txt", "36");
        ReadWrite.write(Host.context(), "NovaPopularity.txt", "2");
        ReadWrite.write(Host.context(), "NotebookPopularity.txt", "1");
        TabHolderHome home = openSearch();
        // (3+5)x5 = 40 > 36 > (2+5)x5 = 35 > 30 > 25 (popularity 0); built-in entries score 0
        assertEquals(Arrays.asList("Note Keeper", "My Notes", "Nova", "Notebook", "Notes",
                "Search the web for 'no'"), search("no"));
        // "op" matches the built-in Options entry, which has no installed app behind it.
        assertEquals(Arrays.asList("Options", "Search the web for 'op'"), search("op"));

        // The second entry is the web search. It opens WebBrowser with the query in browserSearch.
        results().get(1).onClickListener.onClick(null);
        assertEquals(WebBrowser.class.getName(), Host.started(home).getComponent().getClassName());
        assertEquals("op", WebBrowser.browserSearch);
    }

    @Test
    public void speedSearchAndMaximumResults() {
        openSearch();
        List<String> all = search("no");
        // Six entries: Note Keeper, My Notes, Nova, Notebook, Notes and the web search.
        assertEquals(6, all.size());

        ReadWrite.write(Host.context(), "speedSearch.txt", "1");
        // Called after each settings change so the search reads the new values.
        SmartSearch.setupSmartSearch(Host.context());
        List<String> fast = new ArrayList<>(all);
        // With speed search on, only labels that start with the query are kept, so My Notes drops
        // out.
        fast.remove("My Notes");
        assertEquals(fast, search("no"));

        ReadWrite.write(Host.context(), "speedSearch.txt", "0");
        // A maximum of 2 gives 3 entries once the web search is counted.
        ReadWrite.write(Host.context(), "maxSearchResults.txt", "2");
        SmartSearch.setupSmartSearch(Host.context());
        // two results at most; the web entry comes on top
        assertEquals(3, search("no").size());

        ReadWrite.write(Host.context(), "maxSearchResults.txt", "0");
        SmartSearch.setupSmartSearch(Host.context());
        // A maximum of 0 applies no limit, so the list matches the full one.
        assertEquals(all, search("no"));
    }

    @Test
    public void contactsNeedPermissionThenShowWithPhone() {
        // OPENED is static, so it is cleared before this test adds cursors to it.
        Contacts.OPENED.clear();
        ReadWrite.write(Host.context(), "SmartSearchContacts.txt", "1");
        ReadWrite.write(Host.context(), "Anna BergPopularity.txt", "2");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        TabHolderHome home = openSearch();

        // Without the permission, the result list shows a notice entry instead of contacts.
        // Clicking it requests READ_CONTACTS.
        assertEquals(Arrays.asList("Contacts permissions not granted!", "Search the web for 'an'"), search("an"));
        results().get(0).onClickListener.onClick(null);
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        SmartSearch.setupSmartSearch(Host.context());
        // Once granted, Anna Berg, with popularity 2, is listed before Andy Lane. Anton Nophone
        // matches too, but he has no phone number and is left out.
        assertEquals(Arrays.asList("Anna Berg", "Andy Lane", "Search the web for 'an'"), search("an"));
        results().get(0).onClickListener.onClick(null);
        // Clicking a contact opens the contact's URI, built from its id, here 1.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1"), Host.started(home).getData());
        for (MatrixCursor c : Contacts.OPENED.keySet()) {
            // Every cursor the search obtained must be closed, and a failure names the path of the
            // cursor left open.
            assertTrue(Contacts.OPENED.get(c) + " left open", c.isClosed());
        }
    }

    /** Two contacts with a phone number and one without. */
    public static class Contacts extends ContentProvider {
        static final String[][] ROWS = {{"1", "Anna Berg", "555 0101"}, {"2", "Andy Lane", "555 0102"},
                {"3", "Anton Nophone", null}};
        /** Each cursor handed out, with the path it was asked for. */
        static final Map<MatrixCursor, String> OPENED = Collections.synchronizedMap(new HashMap<MatrixCursor, String>());

        @Override
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            // The path "/contacts" lists the id and name of every row. A path ending in "phones"
            // gives the number of the row whose id equals args[0], and only if it has one. Any
            // other path returns an empty cursor.
            String path = uri.getPath();
            MatrixCursor c = new MatrixCursor(path.endsWith("phones")
                    ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            for (String[] r : ROWS) {
                if (path.equals("/contacts")) {
                    c.addRow(new Object[]{r[0], r[1]});
                } else if (path.endsWith("phones") && r[0].equals(args[0]) && r[2] != null) {
                    c.addRow(new Object[]{r[2]});
                }
            }
            // Each cursor is recorded with its path before it is returned, so an unclosed one can
            // be traced.
            OPENED.put(c, path);
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private TabHolderHome openSearch() {
        TabHolderHome home = Host.launcher();
        // Polls up to 50 times until the home screen has built its cards.
        for (int i = 0; i < 50 && HomeScreen.cardList.getChildCount() == 0; i++) {
            Host.settle(200);
        }
        HomeScreen.cardList.getChildAt(0).performClick();
        // Passing null waits until an adapter exists at all.
        await(null);
        return home;
    }

    private List<String> search(String query) {
        // The adapter is captured before typing so that await can tell when a new one replaces it.
        Object shown = HomeScreen.searchResults.getAdapter();
        HomeScreen.searchBox.setText(query);
        await(shown);
        return names();
    }

    /** Waits until the overlay shows a new result list. */
    private static void await(Object shown) {
        // Waits up to 50 rounds for the adapter to change, then settles once more to let the list
        // draw.
        for (int i = 0; i < 50 && HomeScreen.searchResults.getAdapter() == shown; i++) {
            Host.settle(200);
        }
        Host.settle(300);
    }

    private ArrayList<SearchResult> results() {
        return ((SmartSearchAdapter) HomeScreen.searchResults.getAdapter()).results;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (SearchResult r : results()) {
            names.add(r.name);
        }
        return names;
    }
}
