/*
 * Shows a portrait-only screen of gaming music playlists. Each of nine button handlers opens one
 * fixed playlist web address through a view intent, and a back handler closes the screen. The
 * handlers share no state and need no call order beyond onCreate having set the layout.
 */
package com.ralrozo.parrot.HUB.Music;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralrozo.parrot.R;

import java.io.File;

public class GenreGaming extends Activity {

    StringBuilder text;
    File file;
    String tempFolder = "Fira/HUB/temp/";
    String personalInformationFolder= "Fira/HUB/PersonalInformation/";
    String favoriteAppsGeneral= "Fira/HUB/FavoriteApps/General/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.genre_gaming);
        // Locks orientation to portrait each time the screen is created, so rotating the device
        // does not switch layouts.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * Takes a View so it matches the signature Android requires for an onClick handler named in a
     * layout; the view itself is not read. Link2 through Link9 follow the same pattern, each with
     * its own address.
     */
    public void Link1(View view) {
        Intent urlIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://open.spotify.com/user/spotify/playlist/38HdyTrWKDHan7uGxinfhy")
        );
        // Android hands the address to whichever installed app or browser can view it; if no app
        // can, startActivity throws ActivityNotFoundException.
        startActivity(urlIntent);
    }
    public void Link2(View view) {
        Intent urlIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://open.spotify.com/user/spotify/playlist/2yLXxKhhziG2xzy7eyD4TD")
        );
        startActivity(urlIntent);
    }
    public void Link3(View view) {
        Intent urlIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://open.spotify.com/user/easportsaudio/playlist/03lUYFsfkESxG71B2dYosj")
        );
        startActivity(urlIntent);
    }
    public void Link4(View view) {
        Intent urlIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://open.spotify.com/user/spotify/playlist/39yzYmIKzDZ6QMSD7XBnfL")
        );
        startActivity(urlIntent);
    }
    public void Link5(View view) {
        Intent urlIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://open.spotify.com/user/spotify/playlist/1ZMO8PF2kJKFoVOxlHVRfc")
        );
        startActivity(urlIntent);
    }
    public void Link6(View view) {
        Intent urlIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://open.spotify.com/user/spotify/playlist/1H0HUg02QjTnJo2oH8Y5ws")
        );
        startActivity(urlIntent);
    }
    public void Link7(View view) {
        Intent urlIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://open.spotify.com/user/spotify/playlist/1I9ErQNYcSQxgQ7yZSIrhd")
        );
        startActivity(urlIntent);
    }
    public void Link8(View view) {
        Intent urlIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://open.spotify.com/user/spotifybrazilian/playlist/56VtzPoq6BKUksNOEl2Rbj")
        );
        startActivity(urlIntent);
    }
    public void Link9(View view) {
        Intent urlIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://open.spotify.com/user/nocopyrightsounds/playlist/7sZbq8QGyMnhKPcLJvCUFD")
        );
        startActivity(urlIntent);
    }

    /**
     * Calls the superclass back handling directly, so a layout button acts like the system back
     * key; with default Activity behaviour this finishes the screen and returns to the previous
     * one.
     */
    public void backpressed(View v) {
        super.onBackPressed();
    }
}
