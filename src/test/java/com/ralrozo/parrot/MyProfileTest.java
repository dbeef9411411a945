/*
 * Robolectric tests for the MyProfile settings screen against FirebaseAuth and the profile record
 * read through Host.profile. Before each test a new Firebase account is created with a unique
 * email, name and bio files are seeded, WelcomeActivity.notFirstLaunch is reset and the screen is
 * built. Input goes into the screen's AlertDialogs through answer, and click idles the main looper
 * so that handlers finish. Saves complete asynchronously, so closes() keeps settling until the
 * activity finishes itself. Only then are stored files, Firebase user fields and database values
 * checked.
 */
package com.ralrozo.parrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.ralrozo.parrot.Install2.WelcomeActivity;
import com.ralrozo.parrot.Settings.MyProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: Settings > My profile. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
    private static int accounts;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private FirebaseUser user;
    private MyProfile p;

    @Before
    public void signedIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("me" + (++accounts) + "@test.io", "oldpass1");
        user = FirebaseAuth.getInstance().getCurrentUser();
        ReadWrite.write(ctx, "UserName.txt", "Ada");
        ReadWrite.write(ctx, "Bio.txt", "Counts");
        // signOutAndSignedOutOpenWelcome expects MyProfile to set this flag, so it is cleared
        // before and after every test.
        WelcomeActivity.notFirstLaunch = false;
        p = Robolectric.buildActivity(MyProfile.class).setup().get();
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        WelcomeActivity.notFirstLaunch = false;
    }

    @Test
    public void updatesNameAndBio() {
        assertEquals("Ada", text(R.id.nameEdit));
        assertEquals("Counts", text(R.id.bioEdit));
        ((TextView) p.findViewById(R.id.nameEdit)).setText("Grace");
        ((TextView) p.findViewById(R.id.bioEdit)).setText("Compiles");
        // The update writes the local files, the Firebase display name and the database profile.
        // closes() waits until the screen finishes itself.
        click(p.findViewById(R.id.updateProfile));
        closes();

        assertEquals("Grace", ReadWrite.read(ctx, "UserName.txt"));
        assertEquals("Compiles", ReadWrite.read(ctx, "Bio.txt"));
        assertEquals("Grace", user.getDisplayName());
        DataSnapshot profile = Host.profile(user.getUid());
        assertEquals("Grace", profile.child("Name").getValue());
        assertEquals("Compiles", profile.child("Bio").getValue());
    }

    @Test
    public void checksNameEmailAndPassword() {
        ((TextView) p.findViewById(R.id.nameEdit)).setText("");
        // An empty name is refused with a toast before any save starts, so the progress overlay
        // stays hidden.
        click(p.findViewById(R.id.updateProfile));
        assertEquals("Name can't be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, p.findViewById(R.id.progressDarkener).getVisibility());
        ((TextView) p.findViewById(R.id.nameEdit)).setText("Ada");

        click(p.findViewById(R.id.changeEmailButton));
        // An address with no @ is refused, and the button keeps its default label.
        answer("me.test.io", AlertDialog.BUTTON_POSITIVE);
        assertEquals("The email address is badly formatted!", ShadowToast.getTextOfLatestToast());
        assertEquals("Change your email", text(R.id.changeEmailButton));
        click(p.findViewById(R.id.changeEmailButton));
        // Built from the current account counter so that the new address cannot clash with one
        // created in another test.
        String email = "new" + accounts + "@test.io";
        answer(email, AlertDialog.BUTTON_POSITIVE);
        assertEquals(email, text(R.id.changeEmailButton));

        String refused = "The password have to be between 8 and 21 characters long";
        // The two values are 7 and 22 characters long, just outside the 8 to 21 range. The toast
        // is reset so that each round reads its own message.
        for (String tooShortOrLong : new String[]{"1234567", "1234567890123456789012"}) {
            click(p.findViewById(R.id.changePasswordButton));
            answer(tooShortOrLong, AlertDialog.BUTTON_POSITIVE);
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        click(p.findViewById(R.id.changePasswordButton));
        answer("12345678", AlertDialog.BUTTON_POSITIVE);
        // An accepted password is shown masked on the button rather than in plain text.
        assertEquals("********", text(R.id.changePasswordButton));
        click(p.findViewById(R.id.changePasswordButton));
        // Pressing the negative button drops the pending password, and the label goes back to its
        // default.
        answer("", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Change your password", text(R.id.changePasswordButton));
        click(p.findViewById(R.id.changePasswordButton));
        answer("newpass12", AlertDialog.BUTTON_POSITIVE);

        // A pending password change makes the update first ask for the old password in a text box
        // typed as a password.
        click(p.findViewById(R.id.updateProfile));
        assertEquals("Type in your old password",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getInputType());
        answer("wrongpass", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Wrong password!", ShadowToast.getTextOfLatestToast());
        closes();
        // With a wrong old password, the email change still goes through but the password change
        // does not, so signing in with "newpass12" fails.
        assertEquals(email, user.getEmail());
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "newpass12").isSuccessful());
    }

    @Test
    public void dismissingOldPasswordPromptStillCloses() {
        click(p.findViewById(R.id.changePasswordButton));
        answer("newpass12", AlertDialog.BUTTON_POSITIVE);
        click(p.findViewById(R.id.updateProfile));
        // Cancelling the old-password prompt still lets the screen close, and the original
        // password "oldpass1" keeps working.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        closes();
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(user.getEmail(), "oldpass1").isSuccessful());
    }

    @Test
    public void signOutAndSignedOutOpenWelcome() {
        // Signing out clears the current Firebase user, starts WelcomeActivity and finishes the
        // profile screen.
        click(p.findViewById(R.id.signOutButton));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(WelcomeActivity.class.getName(), Host.started(p).getComponent().getClassName());
        assertTrue(p.isFinishing());

        WelcomeActivity.notFirstLaunch = false;
        // Opening the screen with no signed-in user sends the user straight to WelcomeActivity and
        // sets notFirstLaunch.
        MyProfile again = Robolectric.buildActivity(MyProfile.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), Host.started(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertTrue(WelcomeActivity.notFirstLaunch);
    }

    /** Types into the latest dialog's box and presses the given button. */
    private static void answer(String text, int button) {
        // The shadow's getView returns the custom view set on the dialog, which here is the text
        // box that holds the answer.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(dialog).getView()).setText(text);
        click(dialog.getButton(button));
    }

    /** Lets the saves report until the screen closes itself (at most 50 s of app time). */
    private void closes() {
        for (int i = 0; i < 500 && !p.isFinishing(); i++) {
            Host.settle(0);
        }
        assertTrue(p.isFinishing());
    }

    private String text(int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private static void click(View v) {
        v.performClick();
        // Idling the main looper runs everything the click handler posted before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
