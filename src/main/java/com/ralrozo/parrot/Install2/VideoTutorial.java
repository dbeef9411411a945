package com.ralrozo.parrot.Install2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.ralrozo.parrot.R;
import com.ralrozo.parrot.TabHolderHome;

/**
 * The tutorial: a picture, a short text and a button back to the home screen.
 */
public class VideoTutorial extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_tutorial);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void tutorialDoneClicked(View view) {
        startActivity(new Intent(VideoTutorial.this, TabHolderHome.class));
        finish();
    }
}
