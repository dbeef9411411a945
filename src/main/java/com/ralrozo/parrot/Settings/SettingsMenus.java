/*
 * Builds each settings screen by making a fixed sequence of ASettingsMenu.createSettingsTitle and
 * createSettingsOption calls, and carries out the one-shot actions those screens offer. Each
 * option call passes six arguments: a title, a subtitle, a kind string (Switcher, RadioButton,
 * InputText, NormalMenu, SwitcherAndMenu or Void), a Void key, a storage file name and a value,
 * with null for the parts that kind does not use. Void keys are the strings that startVoid
 * compares its Type argument against, so a key added to a menu needs a matching branch there. Some
 * menus read stored files through ReadWrite.read to decide which options to add, and several
 * startVoid branches use the static ASettingsMenu.activity and ASettingsMenu.baseContext.
 */
package com.ralrozo.parrot.Settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.ralrozo.parrot.Install2.VideoTutorial;
import com.ralrozo.parrot.R;
import com.ralrozo.parrot.ReadWrite;
import com.ralrozo.parrot.Themes.Themes;
import com.ralrozo.parrot.WebBrowser;

/**
 * Only static methods with no state of their own; shared state lives in ASettingsMenu's static
 * fields, WebBrowser.customWebsite and the files read through ReadWrite.
 */
