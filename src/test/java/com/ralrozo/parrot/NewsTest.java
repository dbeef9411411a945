/*
 * Robolectric tests for the news hub screens and a music playlist page. NewsLauncher chooses a
 * home screen based on UseFiraNews.txt. NewsHome turns NewsSource.txt into newsWebLoader's static
 * pageToLoad and title, and NewsHomeExperimental2 builds tile rows from comma-separated address
 * and name files. follow() checks the class of the next started intent and builds that activity
 * from it, so a test can walk from screen to screen. title() reads a tile's caption from the
 * tile's second child.
 */
package com.ralrozo.parrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrozo.parrot.HUB.Music.GenreGaming;
import com.ralrozo.parrot.HUB.News.NewsHome;
import com.ralrozo.parrot.HUB.News.NewsHomeExperimental2;
import com.ralrozo.parrot.HUB.News.NewsLauncher;
import com.ralrozo.parrot.HUB.News.newsWebLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Job: news and music pages. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void popularTileOpensItsPageFromTheLauncher() {
        // With UseFiraNews.txt set to "1", the launcher forwards to NewsHomeExperimental2 and
        // finishes.
        ReadWrite.write(Host.context(), "UseFiraNews.txt", "1");
        NewsLauncher launcher = Robolectric.buildActivity(NewsLauncher.class).setup().get();
        assertTrue(launcher.isFinishing());
        NewsHomeExperimental2 news = follow(launcher, NewsHomeExperimental2.class);
        Host.settle(1500);
        // After the settle, the splash screen is hidden and the popular row holds three tiles. The
        // second of these opens CNN.
        assertEquals(View.INVISIBLE, news.findViewById(R.id.splashScreen).getVisibility());
        ViewGroup popular = (ViewGroup) news.findViewById(R.id.popularHolder);
        assertEquals(3, popular.getChildCount());
        popular.getChildAt(1).performClick();

        newsWebLoader page = follow(news, newsWebLoader.class);
        assertEquals("CNN", ((TextView) page.findViewById(R.id.newsTitle)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.newsWebView);
        assertEquals("http://www.cnn.com", shadowOf(web).getLastLoadedUrl());
        // The WebViewClient handles a link itself: it returns true and loads the address in the
        // same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.cnn.com/world"));
        assertEquals("http://www.cnn.com/world", shadowOf(web).getLastLoadedUrl());
    }

    /** Subscriptions: three slots at most, "0" slots skipped, titles from the address cut at 20. */
    @Test
    public void subscriptionTitlesComeFromTheirAddresses() {
        ReadWrite.write(Host.context(), "newsSubscriptionsAddresses.txt",
                "https://www.economist.com,0,www.averyveryverylongnewspapername.net,http://www.nrk.no");
        ViewGroup row = (ViewGroup) news().findViewById(R.id.subscriptionsHolder);
        assertEquals(2, row.getChildCount());
        assertEquals("ECONOMIST", title(row, 0));
        assertEquals("AVERYVERYVERYLONGNEW", title(row, 1));
    }

    @Test
    public void rowsShowOnlyWithATile() {
        // A subscriptions row made only of "0" slots is hidden. The saved row shows its one real
        // entry, using the matching name cut to 20 characters, with case kept.
        ReadWrite.write(Host.context(), "newsSubscriptionsAddresses.txt", "0,0");
        ReadWrite.write(Host.context(), "newsSaved.txt", "0,https://www.saved.org");
        ReadWrite.write(Host.context(), "newsSavedNames.txt", "0,A saved page with a long name");
        Activity news = news();
        assertEquals(View.GONE, news.findViewById(R.id.yourNewsPapersRow).getVisibility());
        assertEquals(View.VISIBLE, news.findViewById(R.id.savedRow).getVisibility());
        ViewGroup saved = (ViewGroup) news.findViewById(R.id.savedHolder);
        assertEquals(1, saved.getChildCount());
        assertEquals("A saved page with a ", title(saved, 0));
    }

    @Test
    public void newsHomeOpensTheChosenSource() {
        // Without UseFiraNews.txt, the launcher forwards to the plain NewsHome.
        NewsLauncher launcher = Robolectric.buildActivity(NewsLauncher.class).setup().get();
        assertEquals(NewsHome.class.getName(), Host.started(launcher).getComponent().getClassName());
        // Triples of stored source, expected page and expected title. "0" gives the BBC news page,
        // "CNN" gives the CNN edition page, and any other value is used as both address and title.
        String[] cases = {"0", "https://www.bbc.com/news", "BBC", "CNN", "https://edition.cnn.com", "CNN",
                "https://my.news", "https://my.news", "https://my.news"};
        for (int i = 0; i < cases.length; i += 3) {
            ReadWrite.write(Host.context(), "NewsSource.txt", cases[i]);
            NewsHome home = Robolectric.buildActivity(NewsHome.class).setup().get();
            assertTrue(home.isFinishing());
            assertEquals(newsWebLoader.class.getName(), Host.started(home).getComponent().getClassName());
            assertEquals(cases[i + 1], newsWebLoader.pageToLoad);
            assertEquals(cases[i + 2], newsWebLoader.title);
        }
    }

    @Test
    public void musicPageOpensEachPlaylistAndGoesBack() {
        GenreGaming music = Robolectric.buildActivity(GenreGaming.class).setup().get();
        // The content root's first child is a scroll view. Its first child holds the ten buttons.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) music.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup buttons = (ViewGroup) scroll.getChildAt(0);
        Set<String> links = new HashSet<>();
        // The first nine buttons each open a different open.spotify.com link. The set proves there
        // are no duplicates, and the tenth button closes the page.
        for (int i = 0; i < 9; i++) {
            buttons.getChildAt(i).performClick();
            Intent link = Host.started(music);
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("open.spotify.com", link.getData().getHost());
            links.add(link.getDataString());
        }
        assertEquals(9, links.size());
        buttons.getChildAt(9).performClick();
        assertTrue(music.isFinishing());
    }

    private static NewsHomeExperimental2 news() {
        NewsHomeExperimental2 news = Robolectric.buildActivity(NewsHomeExperimental2.class).setup().get();
        // The settle gives the rows time to be filled before the caller inspects them.
        Host.settle(500);
        return news;
    }

    private static String title(ViewGroup row, int tile) {
        return ((TextView) ((ViewGroup) row.getChildAt(tile)).getChildAt(1)).getText().toString();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = Host.started(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
