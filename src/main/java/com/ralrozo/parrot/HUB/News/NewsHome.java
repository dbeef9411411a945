package com.ralrozo.parrot.HUB.News;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralrozo.parrot.ReadWrite;

/**
 * The plain news screen: opens the page of the source chosen in NewsSource.txt in newsWebLoader.
 */
public class NewsHome extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String source = ReadWrite.read(this, "NewsSource.txt");

        // "0" (unset) is BBC, the source set at install; a value that names no source is a
        // custom link typed in full.
        if (source.equals("TV2")) {
            openNews("https://www.tv2.no", "TV2");
        } else if (source.equals("NRK")) {
            openNews("https://www.nrk.no", "NRK");
        } else if (source.equals("VG")) {
            openNews("https://www.vg.no", "VG");
        } else if (source.equals("BBC") || source.equals("0")) {
            openNews("https://www.bbc.com/news", "BBC");
        } else if (source.equals("CNN")) {
            openNews("https://edition.cnn.com", "CNN");
        } else if (source.equals("WashingtonTimes")) {
            openNews("https://www.washingtontimes.com", "Washington times");
        } else if (source.equals("FoxNews")) {
            openNews("https://www.foxnews.com", "Fox news");
        } else if (source.equals("TheGuardian")) {
            openNews("https://www.theguardian.com", "The guardian");
        } else if (source.equals("IndianExpress")) {
            openNews("https://indianexpress.com", "Indian Express");
        } else if (source.equals("Google")) {
            openNews("https://news.google.com", "Google");
        } else {
            openNews(source, source);
        }
    }

    private void openNews(String address, String title) {
        // Address and title go through newsWebLoader's static fields, set before it starts.
        newsWebLoader.pageToLoad = address;
        newsWebLoader.title = title;
        startActivity(new Intent(this, newsWebLoader.class));
        finish();
    }
}
