/*
 * Drives onboarding from a fresh WelcomeActivity. It starts at the beta dialog and the register or
 * login buttons, goes through the form and the terms and permissions pages shown in a WebView, and
 * ends at the permission request and the tutorial that opens TabHolderHome. Each test resets the
 * first-launch flag and signs out, then builds the activity anew. Helpers click views and idle the
 * main looper. They also fill the form with a new e-mail address and let app time pass until a
 * page loads. Results are checked through toasts, view state, files written through ReadWrite and
 * the Firebase user and profile.
 */
package com.ralrozo.parrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ralrozo.parrot.Install2.VideoTutorial;
import com.ralrozo.parrot.Install2.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job: onboarding from first start to the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    /**
     * Static so the count survives across tests, giving every created account a new address
     * ("user" or "back" plus the count).
     */
    private static int accounts;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private WelcomeActivity w;

    @Before
    public void freshStart() {
        // The static flag is cleared before the build, so the activity treats this as a first
        // launch.
        WelcomeActivity.notFirstLaunch = false;
        // Signing out first means no account from another test is still logged in when the screen
        // starts.
        FirebaseAuth.getInstance().signOut();
        w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void firstStartRegistersAndOpensLauncher() {
        String pkg = "org.example.notes";
        // An installed app with an icon lets the test check later that onboarding stores icons as
        // "appIcon" plus the package name.
        shadowOf(ctx.getPackageManager()).addActivityIcon(Host.installApp(pkg, "Notes"),
                new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // A preset news source checks that onboarding keeps it rather than overwriting it.
        ReadWrite.write(ctx, "NewsSource.txt", "CNN");

        AlertDialog beta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome to the beta!", shadowOf(beta).getTitle().toString());
        click(beta.getButton(AlertDialog.BUTTON_POSITIVE));
        // Waits 4.5 s of app time for the register and login buttons to become fully opaque.
        pass(4500);
        View regLog = w.findViewById(R.id.regLogButtons);
        assertEquals(1f, regLog.getAlpha(), 0);
        // Child 1 of the button row opens the register form; child 0 opens login.
        click(((ViewGroup) regLog).getChildAt(1));
        String email = fill("Ada", "Counts", "secret1", "secret1");
        click(w.findViewById(R.id.registerLoginButton));
        WebView web = (WebView) w.findViewById(R.id.termsWebView);
        assertTrue(loads(web, "/termsandconditions/"));
        // Robolectric's WebView loads nothing, so the test reports the page as finished itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        click(w.findViewById(R.id.acceptButton));
        // Accepting before ticking the terms box only shows a toast.
        assertEquals("Please read and agree the terms and conditions", ShadowToast.getTextOfLatestToast());
        click(w.findViewById(R.id.termsCheck));
        click(w.findViewById(R.id.acceptButton));
        assertTrue(loads(web, "/permissions/"));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        click(w.findViewById(R.id.allowButton));
        assertEquals(WelcomeActivity.PERMISSIONS, shadowOf(w).getLastRequestedPermission().requestCode);
        // The result comes back with empty arrays, so no grant is reported, and onboarding still
        // finishes.
        w.onRequestPermissionsResult(WelcomeActivity.PERMISSIONS, new String[0], new int[0]);
        pass(4000);

        assertEquals("1", ReadWrite.read(ctx, "finishedInstall.txt"));
        assertEquals("CNN", ReadWrite.read(ctx, "NewsSource.txt"));
        assertEquals("http://www.google.com", ReadWrite.read(ctx, "CurrentHomePage.txt"));
        // The shown-updates file gets the app's current version string.
        assertEquals(ctx.getString(R.string.Version), ReadWrite.read(ctx, "shownUpdates.txt"));
        assertEquals("Ada", ReadWrite.read(ctx, "UserName.txt"));
        assertEquals("Counts", ReadWrite.read(ctx, "Bio.txt"));
        assertTrue(new File(ctx.getFilesDir(), "appIcon" + pkg).length() > 0);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Ada", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        DataSnapshot profile = Host.profile(uid);
        assertEquals("1", profile.child("AcceptedTerms").getValue());
        assertEquals("Ada", profile.child("Name").getValue());
        assertEquals("Counts", profile.child("Bio").getValue());
        assertEquals(email, profile.child("Email").getValue());

        Intent next = shadowOf(w).getNextStartedActivity();
        assertEquals(VideoTutorial.class.getName(), next.getComponent().getClassName());
        assertTrue(w.isFinishing());
        VideoTutorial tutorial = Robolectric.buildActivity(VideoTutorial.class, next).setup().get();
        ViewGroup page = (ViewGroup) tutorial.findViewById(android.R.id.content);
        // The third child of the tutorial's root layout is the view whose click starts
        // TabHolderHome.
        click(((ViewGroup) page.getChildAt(0)).getChildAt(2));
        assertEquals(TabHolderHome.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerFormRefusesBadInput() {
        click(((ViewGroup) w.findViewById(R.id.regLogButtons)).getChildAt(1));
        View register = w.findViewById(R.id.registerLoginButton);
        // With an empty password, fill also leaves the e-mail empty, which triggers the all-boxes
        // message.
        fill("Ada", "", "", "");
        click(register);
        assertEquals("Please fill out all the boxes above", ShadowToast.getTextOfLatestToast());
        fill("Ada", "", "secret1", "secret2");
        click(register);
        assertEquals("Passwords don't match", ShadowToast.getTextOfLatestToast());
        // "short" has five characters, one below the six-character minimum.
        fill("Ada", "", "short", "short");
        click(register);
        assertEquals("Password must be 6 characters or longer", ShadowToast.getTextOfLatestToast());

        String used = fill("Ada", "", "secret1", "secret1");
        // Creating the account signs it in, so it is signed out again before the form tries to
        // register the same address.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(used, "other12");
        FirebaseAuth.getInstance().signOut();
        click(register);
        pass(3000);
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        // After the refusal, nobody is signed in and the form stays as it was: same button text,
        // same address, full-size box.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Register", text(R.id.registerLoginButton));
        assertEquals(used, text(R.id.email));
        assertEquals(1f, w.findViewById(R.id.registerBox).getScaleX(), 0);
    }

    @Test
    public void loginRefusesWrongCredentialsAndResetsPassword() {
        click(((ViewGroup) w.findViewById(R.id.regLogButtons)).getChildAt(0));
        // A new address that has no account, with any password, gives the wrong-credentials title.
        fill("", "", "wrong12", "");
        click(w.findViewById(R.id.registerLoginButton));
        pass(2000);
        assertEquals("Wrong credentials", text(R.id.yourInfoTitle));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        click(w.findViewById(R.id.forgotPasswordButton));
        assertEquals("Reset password", text(R.id.yourInfoTitle));
        ((TextView) w.findViewById(R.id.email)).setText("");
        click(w.findViewById(R.id.registerLoginButton));
        assertEquals("Please fill out all the forms above", ShadowToast.getTextOfLatestToast());
        ((TextView) w.findViewById(R.id.email)).setText("a@b.io");
        click(w.findViewById(R.id.registerLoginButton));
        assertEquals("Please check your email", ShadowToast.getTextOfLatestToast());
        assertEquals("Login", text(R.id.yourInfoTitle));
        assertEquals(View.VISIBLE, w.findViewById(R.id.password).getVisibility());
    }

    @Test
    public void returningUserWithAcceptedTermsSkipsThem() {
        // The account is made and given a profile with accepted terms, then signed out so the test
        // can log in through the form.
        String email = "back" + (++accounts) + "@test.io";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        DatabaseReference me = FirebaseDatabase.getInstance().getReference().child("Profiles")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        me.child("AcceptedTerms").setValue("1");
        me.child("Name").setValue("Grace");
        FirebaseAuth.getInstance().signOut();

        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        pass(4500);
        click(((ViewGroup) w.findViewById(R.id.regLogButtons)).getChildAt(0));
        ((TextView) w.findViewById(R.id.email)).setText(email);
        ((TextView) w.findViewById(R.id.password)).setText("secret1");
        click(w.findViewById(R.id.registerLoginButton));
        WebView web = (WebView) w.findViewById(R.id.termsWebView);
        // Accepted terms send the WebView straight to the permissions page, and the name is copied
        // from the profile.
        assertTrue(loads(web, "/permissions/"));
        assertEquals("Grace", ReadWrite.read(ctx, "UserName.txt"));
        View regLog = w.findViewById(R.id.regLogButtons);
        // Back on the permissions step leaves the buttons where they were, so their Y after 1.5 s
        // equals the value read now.
        float away = regLog.getY();
        w.onBackPressed();
        pass(1500);
        assertEquals(away, regLog.getY(), 0);
    }

    /** Fills the register form with a fresh e-mail address and returns it. */
    private String fill(String name, String bio, String password, String repeat) {
        // The counter moves only when a password is given, so an empty password also means an
        // empty address.
        String email = password.isEmpty() ? "" : "user" + (++accounts) + "@test.io";
        ((TextView) w.findViewById(R.id.name)).setText(name);
        ((TextView) w.findViewById(R.id.bio)).setText(bio);
        ((TextView) w.findViewById(R.id.email)).setText(email);
        ((TextView) w.findViewById(R.id.password)).setText(password);
        ((TextView) w.findViewById(R.id.passwordRepeat)).setText(repeat);
        return email;
    }

    /** Runs the main looper through the given time, giving threads a moment every 100 ms. */
    private static void pass(int ms) {
        // pass(4500) makes 45 calls, one per 100 ms step.
        for (int i = 0; i < ms; i += 100) {
            Host.settle(0);
        }
    }

    /** Lets the app run until the WebView loads a page ending so (true), or 50 s of app time have passed. */
    private static boolean loads(WebView web, String end) {
        // At most 500 rounds; String.valueOf turns a null URL into "null" so the check does not
        // throw before anything loads.
        for (int i = 0; i < 500 && !String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith(end); i++) {
            Host.settle(0);
        }
        return String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith(end);
    }

    private String text(int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    private static void click(View v) {
        v.performClick();
        // The looper runs the tasks the click posted that are due now, before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
