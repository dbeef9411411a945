package com.ralrozo.parrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: web browser, bookmarks and history. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private static ActivityController<WebBrowser> browser(String page) {
        Host.installed();
        WebBrowser.customWebsite = page;
        return Robolectric.buildActivity(WebBrowser.class).setup();
    }

    private static String loaded(WebBrowser b) {
        return shadowOf(b.webView).getLastLoadedUrl();
    }

    /** Clicks the button with this text, as its android:onClick names the handler. */
    private static void press(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++)
            if (((TextView) g.getChildAt(i)).getText().toString().equals(text))
                g.getChildAt(i).performClick();
    }

    private static View row(ListView list, int position) {
        Host.settle(100);
        return list.getChildAt(position);
    }

    @Test
    public void savedPageReopensFromBookmarks() {
        ActivityController<WebBrowser> c = browser("http://example.org/saved");
        WebBrowser b = c.get();
        b.MenuClicked(null);
        press(b.menuLayout, "Save page");
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        b.webView.loadUrl("http://example.org/other");
        press(b.menuLayout, "Bookmarks");

        WebViewBookmarks marks = Robolectric.buildActivity(WebViewBookmarks.class, Host.started(b)).setup().get();
        row(marks.listView, 0).performClick();
        assertTrue(marks.isFinishing());
        c.pause().resume();
        assertEquals("http://example.org/saved", loaded(b));
    }

    @Test
    public void finishedPagesGoToHistoryExceptGoogleHome() {
        ActivityController<WebBrowser> c = browser("");
        WebBrowser b = c.get();
        WebViewClient client = shadowOf(b.webView).getWebViewClient();
        for (String url : new String[] {"http://www.google.com", "http://example.org/a",
                "HTTP://WWW.GOOGLE.COM/", "http://www.google.com/search?q=b"}) {
            b.webView.loadUrl(url);
            client.onPageFinished(b.webView, url);
        }
        b.viewLog(null);

        WebViewLog log = Robolectric.buildActivity(WebViewLog.class, Host.started(b)).setup().get();
        assertEquals(2, log.listView.getAdapter().getCount());
        assertEquals("http://example.org/a", log.log.get(1)[0]);
        shadowOf(log.listView).performItemClick(0);
        assertTrue(log.isFinishing());
        b.webView.loadUrl("http://example.org/a");
        c.pause().resume();
        assertEquals("http://www.google.com/search?q=b", loaded(b));
    }

    @Test
    public void freeVersionStopsAtItsBookmarkLimit() {
        String saved = "0";
        for (int i = 0; i < 8; i++)
            saved += "#newPage;http://example.org/" + i + "#newParameter;t";
        ReadWrite.write(Host.context(), "bookmarkedPages.txt", saved);
        WebBrowser b = browser("http://example.org/7").get();
        b.savePage(null);
        assertEquals("Already saved", ShadowToast.getTextOfLatestToast());
        b.webView.loadUrl("http://example.org/new");
        b.savePage(null);
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertNull(Host.started(b));

        saved = ReadWrite.read(b, "bookmarkedPages.txt");
        b.webView.loadUrl("http://example.org/more");
        b.savePage(null);
        assertEquals(UpgradeToPro.class.getName(), Host.started(b).getComponent().getClassName());
        assertEquals(saved, ReadWrite.read(b, "bookmarkedPages.txt"));
    }

    private static void enter(WebBrowser b, String text) {
        b.searchField.setText(text);
        b.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void typedAddressLoadsOrIsHandedOn() {
        WebBrowser b = browser("").get();
        enter(b, "https://example.org/x");
        assertEquals("https://example.org/x", loaded(b));
        enter(b, "mailto:a@example.org");
        Intent i = Host.started(b);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("mailto:a@example.org", i.getDataString());
        assertEquals("https://example.org/x", loaded(b));

        shadowOf(b.getApplication()).checkActivities(true);
        enter(b, "example.org");
        assertEquals("http://example.org", loaded(b));
    }

    @Test
    public void customWebsiteWinsOverSearchAndEachIsUsedOnce() {
        WebBrowser.browserSearch = "a b";
        ActivityController<WebBrowser> c = browser("http://example.org/c");
        WebBrowser b = c.get();
        assertEquals("http://example.org/c", loaded(b));
        WebBrowser.browserSearch = "a b";
        c.pause().resume();
        assertEquals("http://www.google.com/search?q=a%20b", loaded(b));
        b.webView.loadUrl("http://example.org/d");
        c.pause().resume();
        assertEquals("http://example.org/d", loaded(b));
    }

    @Test
    public void offlineModeShowsPanelUntilDisabled() {
        ReadWrite.write(Host.context(), "OfflineModeEnabled.txt", "1");
        WebBrowser b = browser("").get();
        assertEquals(View.VISIBLE, b.offlineText.getVisibility());
        assertEquals(View.GONE, b.webView.getVisibility());
        press(b.offlineText, "Turn off offline mode");
        assertEquals(View.GONE, b.offlineText.getVisibility());
        assertEquals(View.VISIBLE, b.webView.getVisibility());
        assertEquals("0", ReadWrite.read(b, "OfflineModeEnabled.txt"));
    }

    @Test
    public void crossDeletesEntryAndClearEmptiesHistory() throws InterruptedException {
        String two = "u1#newParameter;t1#newPage;u2#newParameter;t2";
        ReadWrite.write(Host.context(), "bookmarkedPages.txt", two);
        ReadWrite.write(Host.context(), "webLog.txt", two + "#newPage;u3#newParameter;t3");

        WebViewBookmarks marks = Robolectric.buildActivity(WebViewBookmarks.class).setup().get();
        row(marks.listView, 0).findViewById(R.id.clearButton).performClick();
        marks.adapter.saveBookmarksThread.join();
        assertEquals("u1#newParameter;t1", ReadWrite.read(marks, "bookmarkedPages.txt"));

        WebViewLog log = Robolectric.buildActivity(WebViewLog.class).setup().get();
        row(log.listView, 0).findViewById(R.id.clearButton).performClick();
        log.adapter.saveLogThread.join();
        assertEquals(two, ReadWrite.read(log, "webLog.txt"));
        assertEquals(2, log.listView.getAdapter().getCount());

        log.clearLog(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle(100);
        assertEquals(two, ReadWrite.read(log, "webLog.txt"));
        log.clearLog(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        assertEquals("0", ReadWrite.read(log, "webLog.txt"));
        assertEquals(0, log.listView.getAdapter().getCount());
    }

    @Test
    public void noPageOrNoAppLeavesBrowserOpen() {
        WebBrowser b = browser("").get();
        b.savePage(null);
        b.openInBrowser(null);
        assertNull(Host.started(b));
        assertEquals("0", ReadWrite.read(b, "bookmarkedPages.txt"));

        shadowOf(b.getApplication()).checkActivities(true);
        b.webView.loadUrl("http://example.org/a");
        b.openInBrowser(null);
        WebViewClient client = shadowOf(b.webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(b.webView, "market://details?id=x"));
        assertEquals("http://example.org/a", loaded(b));
        assertFalse(b.isFinishing());
    }

    @Test
    public void untitledEntriesSurviveDeletion() throws InterruptedException {
        String three = "u1#newParameter;#newPage;u2#newParameter;t2#newPage;u3#newParameter;t3";
        ReadWrite.write(Host.context(), "bookmarkedPages.txt", three);
        ReadWrite.write(Host.context(), "webLog.txt", three);

        WebViewBookmarks marks = Robolectric.buildActivity(WebViewBookmarks.class).setup().get();
        row(marks.listView, 0).findViewById(R.id.clearButton).performClick();
        marks.adapter.saveBookmarksThread.join();
        assertEquals("u1#newPage;u2#newParameter;t2", ReadWrite.read(marks, "bookmarkedPages.txt"));

        WebViewLog log = Robolectric.buildActivity(WebViewLog.class).setup().get();
        row(log.listView, 0).findViewById(R.id.clearButton).performClick();
        log.adapter.saveLogThread.join();
        assertEquals("u1#newPage;u2#newParameter;t2", ReadWrite.read(log, "webLog.txt"));
    }
}
