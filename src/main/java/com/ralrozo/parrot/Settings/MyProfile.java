/*
 * Lets a signed-in user edit their display name and bio, stage a new email address and password,
 * and save them to Firebase Auth, the Realtime Database and local files, or sign out. onCreate
 * sends the user to WelcomeActivity when nobody is signed in; otherwise it builds profileRef and
 * fills the edit fields from local files. The email and password dialogs only store the typed
 * values in fields. updateProfileClicked starts the asynchronous writes, and each write sets its
 * own volatile flag when it completes. A background thread polls every 700 ms until all five flags
 * are true, then finishes the activity, and backPossible blocks back navigation while that save
 * runs.
 */
package com.ralrozo.parrot.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrozo.parrot.Install2.WelcomeActivity;
import com.ralrozo.parrot.R;
import com.ralrozo.parrot.ReadWrite;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class MyProfile extends Activity{


    /**
     * changeEmailButton and changePasswordButton are TextViews that act as buttons, and their text
     * is replaced to show the staged email or masked password.
     */
    TextView myProfileTitle, nameTitle, bioTitle, changeEmailButton, changePasswordButton;
    EditText nameEdit, bioEdit;
    Button updateProfile, signOutButton;
    View progressDarkener;
    ProgressBar progressBar;
    /**
     * Staged new email address; empty means no email change is requested, and it is sent only when
     * the profile is updated.
     */
    String emailAddress = "";
    /**
     * Staged new password; empty means no password change, and the password dialog's Cancel clears
     * it back to empty.
     */
    String password = "";
    /**
     * Set to false when a save starts and checked by backPressed, so back navigation is ignored
     * until the activity finishes.
     */
    Boolean backPossible = true;
    /**
     * name and bio hold the values read from the local files and serve as the baseline for
     * detecting changes when saving.
     */
    String name = "";
    String bio = "";
    /**
     * Completion flags written by task callbacks and read by the polling thread, hence volatile;
     * each becomes true once its part succeeded, failed or was skipped, so success is not implied.
     */
    volatile Boolean databaseNameSet = false;
    volatile Boolean displayNameSet = false;
    volatile Boolean databaseBioSet = false;
    volatile Boolean emailSet = false;
    volatile Boolean passwordSet = false;

    FirebaseAuth mAuth;
    FirebaseDatabase mDatabase;
    DatabaseReference profileRef; //Reference to the signed-in user's node under "Profiles" in the database.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_my_profile);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Views are bound before the sign-in check because the focus request at the end of
        // onCreate uses myProfileTitle even when checkLoggedIn has already finished the activity.
        findViews();

        mAuth = FirebaseAuth.getInstance();
        if (checkLoggedIn()) {
            mDatabase = FirebaseDatabase.getInstance();
            // profileRef is only assigned when a user is signed in; the save code writes Name and
            // Bio under it.
            profileRef = mDatabase.getReference().child("Profiles").child(mAuth.getCurrentUser().getUid());

            setTypography();
            loadDetails();
        }

        // Keeps the soft keyboard hidden on open and puts focus on the title so neither EditText
        // takes focus automatically.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        myProfileTitle.requestFocus();
    }

    private void findViews() {
        myProfileTitle = findViewById(R.id.myProfileTitle);
        nameTitle = findViewById(R.id.nameTitle);
        nameEdit = findViewById(R.id.nameEdit);
        bioTitle = findViewById(R.id.bioTitle);
        bioEdit = findViewById(R.id.bioEdit);
        changeEmailButton = findViewById(R.id.changeEmailButton);
        changePasswordButton = findViewById(R.id.changePasswordButton);
        updateProfile = findViewById(R.id.updateProfile);
        signOutButton = findViewById(R.id.signOutButton);
        progressDarkener = findViewById(R.id.progressDarkener);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * @return true if the user is signed in.
     */
    private boolean checkLoggedIn() {
        if (mAuth.getCurrentUser() == null) {
            // The static flag is set before WelcomeActivity starts, and this screen is finished so
            // back does not return to it.
            WelcomeActivity.notFirstLaunch = true;
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Set the typography of all the views.
     */
    private void setTypography() {
        // All four font weights are loaded from assets on each call; the EditTexts get the light
        // face and the buttons regular or bold.
        Typeface typeFaceLight = Typeface.createFromAsset(getAssets(), "open_sans_light.ttf");
        Typeface typeFaceRegular = Typeface.createFromAsset(getAssets(), "open_sans.ttf");
        Typeface typeFaceSemibold = Typeface.createFromAsset(getAssets(), "open_sans_semi_bold.ttf");
        Typeface typeFaceBold = Typeface.createFromAsset(getAssets(), "open_sans_bold.ttf");

        myProfileTitle.setTypeface(typeFaceBold);
        nameTitle.setTypeface(typeFaceSemibold);
        nameEdit.setTypeface(typeFaceLight);
        bioTitle.setTypeface(typeFaceSemibold);
        bioEdit.setTypeface(typeFaceLight);
        changeEmailButton.setTypeface(typeFaceRegular);
        changePasswordButton.setTypeface(typeFaceRegular);
        updateProfile.setTypeface(typeFaceBold);
        signOutButton.setTypeface(typeFaceBold);
    }

    /**
     * Load the details into the EditTexts.
     */
    private void loadDetails(){
        // An empty result leaves the field with its layout text, and the value read also becomes
        // the baseline that updateProfileClicked compares against.
        name = ReadWrite.read(this, "UserName.txt");
        bio = ReadWrite.read(this, "Bio.txt");

        if (!name.isEmpty())
            nameEdit.setText(name);

        if (!bio.isEmpty())
            bioEdit.setText(bio);
    }

    /**
     * The email and the password change methods will check for the correct layout and save it to a variable which will
     * be saved by the update profile button's method.
     */
    public void changeEmailClicked(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Change Email Address");
        final EditText editText = new EditText(this);
        editText.setHintTextColor(getResources().getColor(R.color.gray));
        editText.setTextColor(getResources().getColor(R.color.white));
        editText.setHint("Email");
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        alert.setView(editText);
        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // matches() tests the whole string: exactly one @ with at least one non-@
                // character on each side, so "a@b" passes while "a@@b" and "@b" fail; a passing
                // value is only staged here.
                if(editText.getText().toString().matches("[^@]+@[^@]+")){
                    emailAddress = editText.getText().toString();
                    changeEmailButton.setText(emailAddress);
                } else {
                    Toast.makeText(MyProfile.this, "The email address is badly formatted!", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Cancel leaves any previously staged email untouched, unlike the password dialog, which
        // clears its value.
        alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        // Non-cancelable, so the dialog closes only through Save or Cancel.
        alert.setCancelable(false);
        alert.create().show();
    }

    public void changePasswordClicked(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Change password");
        final EditText passwordEdit = new EditText(this);
        passwordEdit.setHintTextColor(getResources().getColor(R.color.gray));
        passwordEdit.setTextColor(getResources().getColor(R.color.white));
        passwordEdit.setHint("Password");
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        alert.setView(passwordEdit);
        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Inclusive range 8 to 21: an 8-character password is accepted and a 22-character
                // one is rejected; rejection keeps whatever password was staged before.
                if (passwordEdit.getText().toString().length() < 8 || passwordEdit.getText().toString().length() > 21) {
                    Toast.makeText(MyProfile.this, "The password have to be between 8 and 21 characters long", Toast.LENGTH_LONG).show();
                }else {
                    password = passwordEdit.getText().toString();
                    // One asterisk per character, so a 10-character password shows ten asterisks:
                    // the length is visible but not the text.
                    String hiddenDots = "";
                    for (int i = 0; i < password.length(); i++)
                        hiddenDots += "*";
                    changePasswordButton.setText(hiddenDots);
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel discards the staged password and restores the label, so no password
                // change happens on save.
                changePasswordButton.setText("Change your password");
                password = "";
            }
        });
        alert.setCancelable(false);
        alert.create().show();
    }

    /**
     * This method saves all the changed details.
     */
    public void updateProfileClicked(View view) {
        // Back is disabled before anything else and is restored only in the empty-name branch
        // below.
        backPossible = false;

        // An empty name aborts the whole save before any flag is set or any task is started.
        if (!nameEdit.getText().toString().isEmpty()) {
            if (mAuth.getCurrentUser() != null) {
                // The overlay and spinner stay visible until the polling thread finishes the
                // activity.
                progressDarkener.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // If the name matches the loaded baseline, both name flags are set at once so the
                // poll does not wait; a change goes to the Auth display name, the database Name
                // child and UserName.txt.
                if (!name.equals(nameEdit.getText().toString())) {
                    UserProfileChangeRequest profileUpdate = new UserProfileChangeRequest.Builder()
                            .setDisplayName(nameEdit.getText().toString()).build();
                    mAuth.getCurrentUser().updateProfile(profileUpdate)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // The flag is set whether or not the update succeeded, so a
                                    // failed write still lets the screen close, with only a toast
                                    // as the result.
                                    displayNameSet = true;
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(MyProfile.this, "Failed to save name", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                    profileRef.child("Name").setValue(nameEdit.getText().toString())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    databaseNameSet = true;
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(MyProfile.this, "Failed to save name", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                    // The local file is written immediately, not after the remote writes complete,
                    // so it holds the new name even if they fail.
                    ReadWrite.write(this, "UserName.txt", nameEdit.getText().toString());
                }else {
                    databaseNameSet = true;
                    displayNameSet = true;
                }

                // An empty bio is allowed and is saved like any other change when it differs from
                // the loaded baseline.
                if (!bio.equals(bioEdit.getText().toString())) {
                    profileRef.child("Bio").setValue(bioEdit.getText().toString())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    databaseBioSet = true;
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(MyProfile.this, "Faield to save bio", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                    // As with the name, Bio.txt is updated before the database write has
                    // completed.
                    ReadWrite.write(this, "Bio.txt", bioEdit.getText().toString());
                } else {
                    databaseBioSet = true;
                }

                // Changing the password first asks for the current one, then reauthenticates, then
                // calls updatePassword; every way out of this chain sets passwordSet so the poll
                // can end.
                if (!password.isEmpty()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("Type in your old password");
                    final EditText passwordEdit = new EditText(this);
                    passwordEdit.setHintTextColor(getResources().getColor(R.color.gray));
                    passwordEdit.setTextColor(getResources().getColor(R.color.white));
                    passwordEdit.setHint("Password");
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    alert.setView(passwordEdit);
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // With no current user or no email there is no credential to build,
                            // so the password change is skipped and marked done.
                            if (mAuth.getCurrentUser() != null && mAuth.getCurrentUser().getEmail() != null) {
                                AuthCredential credential = EmailAuthProvider
                                        .getCredential(mAuth.getCurrentUser().getEmail(), passwordEdit.getText().toString());
                                mAuth.getCurrentUser().reauthenticate(credential)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // updatePassword runs only after a successful
                                                // reauthentication; a wrong old password sets the
                                                // flag without changing anything.
                                                if (task.isSuccessful()) {
                                                    mAuth.getCurrentUser().updatePassword(password)
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    if (!task.isSuccessful()) {
                                                                        Toast.makeText(MyProfile.this, "Failed to change password", Toast.LENGTH_LONG).show();
                                                                    }
                                                                    passwordSet = true;
                                                                }
                                                            });
                                                } else {
                                                    Toast.makeText(MyProfile.this, "Wrong password!", Toast.LENGTH_LONG).show();
                                                    // Marked done even on a wrong password so the screen
                                                    // still closes rather than letting the user retry.
                                                    passwordSet = true;
                                                }
                                            }
                                        });
                            } else {
                                passwordSet = true;
                            }
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Skip the password change so the waiting thread can finish.
                            passwordSet = true;
                        }
                    });
                    // This dialog is cancelable, unlike the two editors above; tapping outside it
                    // skips the password change like Cancel does.
                    alert.setCancelable(true);
                    // Covers dismissal by tapping outside or pressing back, which call neither the
                    // Ok nor the Cancel listener.
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            passwordSet = true;
                        }
                    });
                    alert.create().show();
                } else {
                    passwordSet = true;
                }

                // The email change is sent directly, without the reauthentication step used for
                // the password, and a failure only shows a toast before setting the flag.
                if (!emailAddress.isEmpty()) {
                    if (mAuth.getCurrentUser() != null) {
                        mAuth.getCurrentUser().updateEmail(emailAddress)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (!task.isSuccessful()) {
                                            Toast.makeText(MyProfile.this, "Failed to save email", Toast.LENGTH_LONG).show();
                                        }
                                        emailSet = true;
                                    }
                                });
                    } else {
                        // The user was signed out mid-save, so the email change is abandoned and
                        // marked done.
                        Toast.makeText(this, "Failed to save email", Toast.LENGTH_LONG).show();
                        emailSet = true;
                    }
                } else {
                    emailSet = true;
                }

                // The wait runs on a background thread so the UI thread stays free to run the task
                // callbacks that set the flags. For example, with only the name changed, the bio,
                // password and email flags are already true, and the loop waits for the two name
                // callbacks.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The loop exits only when all five flags are true; if one is never set,
                        // the thread keeps polling and the activity stays open.
                        while (!databaseNameSet || !displayNameSet || !databaseBioSet || !passwordSet || !emailSet) {
                            try {
                                Thread.sleep(700);
                            } catch (InterruptedException e) {
                                // An interrupt is only logged; the loop then continues polling.
                                e.printStackTrace();
                            }
                        }
                        // finish is called from this background thread once every part has
                        // completed or been skipped.
                        finish();
                    }
                }).start();
            } else {
                // No user is signed in at save time, so nothing is saved and the screen is
                // replaced by WelcomeActivity, as in checkLoggedIn.
                WelcomeActivity.notFirstLaunch = true;
                startActivity(new Intent(this, WelcomeActivity.class));
                finish();
            }
        } else {
            Toast.makeText(this, "Name can't be empty", Toast.LENGTH_SHORT).show();
            // Nothing was started, so back navigation is allowed again.
            backPossible = true;
        }
    }

    public void signOutClicked(View view) {
        // Signs out of Firebase Auth, then leaves for WelcomeActivity with the same flag and
        // finish as the not-signed-in path; the local name and bio files are not touched here.
        mAuth.signOut();
        WelcomeActivity.notFirstLaunch = true;
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    public void backClicked(View view) {
        // The on-screen back control and the system back key both go through backPressed, so both
        // respect backPossible.
        backPressed();
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    private void backPressed() {
        // While a save is running, back presses are silently ignored until the polling thread
        // finishes the activity.
        if (backPossible) {
            super.onBackPressed();
        }
    }
}
