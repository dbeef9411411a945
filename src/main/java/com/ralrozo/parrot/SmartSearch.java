/*
 * Builds the result list shown while the user types in the home search box. setupSmartSearch reads
 * the stored settings and, when contact search is on, caches every contact that has a phone number
 * as one joined string. getResults then matches the lower-cased query against that cache and the
 * loaded app list, scores each match by its stored popularity, sorts by score and appends a
 * web-search entry at the end. The query lives in the static searchLocal, which checkTerm and
 * ScoreHandler read, so getResults must set it before either runs. Clicking a result raises its
 * popularity count before it opens the contact, app or browser.
 */
package com.ralrozo.parrot;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SmartSearch {

    /**
     * Each entry holds the display name, the first phone number and the contact id, joined by
     * "#newParameter;". Entries follow contact-cursor order. getResults splits them back into
     * three fields.
     */
    static ArrayList<String> contacts = new ArrayList<>();
    /**
     * Lower-cased copy of the current query. getResults sets it first; checkTerm and ScoreHandler
     * read it.
     */
    private static String searchLocal;

    /**
     * Caps how many contact and app matches getResults gathers. Custom searches and the web entry
     * are added after those loops, so the returned list can be longer than this.
     */
    public static int maxSearchResults = 7;

    /**
     * Reset to "*" on each getResults call and extended with "#phone#" for each matched contact.
     */
    private static String contactListCompare = "*";

    /**
     * When true, checkTerm matches only the start of the whole name instead of the start of any
     * word.
     */
    static Boolean speedSearch = false;

    /**
     * Must run before getResults, because the contact cache is only rebuilt here. Integer.parseInt
     * throws if the stored maximum is not an integer.
     */
    public static void setupSmartSearch(final Context context){

        // Clearing first means that turning contact search off leaves an empty cache instead of
        // stale entries, and that repeated setups do not duplicate contacts.
        contacts.clear();
        String filenameSmartContacts="SmartSearchContacts.txt";
        if( ReadWrite.read(context,filenameSmartContacts).equals("1") ){

            getContactList(context);
        }

        String filenameSpeedSearch="speedSearch.txt";
        if( ReadWrite.read(context,filenameSpeedSearch).equals("1") ){

            speedSearch = true;
        }
        else{

            speedSearch = false;
        }

        String filenameMaxResults="maxSearchResults.txt";
        // A stored "0" is turned into 300. Any other value is parsed as the limit itself.
        if( ReadWrite.read(context,filenameMaxResults).equals("0") ){

            maxSearchResults = 300;
        }
        else{

            maxSearchResults = Integer.parseInt(ReadWrite.read(context,filenameMaxResults));
        }


    }

    /**
     * Runs one query over all contacts, then a second query per contact for its phone rows. The
     * permission is checked against TabHolderHome.activity, so that activity must already exist.
     * Without the permission, or with the setting off, the cache stays empty.
     */
    private static void getContactList(final Context context) {
        if( ContextCompat.checkSelfPermission(TabHolderHome.activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED ) {

            String filenameSmartContacts = "SmartSearchContacts.txt";
            if( ReadWrite.read(context, filenameSmartContacts).equals("1") ){

                ContentResolver cr = context.getContentResolver();
                Cursor cur = cr.query(
                        ContactsContract.Contacts.CONTENT_URI, null, null, null, null
                );
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME
                    ));

                    String phoneNo = "";
                    // The contact id goes in as a bound "?" argument, so only that contact's phone
                    // rows come back.
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null
                    );
                    while (pCur.moveToNext()) {
                        String number = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                        ));
                        // Only the first number the cursor returns is kept. Later numbers are read
                        // but ignored.
                        if (phoneNo.equals("")) {

                            phoneNo = number;
                        }
                    }
                    pCur.close();

                    // Contacts without a number are skipped, so every cached entry has a phone
                    // field to split out. For example, name "Ann", number "123" and id "42" become
                    // "Ann#newParameter;123#newParameter;42".
                    if (!phoneNo.equals("")) {

                        contacts.add(name + "#newParameter;" + phoneNo + "#newParameter;" + id);
                    }
                }
                cur.close();
            }
        }
    }
    /**
     * Gathers, in order, either a permission notice or the matching contacts, then matching apps,
     * then custom searches. This happens only when both the argument and the live search box text
     * are non-empty. The list is then sorted by totalScore, highest first, and the web entry is
     * appended last. Each call returns a new list.
     */
    public static ArrayList<SearchResult> getResults(final Context context, String search) {

        ArrayList<SearchResult> results = new ArrayList<>();

        // searchTerm keeps the user's casing for the web label and browser query; matching uses
        // the lower-cased copy.
        final String searchTerm = search;
        search = search.toLowerCase();

        searchLocal = search;

        results.clear();

        contactListCompare = "*";

        // Both the argument and the current box text must be non-empty. If the box has been
        // cleared, the call yields only the web entry.
        if( !search.isEmpty() && !HomeScreen.searchBox.getText().toString().isEmpty() ) {

            String filenameSmartContacts="SmartSearchContacts.txt";
            if( ReadWrite.read(context,filenameSmartContacts).equals("1") ){

                if( ContextCompat.checkSelfPermission( TabHolderHome.activity, Manifest.permission.READ_CONTACTS )
                        != PackageManager.PERMISSION_GRANTED ){

                    SearchResult searchResult = new SearchResult();
                    searchResult.name = "Contacts permissions not granted!";
                    searchResult.image = context.getResources().getDrawable(R.drawable.forbidden);

                    // This score puts the notice first after sorting, as long as popularity-based
                    // scores stay below it.
                    searchResult.totalScore = 50000000;
                    searchResult.popularity = 50000000;

                    searchResult.onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if( ContextCompat.checkSelfPermission( TabHolderHome.activity, Manifest.permission.READ_CONTACTS )
                                    != PackageManager.PERMISSION_GRANTED ) {

                                // Tapping asks for the permission again. If it was granted in the
                                // meantime, a toast tells the user to ignore this entry instead.
                                ActivityCompat.requestPermissions(TabHolderHome.activity, new String[]{Manifest.permission.READ_CONTACTS}, 23098);
                            }
                            else{

                                Toast.makeText(context, "Please ignore this result. Contact permissions aleready granted!", Toast.LENGTH_LONG).show();
                            }
                        }
                    };

                    results.add(searchResult);
                }
                else {

                    int contactIndex = 0;
                    // Stops at the end of the cache or once results reach maxSearchResults.
                    // Matches are taken in cache order, before scoring. For example, with a limit
                    // of 7 and 10 matching contacts, only the first 7 cached ones are kept, even
                    // if a later one is more popular.
                    while (contacts.size() > contactIndex &&
                            maxSearchResults > results.size()) {

                        final String currentContactName = contacts.get(contactIndex).split("#newParameter;")[0];
                        final String currentContactPhone = contacts.get(contactIndex).split("#newParameter;")[1];
                        final String currentContactID = contacts.get(contactIndex).split("#newParameter;")[2];

                        if (checkTerm(currentContactName)) {

                            SearchResult searchResult = new SearchResult();
                            searchResult.name = currentContactName;
                            // ScoreHandler builds the popularity file name from searchResult.name,
                            // so the name must be set first.
                            ScoreHandler(context, searchResult);

                            Uri photoUri = getPhotoUri(context, currentContactID);
                            Drawable photoDrawable;
                            // Any failure to open or decode the photo falls back to
                            // empty_contact_lowres. That includes getPhotoUri returning null when
                            // the contact has no photo row.
                            try {

                                InputStream photoStream = context.getContentResolver().openInputStream(photoUri);
                                photoDrawable = Drawable.createFromStream(photoStream, photoUri.toString());
                                photoStream.close();
                            } catch (IOException e) {

                                photoDrawable = context.getResources().getDrawable(R.drawable.empty_contact_lowres);
                            } catch (NullPointerException e) {

                                e.printStackTrace();
                                photoDrawable = context.getResources().getDrawable(R.drawable.empty_contact_lowres);
                            }

                            // Drawable.createFromStream returns null when it cannot decode the
                            // stream, so the default image is applied here too.
                            if (photoDrawable == null) {

                                photoDrawable = context.getResources().getDrawable(R.drawable.empty_contact_lowres);
                            }
                            searchResult.image = photoDrawable;

                            if (contacts.get(contactIndex).split("#newParameter;").length > 1) {

                                contactListCompare = contactListCompare + "#" + currentContactPhone + "#";
                            }

                            searchResult.onClickListener = new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // The popularity file is keyed by contact name, and parseInt
                                    // needs it to hold an integer. The count is raised before
                                    // search closes and the contact URI, built from the contacts
                                    // URI plus the id, is opened.
                                    String filePopularity = currentContactName + "Popularity.txt";
                                    int popularity = Integer.parseInt(ReadWrite.read(context, filePopularity));
                                    ReadWrite.write(context, filePopularity, String.valueOf(popularity + 1));

                                    HomeScreen.closeSearch();

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, currentContactID));
                                    context.startActivity(intent);
                                }
                            };

                            results.add(searchResult);
                        }

                        contactIndex++;
                    }
                }
            }

            String filenameSmartApps="SmartSearchApps.txt";
            if( ReadWrite.read(context,filenameSmartApps).equals("1") ){

                // Busy-waits in 100 ms steps on the calling thread until the app list has finished
                // loading, so apps are not matched against a partial list.
                while(AppsListActivity.appsIsLoading){

                    try {

                        Thread.sleep(100);
                    }
                    catch(InterruptedException ex){

                        ex.printStackTrace();
                    }
                }

                // Also stops at maxSearchResults, which counts contact results already added.
                // Contacts can therefore use up the whole limit before any app is checked.
                int appIndex = 0;
                // Stops at maxSearchResults results, like the contact loop; a list of one app is
                // never searched.
                while( AppsListActivity.apps.size() > appIndex &&
                        AppsListActivity.apps.size() > 1 &&
                        maxSearchResults > results.size() ) {

                    String filterApp = AppsListActivity.apps.get(appIndex).label.toString();
                    if ( checkTerm(filterApp) ) {

                        final SearchResult searchResult = new SearchResult();

                        final String packageName = AppsListActivity.apps.get(appIndex).name.toString();
                        final String activityName = AppsListActivity.apps.get(appIndex).activityName.toString();
                        searchResult.name = AppsListActivity.apps.get(appIndex).label.toString();
                        searchResult.image = AppsListActivity.apps.get(appIndex).icon;
                        ScoreHandler(context, searchResult);

                        searchResult.onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // A stored "0" means the app has no lock. Any other value is the
                                // passcode. It is copied into AppPassLock.correctPassword, and the
                                // launch is passed as the callback of the unlock screen.
                                if( !ReadWrite.read(context, "passLock" + packageName + ".txt").equals("0") ) {

                                    AppPassLock.correctPassword = ReadWrite.read(context, "passLock" + packageName + ".txt");

                                    new AppPassLock(context, TabHolderHome.passLockHolder, HomeScreen.searchBackgroundImage.getBackground(), AppPassLock.UNLOCK_APP, new Runnable() {
                                        @Override
                                        public void run() {

                                            AppPassLock.removeLockScreen();

                                            String filePopularity = searchResult.name + "Popularity.txt";
                                            int popularity = Integer.parseInt(ReadWrite.read(context, filePopularity));
                                            ReadWrite.write(context, filePopularity, String.valueOf(popularity + 1));

                                            ComponentName componentToLaunch = new ComponentName(packageName, activityName);

                                            HomeScreen.closeSearch();
                                            // getLaunchIntentForPackage returns null when the
                                            // package is gone or has no launcher entry. Otherwise
                                            // setComponent points the intent at the exact activity
                                            // stored for this result.
                                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                                            if (intent != null) {
                                                intent.setComponent(componentToLaunch);
                                                context.startActivity(intent);
                                            } else {
                                                Toast.makeText(context, "The app has changed, or is not longer installed!", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                                else{

                                    String filePopularity = searchResult.name + "Popularity.txt";
                                    int popularity = Integer.parseInt(ReadWrite.read(context, filePopularity));
                                    ReadWrite.write(context, filePopularity, String.valueOf(popularity + 1));

                                    ComponentName componentToLaunch = new ComponentName(packageName, activityName);

                                    HomeScreen.closeSearch();
                                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                                    if (intent != null) {
                                        intent.setComponent(componentToLaunch);
                                        context.startActivity(intent);
                                    } else {
                                        Toast.makeText(context, "The app has changed, or is not longer installed!", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        };
                        // A long press opens the app info panel in TabHolderHome for this app.
                        // Returning true consumes the event, so no click follows.
                        searchResult.onLongClickListener = new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                TabHolderHome.showAppInfo(searchResult.name, packageName, activityName, searchResult.image);

                                return true;
                            }
                        };

                        results.add(searchResult);
                    }

                    appIndex++;
                }
            }

            // Custom search entries are added after the limited loops, so maxSearchResults does
            // not count them.
            CustomSearches.customSearches(context, results);
        }

        // An empty query leaves only the web entry below.
        if( searchLocal.isEmpty() ){

            results.clear();
        }

        sortPopularity(results);

        final SearchResult searchResult = new SearchResult();
        // An empty query gives a plain "Google" entry that opens the homepage. Otherwise the label
        // quotes the query as typed.
        if( searchTerm.isEmpty() ) {
            searchResult.name = "Google";
        }
        else{

            searchResult.name = "Search the web for '" + searchTerm + "'";
        }
        searchResult.image = context.getResources().getDrawable(R.drawable.google_icon);
        searchResult.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label decides the action. A non-empty query's label always starts with
                // "Search the web for", so it never equals "Google".
                if( searchResult.name.equals("Google") ){

                    WebBrowser.customWebsite = "http://www.google.com";
                }
                else{

                    WebBrowser.browserSearch = searchTerm;
                }
                Intent intent= new Intent( context, WebBrowser.class );
                context.startActivity(intent);
                // overridePendingTransition is called on TabHolderHome.activity, which must
                // already exist.
                TabHolderHome.activity.overridePendingTransition(R.anim.pull_in_bottom, R.anim.push_out_top);

                HomeScreen.closeSearch();
            }
        };
        results.add(searchResult);

        return results;
    }

    private static Uri getPhotoUri(Context context,String contactId) {
        try {
            ContentResolver contentResolver = context.getContentResolver();

            Cursor cursor = contentResolver
                    .query( ContactsContract.Data.CONTENT_URI, null,
                            ContactsContract.Data.CONTACT_ID
                                    + "=" + contactId + " AND "
                                    + ContactsContract.Data.MIMETYPE + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);

            if (cursor == null) {

                return null;
            }
            if (!cursor.moveToFirst()) {

                cursor.close();
                return null;
            }
            cursor.close();
        }catch (Exception e) {e.printStackTrace(); return null;}

        // Long.parseLong sits outside the try block, so a non-numeric id throws from here.
        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Depends on searchLocal, so it is only meaningful after getResults has set it. Without speed
     * search, the name is split on whitespace and matches if any word starts with the query or the
     * query starts with a word. For example, "goo" matches "Google Maps" through "google", and
     * "mapsx" matches it through "maps".
     */
    public static boolean checkTerm(String name){

        if( speedSearch ){
            if( name.toLowerCase().startsWith(searchLocal) ){

                return true;
            }
        }
        else {

            String[] names = name.toLowerCase().split("\\s+");
            for (int i = 0; names.length > i; i++) {

                if (names[i].startsWith(searchLocal)) {

                    return true;
                }
                if (searchLocal.startsWith(names[i])) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sorts by totalScore ascending, then reverses the list to get highest first. Collections.sort
     * is stable, so reversing also flips ties: contacts A and B that both score 0 come out as B,
     * A.
     */
    private static void sortPopularity(ArrayList<SearchResult> list){

        Collections.sort(list, new Comparator<SearchResult>() {
            @Override
            public int compare(SearchResult b1, SearchResult b2)
            {
                return Integer.valueOf(b1.totalScore).compareTo(b2.totalScore);
            }
        });

        Collections.reverse(list);
    }

    /**
     * totalScore starts at the stored popularity. A name that starts with the query gets
     * (popularity + 5) * 5. For example, popularity 3 with a prefix match gives 40, which ranks
     * above a non-prefix match with popularity 39. Prefix matches with popularity 0 score 25.
     */
    private static void ScoreHandler(Context context, SearchResult result){

        String filePopularity = result.name + "Popularity.txt";
        result.popularity = Integer.parseInt(ReadWrite.read(context, filePopularity));
        result.totalScore = result.popularity;

        if ( result.name.toLowerCase().startsWith(searchLocal.toLowerCase())) {

            result.totalScore += 5;
            result.totalScore = result.totalScore * 5;
        }
    }
}
