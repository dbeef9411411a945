/*
 * Activity shown after an update. It displays the large version string in portrait with fonts
 * bundled in the assets and links to the change log. On confirmation it records the version as
 * seen and moves on to TabHolderHome.
 */
package com.ralrozo.parrot;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AppUpdated extends Activity {
    TextView versionNumber, appUpdateMessage, whatsNew, niceButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_updated);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        versionNumber = findViewById(R.id.versionNumber);
        appUpdateMessage = findViewById(R.id.appUpdateMessage);
        niceButton = findViewById(R.id.niceButton);
        whatsNew = findViewById(R.id.whatsNew);

        // If a font fails to load, the error is printed and the views keep their default typeface.
        try {
            Typeface segoesl = Typeface.createFromAsset(getAssets(), "segoelight.ttf");
            Typeface segoeuisl = Typeface.createFromAsset(getAssets(), "segoeuisl.ttf");
            versionNumber.setTypeface(segoesl);
            appUpdateMessage.setTypeface(segoesl);
            niceButton.setTypeface(segoesl);
            whatsNew.setTypeface(segoeuisl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        versionNumber.setText(getResources().getString(R.string.VersionBig));
    }

    /**
     * Opens the change-log link from string resources in whatever app handles ACTION_VIEW. Its
     * (View) signature fits a layout onClick handler.
     */
    public void WhatsNewClicked(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.linkToChangeLogCool)));
        startActivity(browserIntent);
    }

    public void NiceClicked(View view) {
        // Writing the current version to shownUpdates.txt before leaving marks this update as
        // seen. finish keeps this screen off the back stack.
        ReadWrite.write(AppUpdated.this, "shownUpdates.txt", getString(R.string.Version));
        startActivity(new Intent(AppUpdated.this, TabHolderHome.class));
        finish();
    }
}
