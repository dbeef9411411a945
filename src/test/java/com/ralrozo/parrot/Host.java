package com.ralrozo.parrot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The host's part in the tests: an installed launcher, and time for the app's threads and the
 * main looper to run.
 */
final class Host {
    private Host() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The state a finished installation leaves, with this version's update notes shown. */
    static void installed() {
        ReadWrite.write(context(), "finishedInstall.txt", "1");
        ReadWrite.write(context(), "shownUpdates.txt", context().getString(R.string.Version));
        WebBrowser.customWebsite = "";
        WebBrowser.browserSearch = "";
    }

    /**
     * Lets background threads and posted work run for the given time, both on the looper's clock
     * and in real time, so that a loaded machine still gives the threads that time.
     */
    static void settle(int millis) {
        long end = System.currentTimeMillis() + millis;
        int steps = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (++steps < millis / 100 || System.currentTimeMillis() < end);
    }

    /** Starts the launcher as its icon does and waits for the theme and the pages to load. */
    static TabHolderHome launcher() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context(), TabHolderHome.class.getName());
        TabHolderHome home = Robolectric.buildActivity(TabHolderHome.class, launch).setup().get();
        settle(1500);
        return home;
    }

    /** The activity that the given one started last, or null. */
    static Intent started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
