/*
 * Hosts a settings screen whose rows are built at runtime into one vertical layout. SettingsMenus
 * supplies the page contents by calling back into the static createSettingsTitle and
 * createSettingsOption methods. Each option row's behaviour is picked by a type string: it can run
 * an action through SettingsMenus.startVoid, flip a "0"/"1" value kept through ReadWrite, pick one
 * value out of several, take typed text, or open a sub-page. Navigation keeps the current page
 * name and a stack of earlier page names in static fields, so onCreate must set the contexts,
 * views and history before any row is built. loadNormalMenu clears the layout and redraws a page
 * by name, and goBack pops the stack or leaves for TabHolderHome once only the "Home" marker is
 * left.
 */
package com.ralrozo.parrot.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrozo.parrot.R;
import com.ralrozo.parrot.ReadWrite;
import com.ralrozo.parrot.TabHolderHome;

import java.util.ArrayList;
import java.util.List;

public class ASettingsMenu extends Activity {
    /**
     * Stack of page names to return to. The last entry is the page Back restores, and the bottom
     * entry "Home" is a marker meaning leave the settings screen, not a page to draw.
     */
    static List<String> goBackHistory;
    /**
     * Name of the page on screen: either "SettingsMenuHome" for the root page, or the title text
     * of the row that opened the page, which loadNormalMenu matches against its list of names.
     */
    static String currentPage = "SettingsMenuHome";

    /**
     * Static so that the static row builders and SettingsMenus can inflate views and reach
     * ReadWrite without an instance; since onCreate sets it, no static method here may run before
     * onCreate.
     */
    public static Context baseContext;
    static LinearLayout settingsLayout;
    static TextView topTitle;
    /**
     * mContext and activity both hold the Activity itself. activity is what the AlertDialog
     * builders use, because a dialog needs an Activity rather than the base context, and mContext
     * is what SettingsMenus.startVoid receives.
     */
    public static Context mContext;

    public static Activity activity;

    /**
     * Works in a fixed order: store the contexts, reset the history, look up the layout and title
     * views, and only then ask SettingsMenus for the home page, because that call adds rows into
     * settingsLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.experimental_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mContext = this;
        baseContext = getBaseContext();
        activity = this;

        // The history is rebuilt on each onCreate, so pages visited in an earlier instance are
        // dropped, and the screen starts on the home page.
        goBackHistory = new ArrayList<>();
        goBackHistory.add("Home");
        currentPage = "SettingsMenuHome";

        findViews();

        SettingsMenus.SettingsHome(baseContext);
    }

    /**
     * Must run before any row is built, since the row builders add to settingsLayout and
     * loadNormalMenu sets topTitle.
     */
    private void findViews() {
        settingsLayout = findViewById(R.id.settingsLayout);
        topTitle = findViewById(R.id.settingsTopTitle);
    }

    /**
     * Appends a heading row at the end of settingsLayout, so headings and options appear in the
     * same order as SettingsMenus makes these calls.
     */
    public static void createSettingsTitle(String title){
        LayoutInflater inflater = (LayoutInflater) ASettingsMenu.baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View titleRow = inflater.inflate(R.layout.settings_undertitle, null);
        TextView titleTV = titleRow.findViewById(R.id.title);

        titleTV.setText(title);
        settingsLayout.addView(titleRow);
    }

    /**
     * Public entry for adding one option row; every argument is passed unchanged to
     * createSettingsOptionFinal.
     */
    public static void createSettingsOption(final String titleText, final String description, final String type, final String runVoid, final String filename, final String extraInfo){
        createSettingsOptionFinal(titleText, description, type, runVoid, filename, extraInfo);
    }