public class SettingsMenus {
    /**
     * Root menu with three titled groups. The VersionNumber row and the changelog row both pass
     * the "changelog" key, so both reach the same startVoid branch. NormalMenu rows carry only a
     * title and subtitle, with null for the key, file and value.
     */
    public static void SettingsHome(final Context mainContext) {
        ASettingsMenu.createSettingsTitle(mainContext.getString(R.string.general));
        ASettingsMenu.createSettingsOption("My profile", "Profile settings", "Void", "myProfile", null, null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.themes), mainContext.getString(R.string.themesInfo), "Void", "themes", null, null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.personalize), mainContext.getString(R.string.personalizeInfo), "NormalMenu", null, null, null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.internet), mainContext.getString(R.string.internetInfo), "NormalMenu", null, null, null);
        ASettingsMenu.createSettingsOption("Cards", "Tweak homescreen card settings", "NormalMenu", null, null, null);
        ASettingsMenu.createSettingsOption("Smart search", "Tweak the smart search", "NormalMenu", null, null, null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.experimentalFeatures), "Tweak settings that are not fully developed, and might be unstable", "NormalMenu", null, null, null);
        ASettingsMenu.createSettingsTitle(mainContext.getString(R.string.aboutParrot));
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.tutorial), "Go through the tutorial", "Void", "tutorialSettings", null, null);
        ASettingsMenu.createSettingsOption("User guide", "Open the full user guide in the web browser", "Void", "fullTutorialSettings", null, null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.VersionNumber), mainContext.getString(R.string.Version), "Void", "changelog", null, null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.reportBug), mainContext.getString(R.string.reportBugInfo), "Void", "bugReport", null, null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.AppRestart), mainContext.getString(R.string.restartAppInfo), "Void", "restartApp", null, null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.rateStars), mainContext.getString(R.string.rateStarsInfo), "Void", "rateStars", null, null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.changelog), mainContext.getString(R.string.changelogInfo), "Void", "changelog", null, null);
        ASettingsMenu.createSettingsTitle(mainContext.getString(R.string.aboutFira));
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.visitWebsite), mainContext.getString(R.string.visitWebsiteInfo), "Void", "visitWebsite", null, null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.donate), mainContext.getString(R.string.donateInfo), "Void", "donate", null, null);

        // The developer row is added only when developerSettingsOn.txt reads exactly "1"; "0" or
        // any other content leaves it out. The equals call is made on the returned string, so a
        // null return would throw here.
        if(ReadWrite.read(mainContext, "developerSettingsOn.txt").equals("1")) {
            ASettingsMenu.createSettingsOption("Developer settings", "Browse the biggest secrets of Parrot", "NormalMenu", null, null, null);
        }

    }
    /**
     * Groups header switches, home screen entries and the apps list layout choice under three
     * titles.
     */
    public static void SettingsPersonalization(final Context mainContext) {
        ASettingsMenu.createSettingsTitle("Homescreen header");
        // Switcher rows pass a file name and no value, so the file alone identifies the stored
        // on/off state, for example ShowNameInHeader.txt for the name switch.
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.showName), mainContext.getString(R.string.showNameInfo), "Switcher", null, "ShowNameInHeader.txt", null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.showBio), mainContext.getString(R.string.showBioInfo), "Switcher", null, "ShowBioInHeader.txt", null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.show_weather_icon), mainContext.getString(R.string.show_the_weather_icon_below_the_clock), "Switcher", null, "ShowWeatherInHeader.txt", null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.disable_clock), mainContext.getString(R.string.disable_the_clock_in_the_header), "Switcher", null, "ShowClockInHeader.txt", null);
        ASettingsMenu.createSettingsTitle(mainContext.getString(R.string.homescreen));
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.themes), mainContext.getString(R.string.themesInfo), "Void", "themes", null, null);
        ASettingsMenu.createSettingsOption("Smart search", "Tweak the smart search", "NormalMenu", null, null, null);
        ASettingsMenu.createSettingsTitle("Apps list layout");
        // Both layout rows pass the same file, appsListLayout.txt, and differ only in their value
        // ("list" or "grid"). The shared file ties them into one choice, and the value tells the
        // options apart.
        ASettingsMenu.createSettingsOption("List", "The apps list will display only one app per line", "RadioButton", null, "appsListLayout.txt", "list");
        ASettingsMenu.createSettingsOption("Grid", "The apps list will display more than one app in a line", "RadioButton", null, "appsListLayout.txt", "grid");

    }
    /**
     * Holds a single offline-mode switch stored under OfflineModeEnabled.txt.
     */
    public static void SettingsInternet(final Context mainContext) {
        ASettingsMenu.createSettingsTitle(mainContext.getString(R.string.general));
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.offlineMode), mainContext.getString(R.string.offlineModeInfo), "Switcher", null, "OfflineModeEnabled.txt", null);
    }
    /**
     * Unlike most menus, this one adds no title first. Developer commands here use the
     * "startDeveloperCommands" Void key, so startVoid opens DeveloperCommands directly.
     */
    public static void SettingsExperimental(final Context mainContext) {
        ASettingsMenu.createSettingsOption("Swapping", "Add the ability to swap favoriteApps folders in the experimental favoriteapps page by long pressing", "Switcher", null, "UseSwapping.txt", null);
        ASettingsMenu.createSettingsOption("Passcode lock apps", "Lock specific apps with a passcode", "Switcher", null, "useAppLock.txt", null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.developer_commands), mainContext.getString(R.string.only_click_this_if_you_know_what_you_are_doing), "Void", "startDeveloperCommands", null, null);
        ASettingsMenu.createSettingsOption("LocationCards", "Cards based on your location", "NormalMenu", null, null, null);
    }
    /**
     * Lists the same developer commands label as the experimental menu, but as a NormalMenu row
     * with no key, so startVoid is not reached through it.
     */
    public static void SettingsOther(final Context mainContext) {
        ASettingsMenu.createSettingsTitle("General");
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.smartLights), mainContext.getString(R.string.choose_smartlights), "NormalMenu", null, null, null);
        ASettingsMenu.createSettingsOption(mainContext.getString(R.string.developer_commands), mainContext.getString(R.string.only_click_this_if_you_know_what_you_are_doing), "NormalMenu", null, null, null);
    }
    /**
     * Each subtitle shows the stored address, or a prompt when the file holds "0". Both rows pass
     * the "setAddress" key and name the file they describe. startVoid receives only the key, and
     * that branch shows a toast.
     */
    public static void SettingsLocation(final Context mainContext) {
        Intent setAdressIntent = new Intent(mainContext, SetAddress.class);

        String homeAddressInfo = ReadWrite.read(mainContext, "CurrentHomeAddress.txt");
        String workAddressInfo = ReadWrite.read(mainContext, "CurrentWorkAddress.txt");
        // A stored "0" counts as no address set. Any other text, including an empty string, is
        // shown as it is.
        if(homeAddressInfo.equals("0")) {
             homeAddressInfo = "Click to set your home address";
        }
        if(workAddressInfo.equals("0")) {
            workAddressInfo = "Click to set your work address";
        }
        ASettingsMenu.createSettingsOption("Set home address", homeAddressInfo, "Void", "setAddress", "CurrentHomeAddress.txt", null);
        ASettingsMenu.createSettingsOption("Set work address", workAddressInfo, "Void", "setAddress", "CurrentWorkAddress.txt", null);
    }
    /**
     * Two preset homepage addresses and a free-text entry all share CurrentHomePage.txt.
     */
    public static void SettingsHomepage(final Context mainContext) {
        ASettingsMenu.createSettingsTitle("Predefined homepage");
        // Preset radio rows leave the subtitle null and store the full address string as their
        // value.
        ASettingsMenu.createSettingsOption("Google", null, "RadioButton", null, "CurrentHomePage.txt", "http://www.google.com");
        ASettingsMenu.createSettingsOption("Bing", null, "RadioButton", null, "CurrentHomePage.txt", "http://www.bing.com");
        // The InputText row passes no value, because the user types it. Sharing
        // CurrentHomePage.txt with the presets means a custom entry and a preset choice fill the
        // same stored slot.
        ASettingsMenu.createSettingsOption("Custom", null, "InputText", null, "CurrentHomePage.txt", null);
    }

    /**
     * Two radio options under SmartLights.txt whose stored values are short tokens. The empty
     * subtitles are passed as "" rather than null.
     */
    public static void SettingsSmartLights(final Context mainContext) {
        ASettingsMenu.createSettingsTitle("Choose smartLights");
        ASettingsMenu.createSettingsOption("Philips Hue", "", "RadioButton", null, "SmartLights.txt", "Hue");
        ASettingsMenu.createSettingsOption("Lifx", "", "RadioButton", null, "SmartLights.txt", "Lifx");
    }

    /**
     * News source choices all stored under NewsSource.txt. A custom link shares that file through
     * the final InputText row.
     */
    public static void SettingsNewsSource(final Context mainContext) {
        ASettingsMenu.createSettingsTitle("Choose News Source");

        // Three extra sources are added first, and only when OwnerMode.txt reads exactly "1". They
        // then appear ahead of the sources shown to everyone.
        if(ReadWrite.read(mainContext, "OwnerMode.txt").equals("1")) {
            ASettingsMenu.createSettingsOption("TV2", null, "RadioButton", null, "NewsSource.txt", "TV2");
            ASettingsMenu.createSettingsOption("NRK", null, "RadioButton", null, "NewsSource.txt", "NRK");
            ASettingsMenu.createSettingsOption("VG", null, "RadioButton", null, "NewsSource.txt", "VG");
        }
        // These rows are added whatever the owner-mode file holds.
        ASettingsMenu.createSettingsOption("BBC", null, "RadioButton", null, "NewsSource.txt", "BBC");
        ASettingsMenu.createSettingsOption("CNN", null, "RadioButton", null, "NewsSource.txt", "CNN");
        ASettingsMenu.createSettingsOption("Washington times", null, "RadioButton", null, "NewsSource.txt", "WashingtonTimes");
        ASettingsMenu.createSettingsOption("Fox news", null, "RadioButton", null, "NewsSource.txt", "FoxNews");
        ASettingsMenu.createSettingsOption("The guardian", null, "RadioButton", null, "NewsSource.txt", "TheGuardian");
        ASettingsMenu.createSettingsOption("Indian Express", null, "RadioButton", null, "NewsSource.txt", "IndianExpress");
        ASettingsMenu.createSettingsOption("Google", null, "RadioButton", null, "NewsSource.txt", "Google");
        ASettingsMenu.createSettingsOption("Custom link", null, "InputText", null, "NewsSource.txt", null);
    }
    /**
     * Works like the news source menu: owner-mode-only options first, then common ones, then a
     * custom InputText, all under WeatherSource.txt.
     */
    public static void SettingsWeatherSource(final Context mainContext) {
        ASettingsMenu.createSettingsTitle("Choose Weather Source");
        if(ReadWrite.read(mainContext, "OwnerMode.txt").equals("1")) {
            ASettingsMenu.createSettingsOption("Storm", null, "RadioButton", null, "WeatherSource.txt", "Storm");
            ASettingsMenu.createSettingsOption("Pent", null, "RadioButton", null, "WeatherSource.txt", "Pent");
        }
        ASettingsMenu.createSettingsOption("YR", null, "RadioButton", null, "WeatherSource.txt", "YR");
        ASettingsMenu.createSettingsOption("Google", null, "RadioButton", null, "WeatherSource.txt", "Google");
        ASettingsMenu.createSettingsOption("Weather.com", null, "RadioButton", null, "WeatherSource.txt", "Weather.com");
        ASettingsMenu.createSettingsOption("Custom link", null, "InputText", null, "WeatherSource.txt", null);
    }
    /**
     * Adds the Appearance title and then, straight after it, the Search motor title. The engine
     * radio group and its custom InputText all use SearchMotor.txt.
     */
    public static void SettingsSearchBar(final Context mainContext) {
        ASettingsMenu.createSettingsTitle("Appearance");
        ASettingsMenu.createSettingsTitle("Search motor");
        // Stored values are tokens that do not always match the label; the "Home Search" row
        // stores "FiraSearch".
        ASettingsMenu.createSettingsOption("Home Search", null, "RadioButton", null, "SearchMotor.txt", "FiraSearch");
        ASettingsMenu.createSettingsOption("Google app", null, "RadioButton", null, "SearchMotor.txt", "GoogleApp");
        ASettingsMenu.createSettingsOption("Google", null, "RadioButton", null, "SearchMotor.txt", "GoogleWeb");
        ASettingsMenu.createSettingsOption("Bing", null, "RadioButton", null, "SearchMotor.txt", "Bing");
        ASettingsMenu.createSettingsOption("Yahoo", null, "RadioButton", null, "SearchMotor.txt", "Yahoo");
        ASettingsMenu.createSettingsOption("Custom", null, "InputText", null, "SearchMotor.txt", null);
        ASettingsMenu.createSettingsTitle("Functionality");

    }
    /**
     * Header choice: a radio option stores "Daily headers" in HeaderType.txt, while "Choose
     * header" is a Void row whose startVoid branch only shows a toast.
     */
    public static void SettingsChooseHeader(final Context mainContext) {
        ASettingsMenu.createSettingsTitle("Choose headertype");
        ASettingsMenu.createSettingsOption("Daily headers", "Get a new header everyday", "RadioButton", null, "HeaderType.txt", "Daily headers");
        ASettingsMenu.createSettingsOption("Choose header", "Choose an image from your gallery", "Void", "chooseHeader", null, null);
    }

    /**
     * Four titled sections: switches, then three radio groups whose values are digit strings, then
     * the result limit group.
     */
    public static void SettingsSmartSearch(final Context mainContext) {
        ASettingsMenu.createSettingsTitle("General");
        ASettingsMenu.createSettingsOption("Faster search", "Makes the searching experience faster, but also less accurate", "Switcher", null, "speedSearch.txt", null);
        ASettingsMenu.createSettingsTitle("Search bar shortcut");
        // Shortcut targets are stored as "0", "1" and "2" in searchBarShortcut.txt. For example,
        // picking the default browser writes the value "2".
        ASettingsMenu.createSettingsOption("Smart search", "The smart search bar will take you to the smart search", "RadioButton", null, "searchBarShortcut.txt", "0");
        ASettingsMenu.createSettingsOption("Inbuilt browser", "The smart search bar will take you to the inbuilt browser", "RadioButton", null, "searchBarShortcut.txt", "1");
        ASettingsMenu.createSettingsOption("Browser", "The smart search bar will take you to your default browser", "RadioButton", null, "searchBarShortcut.txt", "2");
        ASettingsMenu.createSettingsTitle("Content");
        ASettingsMenu.createSettingsOption("Contacts", "Search through contacts", "Switcher", null, "SmartSearchContacts.txt", null);
        ASettingsMenu.createSettingsOption("Apps", "Search through apps", "Switcher", null, "SmartSearchApps.txt", null);
        ASettingsMenu.createSettingsTitle("Effects");
        ASettingsMenu.createSettingsOption("Animations", "Enable animations for the search screen", "Switcher", null, "searchEffects.txt", null);
        ASettingsMenu.createSettingsOption("Blur", "Blur the background of the smartsearch", "Switcher", null, "searchBlur.txt", null);
        // Result effects form their own group under searchOptionEffect.txt, separate from the
        // Animations and Blur switches above them, which use their own files.
        ASettingsMenu.createSettingsOption("None", "Results will just fade_in_app", "RadioButton", null, "searchOptionEffect.txt", "0");
        ASettingsMenu.createSettingsOption("Fade", "Fades in every result", "RadioButton", null, "searchOptionEffect.txt", "1");
        ASettingsMenu.createSettingsOption("Fly", "Every result will fly in", "RadioButton", null, "searchOptionEffect.txt", "2");
        ASettingsMenu.createSettingsTitle("Maximum results");
        // The limit is stored as the digit string itself, so "Limit to 7" stores "7". "0" is the
        // row labelled unlimited, so code that reads the file must treat "0" as no limit rather
        // than as zero results.
        ASettingsMenu.createSettingsOption("Default (unlimited)", "Less results equals higher performance", "RadioButton", null, "maxSearchResults.txt", "0");
        ASettingsMenu.createSettingsOption("Limit to 3", "There will not be more than 3 results in the Smartsearch. Less results equals higher performance", "RadioButton", null, "maxSearchResults.txt", "3");
        ASettingsMenu.createSettingsOption("Limit to 5", "There will not be more than 5 results in the Smartsearch. Less results equals higher performance", "RadioButton", null, "maxSearchResults.txt", "5");
        ASettingsMenu.createSettingsOption("Limit to 7", "There will not be more than 7 results in the Smartsearch. Less results equals higher performance", "RadioButton", null, "maxSearchResults.txt", "7");
        ASettingsMenu.createSettingsOption("Limit to 10", "There will not be more than 10 results in the Smartsearch. Less results equals higher performance", "RadioButton", null, "maxSearchResults.txt", "10");
    }
    /**
     * One switch per home screen card, each under its own file.
     */
    public static void SettingsCards(final Context mainContext) {
        ASettingsMenu.createSettingsTitle("Enabled cards");
    ASettingsMenu.createSettingsOption("Note", "Note taking", "Switcher", null, "notesCardEnabled.txt", null);
    ASettingsMenu.createSettingsOption("Food", "Dinner, breakfast and lunch ideas", "Switcher", null, "foodCardEnabled.txt", null);
    // The music card is the only SwitcherAndMenu row, pairing its musicCardEnabled.txt switch with
    // a submenu. The MusicCard method below lists that submenu's choices.
    ASettingsMenu.createSettingsOption("Music", "Music apps, recommended playlists etc", "SwitcherAndMenu", null, "musicCardEnabled.txt", null);
    }
    /**
     * Seven radio options under musicCardLink.txt, each storing an uppercase token such as "HUB"
     * or "DEFAULT".
     */
    public static void MusicCard(final Context mainContext) {
        ASettingsMenu.createSettingsTitle("What should the music card open?");
        ASettingsMenu.createSettingsOption("Music page", "The music card will open the Parrot music page", "RadioButton", null, "musicCardLink.txt", "HUB");
        ASettingsMenu.createSettingsOption("Spotify", "The music card will open Spotify", "RadioButton", null, "musicCardLink.txt", "SPOTIFY");
        ASettingsMenu.createSettingsOption("Play Music", "The music card will open Play Music", "RadioButton", null, "musicCardLink.txt", "PLAY_MUSIC");
        ASettingsMenu.createSettingsOption("Apple Music", "The music card will open Apple Music", "RadioButton", null, "musicCardLink.txt", "APPLE_MUSIC");
        ASettingsMenu.createSettingsOption("Tidal", "The music card will open Tidal", "RadioButton", null, "musicCardLink.txt", "TIDAL");
        ASettingsMenu.createSettingsOption("Soundcloud", "The music card will open Soundcloud", "RadioButton", null, "musicCardLink.txt", "SOUNDCLOUD");
        ASettingsMenu.createSettingsOption("Default", "The music card will open the default music player", "RadioButton", null, "musicCardLink.txt", "DEFAULT");
    }
    /**
     * Only reachable from the home menu when the developer settings file reads "1".
     */
    public static void SettingsDeveloper(final Context mainContext) {
        ASettingsMenu.createSettingsTitle("General");
        ASettingsMenu.createSettingsOption("Enable themes", "Enable the themes page, even though it's not finished", "Switcher", null, "enableThemes.txt", null);
        // The "changeFile" key makes startVoid open the ChangeFile activity.
        ASettingsMenu.createSettingsOption("ReadWrite", "Read or write to private files", "Void", "changeFile", null, null);
    }

    /**
     * Compares Type against each known key in turn; the first match runs, and an unknown key does
     * nothing. A null Type throws at the first equals. Branches that start an activity through
     * mainContext set no FLAG_ACTIVITY_NEW_TASK, so mainContext has to be an Activity for those
     * launches to work.
     */
    public static void startVoid(Context mainContext, String Type) {
        if (Type.equals("bugReport")) {
            // A text/plain send intent with a recipient array, a subject and a prefilled body.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@launcher-vendor.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bug in Parrot Launcher");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Describe the bug here");

            // Wrapping the intent in a chooser lets the user pick which installed app sends the
            // message.
            mainContext.startActivity(Intent.createChooser(emailIntent, "Send Email"));
        } else if (Type.equals("changelog")) {
            // The target address goes into the static WebBrowser.customWebsite rather than an
            // intent extra. It is assigned before startActivity, and a later assignment by another
            // branch replaces it.
            WebBrowser.customWebsite = mainContext.getResources().getString(R.string.linkToChangeLog);
            Intent changelog = new Intent(mainContext, WebBrowser.class);
            mainContext.startActivity(changelog);
        } else if(Type.equals("myProfile")) {
            Intent myProfile = new Intent(mainContext, MyProfile.class);
            mainContext.startActivity(myProfile);
        } else if(Type.equals("themes")) {
            Intent theme = new Intent(mainContext, Themes.class);
            mainContext.startActivity(theme);
        } else if(Type.equals("tutorialSettings")) {
            Intent tutorial = new Intent(mainContext, VideoTutorial.class);
            mainContext.startActivity(tutorial);
        } else if(Type.equals("setAddress")) {
            Toast.makeText(mainContext, "This page is currently under development", Toast.LENGTH_LONG).show();
        } else if(Type.equals("startDeveloperCommands")) {
            Intent dev = new Intent(mainContext, DeveloperCommands.class);
            mainContext.startActivity(dev);
        } else if(Type.equals("changeFile")) {
            Intent changeFile = new Intent(mainContext, ChangeFile.class);
            mainContext.startActivity(changeFile);
        } else if (Type.equals("restartApp")) {
            // Request code for the pending intent. With FLAG_CANCEL_CURRENT, any earlier pending
            // intent matching this code and launch intent is cancelled and replaced, so pressing
            // restart twice leaves only one live launch. The launch intent comes from
            // ASettingsMenu.baseContext's package manager, so that field must be set before this
            // branch runs.
            int mPendingIntentId = 123456;
            PendingIntent mPendingIntent = PendingIntent.getActivity(mainContext, mPendingIntentId,
                    ASettingsMenu.baseContext.getPackageManager().getLaunchIntentForPackage(ASettingsMenu.baseContext.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);

            // Relaunch the app shortly after the current task is closed
            AlarmManager mgr = (AlarmManager) mainContext.getSystemService(Context.ALARM_SERVICE);
            // RTC counts wall-clock milliseconds and does not wake a sleeping device. For example,
            // if the clock reads 1,000,000, the launch is due at 1,002,000.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, mPendingIntent);

            // finishAndRemoveTask exists only from API 21. On older versions finishAffinity closes
            // this activity and the ones below it in the task that share its affinity. Either way,
            // ASettingsMenu.activity must be set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ASettingsMenu.activity.finishAndRemoveTask();
            } else {
                ASettingsMenu.activity.finishAffinity();
            }
        }else if (Type.equals("fullTutorialSettings")) {
            // Works like the changelog branch, but starts WebBrowser through
            // ASettingsMenu.activity instead of mainContext.
            WebBrowser.customWebsite = "http://launcher-vendor.example/products/parrot/tutorial/documentation/";
            Intent website = new Intent(ASettingsMenu.activity, WebBrowser.class);
            ASettingsMenu.activity.startActivity(website);
        } else if (Type.equals("visitWebsite")) {
            WebBrowser.customWebsite = "launcher-vendor.example";
            Intent visitWebsite = new Intent(ASettingsMenu.activity, WebBrowser.class);
            ASettingsMenu.activity.startActivity(visitWebsite);
        }else if (Type.equals("donate")) {
            // An ACTION_VIEW intent with a web address hands the link to whatever app handles it,
            // usually a browser.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID"));
            mainContext.startActivity(i);
        }else if(Type.equals("rateStars")) {
            // Opens the store listing built from this app's package id, again through any app that
            // handles the link.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ralrozo.parrot"));
            mainContext.startActivity(i);
        }else if (Type.equals("chooseHeader")) {
            Toast.makeText(mainContext, "This will be available in the next version", Toast.LENGTH_LONG).show();
        }
    }
}
