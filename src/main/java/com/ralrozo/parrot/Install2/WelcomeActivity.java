/*
 * Runs first-launch onboarding: an intro animation, a Firebase email sign-in or registration form,
 * a one-time read of the user's profile, a terms page, and then local default settings before
 * handing over to the tutorial screen. Most steps start from the end of the previous animation, a
 * Handler delay or a Firebase task callback rather than from a direct call. Fields carry state
 * between these steps: the form-mode flags steer Back, profileReference and profileSnapshot link
 * the database read to the later profile sync, and one WebView panel shows the terms page and
 * later the permission page with different buttons. Settings and icon caching run on a worker
 * thread, which hands back to the UI thread for the permission step or the finish.
 */
package com.ralrozo.parrot.Install2;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrozo.parrot.AppDetail;
import com.ralrozo.parrot.R;
import com.ralrozo.parrot.ReadWrite;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {

    /**
     * Read by setDefaultSettings. When true, the defaults, icon caching and permission step are
     * skipped, and the activity just finishes after the profile sync. It is static, so its value
     * is shared by every instance of this activity.
     */
    public static Boolean notFirstLaunch = false;
    /**
     * Request code the allow button passes to requestPermissions; onRequestPermissionsResult acts
     * only on results that carry it.
     */
    public static final int PERMISSIONS = 23487;
    FirebaseAuth mAuth;
    FirebaseDatabase mDatabase;
    /**
     * Set by loadData to Profiles/<uid>. termsAccepted and the accept button write child values
     * through it, so both need loadData to have run first.
     */
    DatabaseReference profileReference;
    /**
     * Holds the single profile read made by loadData. termsAccepted uses it to decide, field by
     * field, whether the stored value or the typed one wins.
     */
    DataSnapshot profileSnapshot;
    TextView welcomeText, welcomeDescription, yourInfoTitle, forgotPasswordButton;
    EditText name, bio, email, password, passwordRepeat;
    LinearLayout registerBox, regLogButtons;
    WebView termsWebView;
    Button registerLoginButton, acceptButton, allowButton;
    ProgressBar progressBar;
    ImageView illustration;
    /**
     * Guard so that showOptions plays its entrance only once, until closeRegLogBack clears it.
     */
    Boolean showOptionsCalled = false;
    /**
     * Layout positions captured on the first showOptions call. A value of 0 marks "not yet
     * captured", so a real position of 0 is simply read again on the next call.
     */
    int oldRegLogY = 0, illustrationX = 0, illustrationY = 0;
    /**
     * True while the login or register form is shown; Back closes the form only when this is set.
     */
    Boolean regLogOptionsClicked = false;
    /**
     * Cleared while registration runs and after sign-in, so Back cannot bring the form back over
     * later steps.
     */
    Boolean canGoBack = true;
    /**
     * Set in reset-password mode, so that Back returns to the login form instead of closing it.
     */
    Boolean forgotPasswordClicked = false;
    RelativeLayout terms;
    CheckBox termsCheck;
    ArrayList<AppDetail> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        findViews();
        setFonts();

        // Caps the illustration at half the screen height reported by ReadWrite.getScreenHeight,
        // e.g. 960px on a 1920px-tall screen.
        illustration.setMaxHeight(ReadWrite.getScreenHeight(WelcomeActivity.this) / 2);
        // The form stays out of the layout until showOptions makes it visible.
        registerBox.setVisibility(View.GONE);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(WelcomeActivity.this);
        alertDialog.setTitle("Welcome to the beta!");
        alertDialog.setMessage("Thanks for trying the Parrot Launcher beta! Please note that a lot might change before the release, so don't judge the app yet :)");
        // The dialog cannot be cancelled, so Ok is the only way into the intro animation, which
        // starts half a second after the press.
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startWelcomeAnimation();
                    }
                }, 500);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    private void findViews() {
        mAuth = FirebaseAuth.getInstance();
        welcomeText = findViewById(R.id.welcomeText);
        welcomeDescription = findViewById(R.id.welcomeDescription);
        illustration = findViewById(R.id.illustration);
        regLogButtons = findViewById(R.id.regLogButtons);
        registerBox = findViewById(R.id.registerBox);
        yourInfoTitle = findViewById(R.id.yourInfoTitle);
        name = findViewById(R.id.name);
        bio = findViewById(R.id.bio);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        passwordRepeat = findViewById(R.id.passwordRepeat);
        registerLoginButton = findViewById(R.id.registerLoginButton);
        forgotPasswordButton = findViewById(R.id.forgotPasswordButton);
        progressBar = findViewById(R.id.progressBar);
        terms = findViewById(R.id.terms);
        termsWebView = findViewById(R.id.termsWebView);
        termsCheck = findViewById(R.id.termsCheck);
        acceptButton = findViewById(R.id.acceptButton);
        allowButton = findViewById(R.id.allowButton);
    }

    private void setFonts() {
        Typeface light = Typeface.createFromAsset(getAssets(), "open_sans_light.ttf");
        Typeface bold = Typeface.createFromAsset(getAssets(), "open_sans_bold.ttf");
        welcomeText.setTypeface(bold);
        welcomeDescription.setTypeface(light);
        yourInfoTitle.setTypeface(bold);
        name.setTypeface(light);
        bio.setTypeface(light);
        email.setTypeface(light);
        password.setTypeface(light);
        passwordRepeat.setTypeface(light);
        registerLoginButton.setTypeface(light);
        acceptButton.setTypeface(light);
        allowButton.setTypeface(light);
    }

    private void startWelcomeAnimation() {
        // Fades the title in over one second, then the description. After a 1.5 second pause it
        // moves both to the top and calls showOptions. Each step starts from the end of the
        // previous animation.
        welcomeText.animate().alpha(1f).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A ViewPropertyAnimator keeps its listener for later animate() calls on the same
                // view. Removing it here stops the next title animation from starting this chain
                // again.
                welcomeText.animate().setListener(null);
                welcomeDescription.animate().alpha(1f).setDuration(1000).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        welcomeDescription.animate().setListener(null);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The title goes to 10dp from the top, and the description sits
                                // directly under it, starting 300ms later. E.g. if 10dp converts
                                // to 30px and the title is 120px tall, the description ends at
                                // 150px.
                                welcomeText.animate().y(ReadWrite.dpToPx(WelcomeActivity.this, 10)).setDuration(1000);
                                welcomeDescription.animate().y(ReadWrite.dpToPx(WelcomeActivity.this, 10) + welcomeText.getHeight()).setDuration(1000).setStartDelay(300);
                                showOptions();
                            }
                        }, 1500);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void showOptions() {
        // Runs once per showing; closeRegLogBack resets the guard so the entrance can play again.
        if (!showOptionsCalled) {
            registerBox.setVisibility(View.VISIBLE);
            showOptionsCalled = true;
            // The first call records where the layout put the buttons and the illustration. Later
            // calls return them there after animateAway has moved them off screen.
            if (oldRegLogY == 0) {
                oldRegLogY = (int) regLogButtons.getY();
            }
            if (illustrationX == 0) {
                illustrationX = (int) illustration.getX();
                illustrationY = (int) illustration.getY();
            }

            // The buttons jump to the screen's bottom edge and slide back up to their saved Y,
            // while the illustration grows from zero scale.
            regLogButtons.setY(ReadWrite.getScreenHeight(WelcomeActivity.this));
            regLogButtons.setAlpha(1);
            regLogButtons.animate().y(oldRegLogY).setDuration(1000).setStartDelay(300);
            illustration.setScaleX(0f);
            illustration.setScaleY(0f);
            illustration.animate().alpha(1).scaleY(1).scaleX(1).setDuration(2000).setStartDelay(300);
        }
    }

    /**
     * v is not read, which lets onBackPressed pass a fresh View. The title colour is reset to
     * black because a failed sign-in turns it red. Password is shown again because reset-password
     * mode hides it; the registration-only fields are hidden by animateAway(true).
     */
    public void loginOptionClicked(View v) {
        email.setVisibility(View.VISIBLE);
        password.setVisibility(View.VISIBLE);
        yourInfoTitle.setText("Login");
        yourInfoTitle.setTextColor(getResources().getColor(R.color.black));
        forgotPasswordButton.setVisibility(View.VISIBLE);
        animateAway(true);
    }

    /**
     * Shows all five inputs and hides the reset-password link. Bio is shown, but registerClicked
     * does not require it.
     */
    public void registerOptionClicked(View v) {
        email.setVisibility(View.VISIBLE);
        password.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);
        passwordRepeat.setVisibility(View.VISIBLE);
        bio.setVisibility(View.VISIBLE);
        yourInfoTitle.setText("Register");
        forgotPasswordButton.setVisibility(View.GONE);
        yourInfoTitle.setTextColor(getResources().getColor(R.color.black));
        animateAway(false);
    }

    /**
     * Moves the intro views off screen: the texts go up to -5000px, and the buttons and
     * illustration go to the bottom edge. It then sets the fields and the submit handler for the
     * chosen mode and scales the form in after a 500ms delay, equal to the exit duration. It is
     * called again after a failed sign-in or registration to bring the form back.
     */
    private void animateAway(Boolean isLogin) {
        regLogOptionsClicked = true;
        welcomeText.animate().y(-5000).setDuration(500);
        welcomeDescription.animate().y(-5000).setDuration(500);
        regLogButtons.animate().y(ReadWrite.getScreenHeight(WelcomeActivity.this)).setDuration(500);
        illustration.animate().y(ReadWrite.getScreenHeight(WelcomeActivity.this)).setDuration(500);
        if (isLogin) {
            name.setVisibility(View.GONE);
            bio.setVisibility(View.GONE);
            passwordRepeat.setVisibility(View.GONE);
            registerLoginButton.setText("Login");
            // Each call replaces the previous listener, so the button submits the mode chosen
            // last.
            registerLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginClicked();
                }
            });
        } else {
            name.setVisibility(View.VISIBLE);
            bio.setVisibility(View.VISIBLE);
            passwordRepeat.setVisibility(View.VISIBLE);
            registerLoginButton.setText("Register");
            registerLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerClicked();
                }
            });
        }
        registerBox.setScaleX(0);
        registerBox.setScaleY(0);
        registerBox.animate().scaleX(1).scaleY(1).alpha(1).setDuration(1000).setStartDelay(500);
    }

    /**
     * Back is handled in this order: step back in the WebView history, then leave reset-password
     * mode, then close the form. super.onBackPressed is not called, so Back does not close this
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (termsWebView.canGoBack()) {
            termsWebView.goBack();
        } else if (forgotPasswordClicked) {
            loginOptionClicked(new View(this));
            forgotPasswordClicked = false;
        } else {
            // Does nothing when no form is open, or when canGoBack is false during registration
            // and after sign-in.
            if (regLogOptionsClicked && canGoBack) {
                closeRegLogBack();
            }
        }
    }

    /**
     * Reverses animateAway. The form shrinks, the texts return to their top positions once the
     * form has gone, and the illustration snaps to its saved spot before showOptions replays the
     * entrance.
     */
    private void closeRegLogBack() {
        registerBox.animate().scaleX(0).scaleY(0).alpha(0).setDuration(500);
        welcomeText.animate().y(ReadWrite.dpToPx(WelcomeActivity.this, 10)).setDuration(750).setStartDelay(500);
        welcomeDescription.animate().y(ReadWrite.dpToPx(WelcomeActivity.this, 10) + welcomeText.getHeight()).setDuration(750).setStartDelay(500);
        illustration.setX(illustrationX);
        illustration.setY(illustrationY);
        regLogOptionsClicked = false;
        // Both flags are cleared so that showOptions runs again; its saved positions are kept
        // unless they were 0.
        showOptionsCalled = false;
        showOptions();
    }

    private void registerClicked() {
        // Hides the soft keyboard before validating; with no focused view there is nothing to
        // hide.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Checks run in this order: required fields (email, both passwords and name, with bio
        // optional), then matching passwords, then length. E.g. "abc12" typed twice passes the
        // match check but fails the length check with 5 characters.
        if (email.getText().toString().isEmpty() || password.getText().toString().isEmpty() || passwordRepeat.getText().toString().isEmpty() || name.getText().toString().isEmpty()) {
            Toast.makeText(WelcomeActivity.this, "Please fill out all the boxes above", Toast.LENGTH_LONG).show();
        } else {
            if (password.getText().toString().equals(passwordRepeat.getText().toString())) {
                if (password.getText().toString().length() >= 6) {
                    // Registration is done by login(true). On success it calls login(false), which
                    // signs in with the same fields. Back stays off until a failed registration
                    // re-enables it.
                    canGoBack = false;
                    login(true);
                } else {
                    Toast.makeText(WelcomeActivity.this, "Password must be 6 characters or longer", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(WelcomeActivity.this, "Passwords don't match", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void loginClicked() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Only email and password are required here; any other problem comes back through the
        // sign-in task.
        if (email.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
            Toast.makeText(WelcomeActivity.this, "Please fill out all the boxes above", Toast.LENGTH_LONG).show();
        } else {
            login(false);
        }
    }

    /**
     * Both paths first shrink the form and show the progress bar, and the Firebase call is made
     * only when that shrink ends. With register true it creates the account and, on success, calls
     * itself with false to sign in. With false it signs in and goes on to loggedIn, or shows the
     * form again under a red title.
     */
    private void login(final boolean register) {
        registerBox.animate().scaleY(0).scaleX(0).alpha(0).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                progressBar.animate().alpha(1).scaleX(1).scaleY(1).setDuration(500);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removed before the auth call, so that animateAway's later grow-back of the form,
                // which reuses this view's animator, does not send another auth request.
                registerBox.animate().setListener(null);
                if (register) {
                    mAuth.createUserWithEmailAndPassword(email.getText().toString(), password.getText().toString()).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // On failure it shows the Firebase message when there is one, then
                            // reopens the register form and allows Back again.
                            if (!task.isSuccessful()) {
                                progressBar.animate().alpha(0).scaleX(0).scaleY(0).setDuration(500);
                                if (task.getException() != null) {
                                    Toast.makeText(WelcomeActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(WelcomeActivity.this, "Failed to login", Toast.LENGTH_LONG).show();
                                }
                                animateAway(false);
                                canGoBack = true;
                            } else {
                                login(false);
                            }
                        }
                    });
                } else {
                    mAuth.signInWithEmailAndPassword(email.getText().toString(), password.getText().toString()).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // The progress bar is hidden after either outcome. On failure the
                            // title turns red and the login form returns with its fields still
                            // filled.
                            if (task.isSuccessful()) {
                                loggedIn();
                            } else {
                                yourInfoTitle.setText("Wrong credentials");
                                yourInfoTitle.setTextColor(getResources().getColor(R.color.red));
                                animateAway(true);
                            }
                            progressBar.animate().alpha(0).scaleX(0).scaleY(0).setDuration(500);
                        }
                    });
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Shows a centred greeting, then hands over to setupData after the pop-in and a 1.5 second
     * pause.
     */
    private void loggedIn() {
        // Signed in: Back no longer brings the form back over the pages that follow.
        canGoBack = false;
        welcomeText.setAlpha(0);
        welcomeText.setScaleX(0);
        welcomeText.setScaleY(0);
        // Centres the title: e.g. a 1080px-wide screen and a 400px-wide title give x = 540 - 200 =
        // 340.
        welcomeText.setX(ReadWrite.getScreenWidth(WelcomeActivity.this) / 2 - welcomeText.getWidth() / 2);
        welcomeText.setY(ReadWrite.getScreenHeight(WelcomeActivity.this) / 2 - welcomeText.getHeight() / 2);
        // The greeting uses the name field when it has text, otherwise the account's display name,
        // otherwise a plain "Welcome".
        if (name.getText().toString().isEmpty()) {
            if (mAuth.getCurrentUser().getDisplayName() == null) {
                welcomeText.setText("Welcome");
            } else {
                welcomeText.setText("Welcome " + mAuth.getCurrentUser().getDisplayName());
            }
        } else {
            welcomeText.setText("Welcome " + name.getText().toString());
        }
        welcomeText.animate().alpha(1).scaleY(1).scaleX(1).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                welcomeText.animate().setListener(null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupData();
                    }
                }, 1500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Moves the greeting back to the top and brings in "Downloading profile" under it. The
     * description's 1 second start delay lets the title finish its 1 second move first, and
     * loadData starts only once the description has appeared.
     */
    private void setupData() {
        welcomeText.animate().y(ReadWrite.dpToPx(WelcomeActivity.this, 10)).setDuration(1000);
        progressBar.animate().scaleX(1).scaleY(1).alpha(1).setDuration(500);

        welcomeDescription.setScaleY(0);
        welcomeDescription.setScaleX(0);
        welcomeDescription.setY(ReadWrite.dpToPx(WelcomeActivity.this, 10) + welcomeText.getHeight());
        welcomeDescription.setText("Downloading profile");
        welcomeDescription.animate().scaleX(1).scaleY(1).alpha(1).setDuration(500).setStartDelay(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                welcomeDescription.animate().setListener(null);
                loadData();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void loadData() {
        // Without a signed-in user, no read is made. The profile under Profiles/<uid> is read
        // once, not watched.
        if (mAuth.getCurrentUser() != null) {
            mDatabase = FirebaseDatabase.getInstance();
            profileReference = mDatabase.getReference().child("Profiles").child(mAuth.getCurrentUser().getUid());
            profileReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    profileSnapshot = dataSnapshot;
                    // A profile that has already accepted skips the terms page and goes straight
                    // to the profile sync.
                    if (acceptedTerms()) {
                        termsAccepted();
                    } else {
                        showTerms();
                    }
                }

                // Only the stored value "1" counts as accepted. A missing child or any other value
                // sends the user to the terms page.
                private boolean acceptedTerms() {
                    if (profileSnapshot.hasChild("AcceptedTerms")) {
                        if (profileSnapshot.child("AcceptedTerms").getValue().toString().equals("1")) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }

                // A cancelled read shows its message and stops the progress bar.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(WelcomeActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    progressBar.animate().alpha(0).scaleX(0).scaleY(0).setDuration(500);
                }
            });
        }
    }

    /**
     * The panel stays at zero scale while the page loads; termsWebClient.onPageFinished then
     * scales it in and binds its buttons. JavaScript is enabled for the loaded page.
     */
    private void showTerms() {
        terms.setScaleX(0);
        terms.setScaleY(0);
        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.setWebViewClient(new termsWebClient());
        termsWebView.loadUrl("https://launcher-vendor.example/termsandconditions/");
    }

    /**
     * Switches the form to an email-only reset mode. Back, or a send, returns to the login form
     * through loginOptionClicked.
     */
    public void forgotPasswordButton(View v) {
        forgotPasswordClicked = true;
        name.setVisibility(View.GONE);
        password.setVisibility(View.GONE);
        bio.setVisibility(View.GONE);
        passwordRepeat.setVisibility(View.GONE);
        registerLoginButton.setText("Send reset email");
        yourInfoTitle.setText("Reset password");
        forgotPasswordButton.setVisibility(View.GONE);
        registerLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty email shows a message and keeps reset mode. Otherwise the reset request
                // is started, a message is shown, and the form goes back to login straight away.
                if (!email.getText().toString().isEmpty()) {
                    forgotPasswordClicked = false;
                    mAuth.sendPasswordResetEmail(email.getText().toString());
                    Toast.makeText(WelcomeActivity.this, "Please check your email", Toast.LENGTH_LONG).show();
                    loginOptionClicked(v);
                } else {
                    Toast.makeText(WelcomeActivity.this, "Please fill out all the forms above", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Reached either when the profile already held AcceptedTerms "1" or after the accept button
     * has stored it. It syncs name, bio and email between the profile, the local files and the
     * form, then starts setDefaultSettings.
     */
    private void termsAccepted() {
        // A typed name also becomes the Firebase account's display name; the update is not
        // awaited.
        if (!name.getText().toString().isEmpty()) {
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) {
                UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                        .setDisplayName(name.getText().toString())
                        .build();
                user.updateProfile(profileUpdates);
            }
        }
        // A stored Name wins over the typed one. A typed name is written to the profile only when
        // none is stored, and "Unknown" is the local fallback.
        if (profileSnapshot.hasChild("Name")) {
            ReadWrite.write(WelcomeActivity.this, "UserName.txt", profileSnapshot.child("Name").getValue().toString());
        } else {
            if (!name.getText().toString().isEmpty()) {
                ReadWrite.write(WelcomeActivity.this, "UserName.txt", name.getText().toString());
                profileReference.child("Name").setValue(name.getText().toString());
            } else {
                ReadWrite.write(WelcomeActivity.this, "UserName.txt", "Unknown");
            }
        }
        // A stored Bio is also copied into the bio field, which setDefaultSettings later reads to
        // decide ShowBioInHeader.
        if (profileSnapshot.hasChild("Bio")) {
            ReadWrite.write(WelcomeActivity.this, "Bio.txt", profileSnapshot.child("Bio").getValue().toString());
            bio.setText(profileSnapshot.child("Bio").getValue().toString());
        } else {
            if (!bio.getText().toString().isEmpty()) {
                ReadWrite.write(WelcomeActivity.this, "Bio.txt", bio.getText().toString());
                profileReference.child("Bio").setValue(bio.getText().toString());
            } else {
                ReadWrite.write(WelcomeActivity.this, "Bio.txt", "");
            }
        }
        // Email is written only when the profile has none and the field has text; a stored email
        // is left unchanged.
        if (!profileSnapshot.hasChild("Email") && !email.getText().toString().isEmpty()) {
            profileReference.child("Email").setValue(email.getText().toString());
        }
        setDefaultSettings();
    }

    /**
     * Runs on a worker thread, which also carries getAllApps' icon loading and saving. The UI
     * steps that follow are posted back with runOnUiThread.
     */
    private void setDefaultSettings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When notFirstLaunch is set, none of the defaults, icons or permission step run,
                // and the activity just finishes.
                if (!notFirstLaunch) {
                    setDefaultSetting("ViewFacebookProfilePic", "1");
                    setDefaultSetting("ShowNameInHeader", "1");
                    // ShowBioInHeader is defaulted on only when the bio field holds text, whether
                    // typed or copied from the profile by termsAccepted.
                    if (!bio.getText().toString().isEmpty()) {
                        setDefaultSetting("ShowBioInHeader", "1");
                    }
                    setDefaultSetting("ShowWeatherInHeader", "1");
                    setDefaultSetting("ShowClockInHeader", "1");
                    setDefaultSetting("appsListLayout", "list");
                    setDefaultSetting("CurrentHomePage", "http://www.google.com");
                    setDefaultSetting("NewsSource", "BBC");
                    setDefaultSetting("WeatherSource", "YR");
                    setDefaultSetting("SearchMotor", "FiraSearch");
                    setDefaultSetting("HeaderType", "Daily headers");
                    setDefaultSetting("searchEffects", "1");
                    setDefaultSetting("searchBlur", "1");
                    setDefaultSetting("SmartSearchContacts", "1");
                    setDefaultSetting("SmartSearchApps", "1");
                    setDefaultSetting("searchCardEnabled", "1");
                    setDefaultSetting("notesCardEnabled", "1");
                    setDefaultSetting("foodCardEnabled", "1");
                    setDefaultSetting("musicCardEnabled", "1");
                    setDefaultSetting("musicCardLink", "HUB");
                    // Records the installed version string so later launches can compare against
                    // it, and marks its update notes as shown: a new user has nothing to update.
                    setDefaultSetting("localUpdateVersion", getResources().getString(R.string.Version));
                    setDefaultSetting("shownUpdates", getResources().getString(R.string.Version));
                    getAllApps();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runtime permissions exist from Android 6.0 (M); older versions grant
                            // them at install, so the permission page is skipped there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                showPermissions();
                            } else {
                                finishInstallation();
                            }
                        }
                    });
                } else {
                    finish();
                }
            }
        }).start();

    }

    // Writes the value only when the setting has not been stored yet (read returns "0")
    private void setDefaultSetting(String file, String value) {
        // A value that is already stored is kept, so a later run does not overwrite a user's
        // choice. For example, finishInstallation's "finishedInstall" flag is written only once.
        if (ReadWrite.read(WelcomeActivity.this, file + ".txt").equals("0")) {
            ReadWrite.write(WelcomeActivity.this, file + ".txt", value);
        }
    }

    /**
     * Reuses the terms panel for the permission page. The accept button and checkbox are hidden
     * and the allow button is shown, and the panel appears once the page has loaded.
     */
    private void showPermissions() {
        acceptButton.setVisibility(View.INVISIBLE);
        termsCheck.setVisibility(View.GONE);
        allowButton.setVisibility(View.VISIBLE);
        terms.setScaleX(0);
        terms.setScaleY(0);
        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.setWebViewClient(new termsWebClient());
        termsWebView.loadUrl("https://launcher-vendor.example/products/parrot/permissions/");
    }

    /**
     * Drives both pages shown in the panel. Links open inside the WebView, which lets
     * onBackPressed walk its history, and every finished page load shows the panel and rebinds
     * both buttons.
     */
    private class termsWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Runs for every finished load, including links followed inside the page, so the panel
            // is shown again and both listeners are replaced each time.
            progressBar.setAlpha(0);
            terms.animate().scaleY(1).scaleX(1).alpha(1).setDuration(500);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is written until the checkbox is ticked. The panel shrinks and the
                    // progress bar grows while AcceptedTerms "1" is saved. termsAccepted runs only
                    // after the write succeeds, and a failed write reloads the terms page.
                    if (termsCheck.isChecked()) {
                        terms.animate().scaleX(0).scaleY(0).alpha(0).setDuration(500);
                        progressBar.setScaleX(0);
                        progressBar.setScaleY(0);
                        progressBar.setAlpha(0);
                        progressBar.animate().scaleY(1).scaleX(1).alpha(1).setDuration(500);
                        profileReference.child("AcceptedTerms").setValue("1").addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    termsAccepted();
                                } else {
                                    Toast.makeText(WelcomeActivity.this, "Failed! Please try again", Toast.LENGTH_LONG).show();
                                    showTerms();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(WelcomeActivity.this, "Please read and agree the terms and conditions", Toast.LENGTH_LONG).show();
                    }
                }
            });
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for contacts, camera, storage read and write, and fine location in one
                    // request; the answer arrives in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS);
                }
            });
        }
    }

    /**
     * Any answer carrying PERMISSIONS moves on. The grant results are not read, so installation
     * finishes whether or not the permissions were granted, and other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS:
                progressBar.setAlpha(1f);
                terms.animate().alpha(0).scaleY(0).scaleX(0).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The listener is cleared first so that later animations of the panel do
                        // not call finishInstallation again.
                        terms.animate().setListener(null);
                        finishInstallation();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                break;
        }
    }

    /**
     * Stores finishedInstall "1" if it is unset. After 3 seconds it opens VideoTutorial and
     * finishes this activity, so Back from the tutorial does not return here.
     */
    private void finishInstallation() {
        setDefaultSetting("finishedInstall", "1");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, VideoTutorial.class);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

    /**
     * Queries every activity that appears in the launcher (ACTION_MAIN with CATEGORY_LAUNCHER),
     * skips this app's own package, and saves each icon it finds to internal storage.
     */
    private void getAllApps() {
        apps.clear();
        if (apps.size() > 0) {
            apps = new ArrayList<AppDetail>();
        }
        PackageManager manager = getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);
        for (ResolveInfo ri : availableActivities) {
            if (!ri.activityInfo.packageName.equals("com.ralrozo.parrot")) {
                AppDetail app = new AppDetail();
                app.name = ri.activityInfo.packageName;
                app.label = ri.loadLabel(manager);
                app.activityName = ri.activityInfo.name;
                // Entries with a null package name or label get no icon. A NameNotFoundException
                // leaves the icon null and skips the save.
                if (app.name != null && app.label != null) {
                    ComponentName cn = new ComponentName(app.name.toString(), app.activityName.toString());
                    Drawable ic = null;
                    try {
                        ic = manager.getActivityIcon(cn);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (ic != null) {
                        // Icons are cached under "appIcon" plus the package name, as the lists read them.
                        ReadWrite.bitmapToInternalStorage(WelcomeActivity.this, ReadWrite.getBitmapFromDrawable(ic), "appIcon" + app.name.toString());
                    }
                    app.icon = ic;
                }
            }
        }
    }
}
