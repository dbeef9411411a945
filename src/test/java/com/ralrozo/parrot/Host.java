package com.ralrozo.parrot;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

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
        // Storing the current version marks its update notes as already seen.
        ReadWrite.write(context(), "shownUpdates.txt", context().getString(R.string.Version));
        // These statics outlive each test. They are cleared so that a value set by an earlier test
        // cannot pass a later check.
        WebBrowser.customWebsite = "";
        WebBrowser.browserSearch = "";
    }

    /**
     * Lets background threads and posted work run for the given time, both on the looper's clock
     * and in real time, so that a loaded machine still gives the threads that time.
     */
    static void settle(int millis) {
        // Each step gives the looper 100 ms and sleeps 20 ms in real time. It runs at least millis
        // / 100 steps and until millis of real time have passed. settle(300) takes about 15 steps,
        // so the looper runs about 1500 ms ahead. settle(50) still runs once.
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
        // Each call removes the activity it returns, so a second call gives the one started before
        // it.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Installs an app with one launchable activity, pkg + ".Main", in the host. */
    static ComponentName installApp(String pkg, String label) {
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = pkg;
        app.applicationInfo.nonLocalizedLabel = label;
        // The package, the activity and its MAIN/LAUNCHER filter are all registered, so the app
        // shows up as a launchable app.
        shadowOf(context().getPackageManager()).installPackage(app);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(main, launcher);
        return main;
    }

    /** The user's profile as the database holds it now. */
    static DataSnapshot profile(String uid) {
        // The one-element array lets the listener hand its snapshot back.
        final DataSnapshot[] got = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child("Profiles").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        got[0] = snapshot;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // This runs only the work already queued. If the listener has not fired, or was cancelled,
        // null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }
}
