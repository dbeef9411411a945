package com.ralrozo.parrot;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Shows UpgradeToProFragment; its button opens the pro app's store page.
 */
public class UpgradeToPro extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_to_pro);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // After a recreation the framework restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.upgradeContainer, new UpgradeToProFragment()).commit();
        }
    }

    /**
     * Called from upgrade_fragment's upgradeToProButton onClick.
     */
    public void upgradeToProClicked(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ralrozo.parrotlauncherpro"));
        startActivity(i);
    }
}
