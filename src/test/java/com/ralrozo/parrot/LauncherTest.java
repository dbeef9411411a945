package com.ralrozo.parrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.ralrozo.parrot.Install2.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the launcher starts and shows its three pages. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void installedLauncherShowsThreePagesOnHome() {
        Host.installed();
        TabHolderHome home = Host.launcher();

        assertEquals(3, TabHolderHome.mViewPager.getAdapter().getCount());
        assertEquals(1, TabHolderHome.mViewPager.getCurrentItem());
        assertEquals(Host.context().getResources().getColor(R.color.darkerGray),
                ((ColorDrawable) TabHolderHome.backgroundTabHolder.getBackground()).getColor());
        assertTrue(HomeScreen.rootView.isShown());
    }

    @Test
    public void freshInstallGoesToWelcome() {
        TabHolderHome home = Host.launcher();
        assertEquals(WelcomeActivity.class.getName(), Host.started(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
