package com.ralrozo.parrot.HUB.News;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ralrozo.parrot.R;
import com.ralrozo.parrot.ReadWrite;

// Dette klassen bruker vi hvis vi vil finne ut om vi skal bruke de vanlige nyhetsklassene eller de eksperimentelle
public class NewsLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_launcher);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        startHandler();
    }

    private void startHandler() {

        String useFiraNews = ReadWrite.read(this, "UseFiraNews.txt");

        if(useFiraNews.equals("1")) {
            // Hvis vi da skal det

            startActivity(new Intent(this, NewsHomeExperimental2.class));

            // Finishing removes the launcher from the back stack, so Back does not return to this
            // empty screen.
            finish(); // Ferdig

        } else { // Vi bruker vanlig nyhetsklasser

            startActivity(new Intent(this, NewsHome.class));

            finish(); // Ferdig
        }
    }
}