    /**
     * Builds one option row and appends it to settingsLayout. type selects "Void", "NormalMenu",
     * "Switcher", "SwitcherAndMenu", "SwitcherAndIntent", "RadioButton" or "InputText"; any other
     * value gives a row with no listener, and type must not be null since equals is called on it.
     * filename names the stored value for the switch, radio and text kinds, runVoid is the action
     * key for "Void" and "SwitcherAndIntent", and extraInfo is the value a radio row writes.
     */
    public static void createSettingsOptionFinal(final String titleText, final String description, final String type, final String runVoid, final String filename, final String extraInfo){
        LayoutInflater inflater = (LayoutInflater) baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View row = inflater.inflate(R.layout.settings_underpage, null);
        TextView titleTV = row.findViewById(R.id.title);
        TextView descriptionTV = row.findViewById(R.id.description);
        final ImageView nextButton = row.findViewById(R.id.nextButton);

        final RelativeLayout settingsBox = row.findViewById(R.id.settingsBox);
        final ImageView Toggle = row.findViewById(R.id.Toggle);
        // The switch image starts hidden; only the switcher kinds below make it visible.
        Toggle.setVisibility(View.INVISIBLE);

        titleTV.setText(titleText);
        if(description != null) {
            descriptionTV.setText(description);
        } else {
            descriptionTV.setVisibility(View.GONE);
            titleTV.setGravity(Gravity.CENTER_VERTICAL);
        }

        if(type.equals("Void")){
            // Every touch listener here has the same shape: a press shows the clicked background,
            // a release restores it and performs the row's action, and a move restores the normal
            // background 100 ms later so a drag does not leave the row highlighted. A release
            // still fires the action after a move. Returning true consumes every event, so the
            // release is the only trigger.
            row.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box_clicked));
                    } else if (e.getAction() == MotionEvent.ACTION_UP) {
                        settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box));
                        SettingsMenus.startVoid(mContext, runVoid);
                    } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box));
                            }
                        }, 100);
                    }

                    return true;
                }
            });
        } else if(type.equals("NormalMenu")){
            row.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box_clicked));
                    } else if (e.getAction() == MotionEvent.ACTION_UP) {

                        settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box));

                        // Pushes the page being left before switching so goBack can return to it,
                        // and the row title becomes the new page name. Example: tapping the row
                        // titled with the internet string on the root page leaves history [Home,
                        // SettingsMenuHome] and sets currentPage to that title.
                        goBackHistory.add(currentPage);
                        loadNormalMenu(titleText);

                    } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box));
                            }
                        }, 100);
                    }

                    return true;
                }
            });
        } else if(type.equals("Switcher")){
            // A plain switch: the arrow is hidden and the whole row toggles through a click
            // listener instead of a touch listener.
            nextButton.setVisibility(View.INVISIBLE);
            Toggle.setVisibility(View.VISIBLE);

            // The switch shows off only when the stored value is exactly "0"; any other content
            // shows it on.
            if(ReadWrite.read(baseContext, filename).equals("0")) {
                Toggle.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.sideway_flipper_off));
            } else {
                Toggle.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.sideway_flipper_on));
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored value is read again on each click rather than cached, so each
                    // click writes the opposite of what the file holds now: "0" becomes "1",
                    // anything else becomes "0".
                    if(ReadWrite.read(baseContext, filename).equals("0")) {
                        Toggle.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.sideway_flipper_on));
                        ReadWrite.write(baseContext, filename, "1");
                    } else {
                        Toggle.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.sideway_flipper_off));
                        ReadWrite.write(baseContext, filename, "0");
                    }
                }
            });
        } else if(type.equals("SwitcherAndMenu")){
            // The switch image and the row act separately: tapping the image flips the stored
            // value through its own click listener, while touching elsewhere on the row opens the
            // sub-page named by the row title.
            nextButton.setVisibility(View.VISIBLE);
            Toggle.setVisibility(View.VISIBLE);

            if(ReadWrite.read(baseContext, filename).equals("0")) {
                Toggle.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.sideway_flipper_off));
            } else {
                Toggle.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.sideway_flipper_on));
            }

            Toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ReadWrite.read(baseContext, filename).equals("0")) {
                        Toggle.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.sideway_flipper_on));
                        ReadWrite.write(baseContext, filename, "1");
                    } else {
                        Toggle.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.sideway_flipper_off));
                        ReadWrite.write(baseContext, filename, "0");
                    }
                }
            });

            row.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box_clicked));
                    } else if (e.getAction() == MotionEvent.ACTION_UP) {

                        settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box));

                        goBackHistory.add(currentPage);
                        loadNormalMenu(titleText);

                    } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box));
                            }
                        }, 100);
                    }

                    return true;
                }
            });
        } else if(type.equals("SwitcherAndIntent")){
            // Same split as the switch-and-menu kind, except that releasing on the row runs
            // runVoid through SettingsMenus.startVoid instead of opening a sub-page.
            nextButton.setVisibility(View.VISIBLE);
            Toggle.setVisibility(View.VISIBLE);

            if(ReadWrite.read(baseContext, filename).equals("0")) {
                Toggle.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.sideway_flipper_off));
            } else {
                Toggle.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.sideway_flipper_on));
            }

            Toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ReadWrite.read(baseContext, filename).equals("0")) {
                        Toggle.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.sideway_flipper_on));
                        ReadWrite.write(baseContext, filename, "1");
                    } else {
                        Toggle.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.sideway_flipper_off));
                        ReadWrite.write(baseContext, filename, "0");
                    }
                }
            });

            row.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box_clicked));
                    } else if (e.getAction() == MotionEvent.ACTION_UP) {
                        settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box));

                        SettingsMenus.startVoid(mContext, runVoid);

                    } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box));
                            }
                        }, 100);
                    }

                    return true;
                }
            });
        } else if(type.equals("RadioButton")){
            // A radio row is marked when the stored value equals its own extraInfo, so among rows
            // that share one filename but carry different extraInfo values, at most one shows the
            // mark.
            if(ReadWrite.read(baseContext, filename).equals(extraInfo)) {
                nextButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.marked));
            } else {
                nextButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.unmarked));
            }

            row.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box_clicked));
                    } else if (e.getAction() == MotionEvent.ACTION_UP) {

                        settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box));

                        // Writes this row's value, then rebuilds the current page so each row of
                        // the group re-reads the file and the mark moves; the history is untouched
                        // because the page stays the same.
                        ReadWrite.write(baseContext, filename, extraInfo);
                        loadNormalMenu(currentPage);

                    } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box));
                            }
                        }, 100);
                    }

                    return true;
                }
            });
        } else if(type.equals("InputText")){
            // With no description given, the stored text is shown in quotes as the description,
            // unless it reads "0", which is treated as nothing set.
            if((description == null) && (filename != null)) {
                if(!ReadWrite.read(baseContext, filename).equals("0")) {
                    descriptionTV.setText("'" + ReadWrite.read(baseContext, filename) + "'");
                    descriptionTV.setVisibility(View.VISIBLE);
                }
            }

            row.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box_clicked));
                    } else if (e.getAction() == MotionEvent.ACTION_UP) {

                        settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box));

                        // The dialog is built on activity, not baseContext, and since it is not
                        // cancelable only its two buttons close it.
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                        alert.setTitle(titleText);
                        final EditText input = new EditText(activity);
                        input.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        alert.setView(input);

                        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Saves the typed text as entered, then redraws the page so this
                                // row re-reads the stored value for its quoted description.
                                ReadWrite.write(baseContext, filename, input.getText().toString());
                                loadNormalMenu(currentPage);
                            }
                        });

                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });
                        alert.setCancelable(false);

                        alert.create().show();
                    } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                settingsBox.setBackground(baseContext.getResources().getDrawable(R.drawable.settings_box));
                            }
                        }, 100);
                    }

                    return true;
                }
            });
        }

        // Rows of every type, unknown ones included, are appended at the end of the layout.
        settingsLayout.addView(row);
    }

    /**
     * Redraws a page by name: removes all rows, records the name as the current page, sets the top
     * title, then calls the matching SettingsMenus builder. The parameter shadows the static
     * field, which is why the assignment is class-qualified. Names are matched against localized
     * strings from resources or against fixed literals; a name matching none leaves only the title
     * on an empty page.
     */
    private static void loadNormalMenu(String currentPage){
        settingsLayout.removeAllViews();
        ASettingsMenu.currentPage = currentPage;

        // The root page shows the localized settings title instead of its internal name
        // "SettingsMenuHome".
        if(!ASettingsMenu.currentPage.equals("SettingsMenuHome")) {
            topTitle.setText(ASettingsMenu.currentPage);
        } else {
            topTitle.setText(baseContext.getText(R.string.settings));
        }

        if(currentPage.equals(baseContext.getString(R.string.personalize))){
            SettingsMenus.SettingsPersonalization(baseContext);
        } else if(currentPage.equals((baseContext.getString(R.string.internet)))){
            SettingsMenus.SettingsInternet(baseContext);
        } else if(currentPage.equals((baseContext.getString(R.string.experimentalFeatures)))){
            // This page asks for confirmation first, and its rows are built only after Ok. Cancel
            // calls goBack, which redraws and pops the page pushed when this one was opened. The
            // layout is already cleared at this point, so the screen stays empty under the new
            // title until a button is pressed.
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage("The settings in this menu, is not done yet. They are not guaranteed to work. Continue at your own risk");
            dialog.setTitle("BETA");
            dialog.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Continue
                            SettingsMenus.SettingsExperimental(baseContext);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            goBack();
                            //Don't switch
                        }
                    });
            dialog.setCancelable(false);
            dialog.create().show();
        } else if(currentPage.equals((baseContext.getString(R.string.other)))){
            SettingsMenus.SettingsOther(baseContext);
        } else if(currentPage.equals(("LocationCards"))){
            // These pages are matched on fixed text, so the rows that open them must carry exactly
            // these titles.
            SettingsMenus.SettingsLocation(baseContext);
        } else if(currentPage.equals(("Homepage"))){
            SettingsMenus.SettingsHomepage(baseContext);
        } else if(currentPage.equals((baseContext.getString(R.string.smartLights)))){
            SettingsMenus.SettingsSmartLights(baseContext);
        } else if(currentPage.equals(("SettingsMenuHome"))) {
            SettingsMenus.SettingsHome(baseContext);
        } else if(currentPage.equals((baseContext.getString(R.string.newsSource)))){
            SettingsMenus.SettingsNewsSource(baseContext);
        } else if(currentPage.equals((baseContext.getString(R.string.weatherSource)))){
            SettingsMenus.SettingsWeatherSource(baseContext);
        } else if(currentPage.equals((baseContext.getString(R.string.searchBar)))){
            SettingsMenus.SettingsSearchBar(baseContext);
        } else if(currentPage.equals((baseContext.getString(R.string.disable_clock)))){
            // This page has no submenu
        } else if(currentPage.equals((baseContext.getString(R.string.chooseHeader)))){
            SettingsMenus.SettingsChooseHeader(baseContext);
        } else if(currentPage.equals(("Smart search"))){
            SettingsMenus.SettingsSmartSearch(baseContext);
        } else if(currentPage.equals(("Cards"))){
            SettingsMenus.SettingsCards(baseContext);
        } else if(currentPage.equals(("Music"))){
            SettingsMenus.MusicCard(baseContext);
        } else if(currentPage.equals(("Developer settings"))){
            SettingsMenus.SettingsDeveloper(baseContext);
        }
    }

    /**
     * The system back action and goBackClicked, which takes a View so it can serve as a click
     * handler, share one path.
     */
    @Override
    public void onBackPressed(){
        goBack();
    }

    public void goBackClicked(View v){
        goBack();
    }

    /**
     * Looks at the top of the stack without removing it. On the "Home" marker it starts
     * TabHolderHome, with FLAG_ACTIVITY_NEW_TASK because baseContext is not an Activity context,
     * and the marker stays so the stack is never emptied. Otherwise it redraws that page and then
     * pops it. Example: [Home, SettingsMenuHome] redraws the root page and leaves [Home]; a second
     * Back then opens TabHolderHome.
     */
    private static void goBack(){
        String page = goBackHistory.get(goBackHistory.size()-1);
        if(page.equals("Home")){
            Intent intent = new Intent(baseContext, TabHolderHome.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            baseContext.startActivity(intent);
        } else {
            loadNormalMenu(page);
            goBackHistory.remove(goBackHistory.size() - 1);
        }
    }
}
