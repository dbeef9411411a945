/*
 * Shows a four-digit passcode pad over a holder layout and runs a callback once the entered code
 * is accepted. All state is static, so only one pad is in use at a time: the constructor hides the
 * keyboard and stores the mode, callback and holder, then setPasslock inflates the pad and adds it
 * to the holder. Each digit key feeds checkCode, which lights one dot per digit and, at four
 * digits, either keeps the entry as a code to confirm or compares it with correctPassword. To
 * unlock, callers set correctPassword before constructing the pad, and removeLockScreen detaches
 * the pad and clears both the typed and the expected code.
 */
package com.ralrozo.parrot;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AppPassLock {
    private static Context mContext;
    /**
     * Digits entered so far. The four-digit checks depend on its length, so it must always be
     * cleared together with the dots.
     */
    private static String typedNumber = "";
    /**
     * The code the entry is compared with. While it is empty, checkCode treats the next four
     * digits as a new code to confirm; the no-lock button sets it to "0".
     */
    public static String correctPassword = "";
    private static ImageView dot1, dot2, dot3, dot4;
    private static TextView passLockTitle;
    private static Runnable runOnFinish;
    private static RelativeLayout viewHolder;
    private static Drawable blurredImage;
    private static int whatToDo;
    /**
     * Mode values for whatToDo. Every check compares them with ==, so they only need to be
     * distinct.
     */
    static int SET_LOCK = 237987;
    static int UNLOCK_APP = 23789;
    static int NEW_PASSCODE = 231876789;
    private static View passlockView;

    /**
     * Hides the soft keyboard from the focused view before the pad appears. Every argument is
     * stored in the static fields before setPasslock runs, because setPasslock reads whatToDo and
     * blurredImage while it builds the pad.
     */
    public AppPassLock(Context context, RelativeLayout viewHolder1, Drawable blurredImage1, int whatToDo1, Runnable onFinishRunnable1) {
        View view = TabHolderHome.activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)TabHolderHome.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        runOnFinish = onFinishRunnable1;
        viewHolder = viewHolder1;
        whatToDo = whatToDo1;
        blurredImage = blurredImage1;
        mContext = context;
        setPasslock(context, viewHolder);
    }

    public static void setPasslock(final Context context, RelativeLayout viewHolder) {
        passlockView = LayoutInflater.from(context).inflate(R.layout.passlock_layout, null);
        // The app info panel is closed while the pad is up; removeLockScreen reopens it for
        // SET_LOCK and NEW_PASSCODE.
        TabHolderHome.closeAppInfo();
        // When blurredImage is null, as the adapter passes it, the layout keeps its own
        // background.
        if (blurredImage != null) {
            passlockView.findViewById(R.id.appPasslock).setBackground(TabHolderHome.backgroundTabHolder.getBackground());
            ((ImageView) passlockView.findViewById(R.id.passLockForeground)).setImageDrawable(blurredImage);
        }
        // The no-lock button is offered only when setting a lock. It marks the code as "0" and
        // runs the callback without any digits being typed.
        if (whatToDo == UNLOCK_APP || whatToDo == NEW_PASSCODE) {
            passlockView.findViewById(R.id.noLockButton).setVisibility(View.GONE);
        } else {
            passlockView.findViewById(R.id.noLockButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    correctPassword = "0";
                    typedNumber = "0";
                    Toast.makeText(context, "Passlock removed", Toast.LENGTH_SHORT).show();
                    runOnFinish.run();
                }
            });
        }
        passLockTitle = passlockView.findViewById(R.id.passLockTitle);
        if (whatToDo == SET_LOCK) {
            passLockTitle.setText("Please choose a passcode");
        } else if (whatToDo == UNLOCK_APP) {
            passLockTitle.setText("Type in your passcode");
        } else if (whatToDo == NEW_PASSCODE) {
            passLockTitle.setText("Type in your old passcode");
        }
        dot1 = passlockView.findViewById(R.id.dot1);
        dot2 = passlockView.findViewById(R.id.dot2);
        dot3 = passlockView.findViewById(R.id.dot3);
        dot4 = passlockView.findViewById(R.id.dot4);
        // All ten keys share one listener that sends the button's own text to checkCode, so each
        // button's label must be exactly its digit.
        passlockView.findViewById(R.id.button0).setOnClickListener(buttonClickListener);
        passlockView.findViewById(R.id.button1).setOnClickListener(buttonClickListener);
        passlockView.findViewById(R.id.button2).setOnClickListener(buttonClickListener);
        passlockView.findViewById(R.id.button3).setOnClickListener(buttonClickListener);
        passlockView.findViewById(R.id.button4).setOnClickListener(buttonClickListener);
        passlockView.findViewById(R.id.button5).setOnClickListener(buttonClickListener);
        passlockView.findViewById(R.id.button6).setOnClickListener(buttonClickListener);
        passlockView.findViewById(R.id.button7).setOnClickListener(buttonClickListener);
        passlockView.findViewById(R.id.button8).setOnClickListener(buttonClickListener);
        passlockView.findViewById(R.id.button9).setOnClickListener(buttonClickListener);
        passlockView.findViewById(R.id.clearSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the digits and the dots and keeps correctPassword, so while a new
                // code is being confirmed, only the retyped entry is lost.
                typedNumber = "";
                dot1.setBackground(null);
                dot2.setBackground(null);
                dot3.setBackground(null);
                dot4.setBackground(null);
            }
        });
        View darken = passlockView.findViewById(R.id.passLockForegroundDarken);
        // Touching the darkened area dismisses the pad as a cancel. Returning true consumes the
        // touch so nothing underneath receives it.
        darken.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                removeLockScreen();
                return true;
            }
        });
        viewHolder.addView(passlockView);
    }

    private static View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            checkCode(((Button)view).getText().toString());
        }
    };

    /**
     * Example with SET_LOCK: correctPassword starts empty, and typing 1,2,3,4 makes typedNumber
     * "1234", which typeAgain moves into correctPassword. Typing 1,2,3,4 again matches and runs
     * the callback, while 1,2,3,5 goes to wrongPassword.
     */
    private static void checkCode(String digit) {
        if (correctPassword.isEmpty()) {
            typedNumber += digit;
            lightUpImage();
            if (typedNumber.length() >= 4) {
                //reset
                typeAgain();
            }
        } else {
            typedNumber += digit;
            lightUpImage();
            if (typedNumber.length() >= 4) {
                if (typedNumber.equals(correctPassword)) {
                    runOnFinish.run();
                } else {
                    //reset
                    wrongPassword();
                }
            }
        }
    }

    private static void resetAll() {
        correctPassword = "";
        typedNumber = "";
        dot1.setBackground(null);
        dot2.setBackground(null);
        dot3.setBackground(null);
        dot4.setBackground(null);
    }

    /**
     * In SET_LOCK the first entry is dropped so the user chooses again. In UNLOCK_APP
     * correctPassword is kept so the user can retry. In NEW_PASSCODE only the digits and dots are
     * cleared.
     */
    private static void wrongPassword() {
        if (whatToDo == SET_LOCK) { //set passlock dialog
            Toast.makeText(mContext, "Passcodes didn't match!", Toast.LENGTH_SHORT).show();
            passLockTitle.setText("Please choose a passcode");
            correctPassword = "";
        } else if (whatToDo == UNLOCK_APP) { //unlock app dialog
            passLockTitle.setText("Wrong passcode");
        }
        typedNumber = "";
        dot1.setBackground(null);
        dot2.setBackground(null);
        dot3.setBackground(null);
        dot4.setBackground(null);
    }

    /**
     * Turns the first four-digit entry into the expected code. Since correctPassword is now
     * non-empty, the next entry takes the comparison branch of checkCode.
     */
    private static void typeAgain() {
        correctPassword = typedNumber;
        typedNumber = "";
        dot1.setBackground(null);
        dot2.setBackground(null);
        dot3.setBackground(null);
        dot4.setBackground(null);
        passLockTitle.setText("Retype passcode");
    }

    /**
     * A dot with a null background counts as empty, and this fills the first empty one green.
     * Every reset must therefore null all four backgrounds, or later digits would not show.
     */
    private static void lightUpImage() {
        if (dot1.getBackground() == null) {
            dot1.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_green_light));
        } else if (dot2.getBackground() == null) {
            dot2.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_green_light));
        } else if (dot3.getBackground() == null) {
            dot3.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_green_light));
        } else if (dot4.getBackground() == null) {
            dot4.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_green_light));
        }
    }

    /**
     * Besides dismissal, this is also called from the adapter's unlock callback. After removal,
     * resetAll empties correctPassword, so the next pad starts with no expected code. Errors while
     * removing the view are printed, not thrown.
     */
    static void removeLockScreen() {
        if (whatToDo == NEW_PASSCODE) {
            TabHolderHome.showAppInfo(TabHolderHome.currentLabel, TabHolderHome.currentPackageName, TabHolderHome.currentName, TabHolderHome.currentIcon);
        } else if (whatToDo == SET_LOCK) {
            TabHolderHome.showAppInfo(TabHolderHome.currentLabel, TabHolderHome.currentPackageName, TabHolderHome.currentName, TabHolderHome.currentIcon);
        }
        resetAll();
        try {
            viewHolder.removeView(passlockView);
        } catch (Exception e) { e.printStackTrace(); }
    }
}
