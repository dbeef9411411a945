/*
 * Gathers static helpers the app's screens share: text files in private and external storage,
 * where writing "0" deletes a file and failed reads return "0"; loading, saving, converting,
 * blurring and downloading bitmaps; a swipe-driven navigation drawer; cached screen size; named
 * elapsed-time logging; and permission and installed-package checks. The drawer's state lives in
 * the static navigationVisible and isMovingNavigation flags, which the touch listener from
 * setupNavigationDrawer reads and openNavigation and closeNavigation change. Screen size is cached
 * on the first call to either getter, so both dimensions come from that one reading.
 */
package com.ralrozo.parrot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.SyncFailedException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ReadWrite {
    /**
     * Cached display size in pixels; 0 means not yet measured, and whichever getter runs first
     * fills both fields together.
     */
    static int screenWidth = 0, screenHeight = 0;

    /**
     * True from the moment openNavigation starts the slide until closeNavigation runs; the touch
     * listener reads it to choose between opening and closing branches.
     */
    public static Boolean navigationVisible = false;
    /**
     * Set on ACTION_DOWN when the touch starts in the left edge strip or the drawer is open, and
     * cleared on every ACTION_UP; ACTION_MOVE only drags the drawer while it is true.
     */
    static Boolean isMovingNavigation = false;

    /**
     * Start stamps from startTimeTrack; nothing in this class removes entries, so starting the
     * same name twice keeps both.
     */
    static ArrayList<timeTrackerElement> timeElements = new ArrayList<timeTrackerElement>();

    //General functions
    //Internal storage
    public static String read(Context context, String file) {
        //declare the text that will be read in the end
        String fileText = null;

        // On any open or read failure the method returns the string "0", the same value write
        // treats as a request to delete the file.
        //read textfile; the streams are closed however the try ends
        try (FileInputStream fileInputStream = context.openFileInput(file);
             InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {

            //declare a StringBuilder
            StringBuilder stringBuilder = new StringBuilder();
            // Lines are joined with no separator, so a file holding "12" and "34" on two lines
            // reads back as "1234".
            String lineReadInFile = null;

            //append line and line to stringBuilder while we are able to read lines
            while ((lineReadInFile = bufferedReader.readLine()) != null) {
                stringBuilder.append(lineReadInFile);
            }
            fileText = stringBuilder.toString();

            //Log for when developer finds a bug in the future and goes through logCat
            Log.e("Read: ", "#Filename: " + file + " #textRead: " + fileText + "#PLEASEIGNORE;");

            return stringBuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "0";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "0";
        } catch (IOException e) {
            e.printStackTrace();
            return "0";
        }
    }

    public static void write(Context context, String file, String textToWrite) {
        // The string "0" is a sentinel: the file is deleted instead of written, so a later read
        // fails and returns "0" again. A null textToWrite throws a NullPointerException here,
        // outside the try.
        if(!textToWrite.equals("0")) {
            try {
                //open a FileOutputStream
                FileOutputStream fileOutputStream = context.openFileOutput(file, context.MODE_PRIVATE);

                //write the text to the fileOutputStream
                fileOutputStream.write(textToWrite.getBytes());

                //close the file
                fileOutputStream.close();

                //Log for when developer finds a bug in the future and goes through logCat
                Log.e("Written: ", "#Filename: " + file + " #textToWrite: " + textToWrite);
            } catch (Exception e) {
                // Any failure while opening, writing or closing is only printed; the caller gets
                // no signal.
                e.printStackTrace();
            }
        } else {
            //try to delete file if textToWrite equals 0
            File dir = context.getFilesDir();
            File fileToDelete = new File(dir, file);
            // delete returns false when the file is already missing, so a failure log can simply
            // mean there was nothing to remove.
            boolean deleted = fileToDelete.delete();
            if(deleted) {
                Log.e("Deleted file", "Deleted file: " + file);
            } else {
                Log.e("Deleted file", "Failed to deleted file: " + file);
            }
        }
    }

    public static void writeExternalStorage(String filename, String bodyText) {
        // Files go into a fixed Zostio/MyThemes folder under the external storage root, and the
        // filename is taken relative to it.
        File path = new File(Environment.getExternalStorageDirectory(), "Zostio/MyThemes");
        File file = new File(Environment.getExternalStorageDirectory(), "Zostio/MyThemes/" + filename);

        // mkdirs also returns false when the folder already exists, so this log does not by itself
        // mean the save will fail.
        boolean mkdirsSuccess = path.mkdirs();
        if (!mkdirsSuccess) {
            Log.e("Error", "Error creating directories" + filename);
        }

        // Both streams are closed by the try, after the body has run; flush must come before sync,
        // because sync only commits bytes already handed from the writer to f.
        try (FileOutputStream f = new FileOutputStream(file);
             OutputStreamWriter pw = new OutputStreamWriter(f)) {
            pw.write(bodyText);
            pw.flush();
            f.getFD().sync();

            Log.e("File Saved", "Saved file " + filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("Error saving", "Error saving file " + filename);
        } catch (SyncFailedException e) {
            e.printStackTrace();
            Log.e("Error saving", "Error saving file " + filename);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Error saving", "Error saving file " + filename);
        }
    }

    /**
     * Reads a theme file as one string with line breaks removed, returning "0" when the file is
     * missing, unreadable or empty, the same sentinel read uses.
     */
    public static String readExternalStorage(String folder, String filename) {
        boolean mkdirsSuccess = new File(Environment.getExternalStorageDirectory(), "Zostio/MyThemes/" + folder).mkdirs();
        if (!mkdirsSuccess) {
            log("Failed to create Zostio directory");
        }

        String line;
        // folder and filename are joined with no separator, so a folder must end in "/" to name a
        // subdirectory, as in "dark/" plus "colors.txt".
        File file = new File(Environment.getExternalStorageDirectory(), "Zostio/MyThemes/" + folder + filename);

        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {

            while ((line = br.readLine()) != null) {
                text.append(line);
            }
        }
        catch (IOException e){
            e.printStackTrace();
        }

        // An existing but empty file also yields "0", so callers cannot tell empty from missing.
        if (text == null || String.valueOf(text).equals("")) {
            return "0";
        }
        return String.valueOf(text);
    }

    public static boolean fileExist(Context context, String file) {
        // getFileStreamPath resolves the name in the same private files directory that read and
        // write use.
        return context.getFileStreamPath(file).exists();
    }

    //function to convert dp to pixels
    public static int dpToPx(Context context, int dp) {
        // Example: 10 dp at density 2.625 is 26.25, which rounds to 26 px.
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    public static boolean proVersionInstalled(Context _context) {
        // Pro status depends only on whether the separate pro package is installed on the device.
        if(isPackageInstalled(_context, "com.ralrozo.parrotlauncherpro")) {
            return true;
        }
        return false;
    }

    //function to show proVersionAd
    public static void showProVersionAd(Context context) {
        // Starting an activity this way expects an Activity context, because no
        // FLAG_ACTIVITY_NEW_TASK is added.
        Intent intent = new Intent(context, UpgradeToPro.class);
        context.startActivity(intent);
    }

    /**
     * Wires edge-swipe handling: touches on activityLayout drag the drawer horizontally, and each
     * release hands it to openNavigation or closeNavigation to slide fully in or out.
     */
    public static void setupNavigationDrawer(final Activity _activity, final RelativeLayout activityLayout,
                                             final RelativeLayout navigationDrawer) {
        //get the screen size
        DisplayMetrics metrics = new DisplayMetrics();
        // Raw pixel metrics are used because the listener compares them with getRawX; width / 7 is
        // integer division, so a 1080 px wide screen gets a 154 px edge strip.
        _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels;
        final int width = metrics.widthPixels;

        //start position of the touch; -2000000000 means no touch yet
        final float[] startPos = {(float) -2000000000};
        // The drawer starts parked far off-screen to the left, so it stays hidden before its width
        // is known.
        navigationDrawer.setX(startPos[0]);

        activityLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (event.getRawX() < (width / 7) || navigationVisible) {
                            isMovingNavigation = true;
                        }
                        startPos[0] = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Released while open with more than half the drawer dragged off-screen:
                        // for a 600 px drawer, x = -350 is below -300, so it closes.
                        if (navigationVisible && isMovingNavigation && navigationDrawer.getX() <
                                (0 - (navigationDrawer.getWidth() / 2))) {
                            closeNavigation(navigationDrawer);
                        } else if (isMovingNavigation && navigationDrawer.getX() >
                                (0 - (navigationDrawer.getWidth() + navigationDrawer.getWidth())) && !navigationVisible) {
                            // While closed, only a release that ended more than 20 px to the right
                            // of the touch-down opens it, e.g. down at 50 and up at 75; shorter
                            // swipes leave it where the drag put it.
                            float distance = event.getRawX() - startPos[0];
                            if (distance > 20) {
                                openNavigation(navigationDrawer);
                            }
                        } else if (navigationVisible && (event.getRawX() - startPos[0]) < 30 &&
                                (event.getRawX() - startPos[0]) > (-1 * 30)) {
                            // While open, a release within 30 px of the touch-down either way
                            // counts as a tap and closes the drawer.
                            closeNavigation(navigationDrawer);
                        } else if (navigationVisible) {
                            // With the branches above, every release while the drawer is open
                            // closes it.
                            closeNavigation(navigationDrawer);
                        }
                        // Cleared so the next gesture must qualify again on its own ACTION_DOWN.
                        isMovingNavigation = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves with no recorded touch-down, or from a gesture that did not start
                        // in the edge strip while closed, are ignored.
                        if (startPos[0] == (float) -2000000000 || !isMovingNavigation) {
                            break;
                        }
                        // Signed horizontal offset since touch-down, positive to the right: down
                        // at 100 and now at 40 gives -60.
                        int distance = (int) (0 - (startPos[0] - event.getRawX()));
                        if (navigationVisible) {
                            // While open the drawer follows the finger from its resting x = 0, and
                            // the guard only applies offsets that keep it at or left of 0.
                            if ((navigationDrawer.getX() + distance) <= 0) {
                                navigationDrawer.setTranslationX(distance);
                            }
                        } else {
                            // While closed the translation starts at minus the drawer width, so a
                            // 200 px drag on a 600 px drawer sets -400, showing 200 px of it.
                            if ((navigationDrawer.getX()) + (distance - (navigationDrawer.getWidth())) <= 0) {
                                navigationDrawer.setTranslationX(distance - navigationDrawer.getWidth());
                            }
                        }

                        break;
                }
                // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this listener
                // for the rest of the gesture.
                return true;
            }
        });
        navigationDrawer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drawer consumes its own touches, so presses on it are not passed back to
                // activityLayout's listener.
                return true;
            }
        });
    }

    public static void openNavigation(RelativeLayout navigationDrawer) {
        // The flag changes before the 300 ms slide, so touches during the animation already see
        // the drawer as open.
        navigationVisible = true;
        navigationDrawer.animate().x(0).setDuration(300);
    }

    public static void closeNavigation(RelativeLayout navigationDrawer) {
        navigationVisible = false;
        // Targets x = -width, e.g. -600 for a 600 px drawer, which puts its right edge at the
        // screen's left edge.
        navigationDrawer.animate().x(0 - navigationDrawer.getWidth()).setDuration(300);
    }

    /**
     * Saves the bitmap as PNG in private storage under fileName; the quality value 100 has no
     * effect for the lossless PNG format. Returns true once the stream opened and compress ran,
     * false on an IOException.
     */
    public static boolean bitmapToInternalStorage(Context mContext, Bitmap bitmapImage, String fileName) {
        File directory = mContext.getFilesDir();

        //delete existing image
        File fileToDelete = new File(directory, "picName");
        boolean deleted = fileToDelete.delete();

        // MODE_PRIVATE replaces an older image with the same fileName.
        try (FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return true;
        } catch (IOException e) {
            Log.d("ContentValues", "file not found");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when the file is missing, and decodeStream also returns null for data it cannot
     * decode; finally closes the stream even after the early return.
     */
    public static Bitmap internalStorageToBitmap(Context mContext, String fileName) {
        Bitmap b = null;
        FileInputStream fis = null;
        try {
            fis = mContext.openFileInput(fileName);
            b = BitmapFactory.decodeStream(fis);
            return b;
        } catch (FileNotFoundException e) {
            Log.d("ContentValues", "file not found");
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * directory is a path relative to the external storage root, e.g. a file inside the
     * Zostio/MyThemes folder that writeExternalStorage fills.
     */
    public static Bitmap externalStorageToBitmap(Context mContext, String directory) {
        Bitmap b = null;
        FileInputStream fis = null;
        try {
            File targetLocation = new File(Environment.getExternalStorageDirectory(), directory);
            fis = new FileInputStream(targetLocation);
            b = BitmapFactory.decodeStream(fis);
            return b;
        } catch (FileNotFoundException e) {
            Log.d("ContentValues", "file not found");
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //class to store time elements
    public static class timeTrackerElement {
        /**
         * Name used by printTime to find the entry.
         */
        String name;
        /**
         * Wall-clock start in milliseconds since the epoch.
         */
        long timeInMillis;

        public timeTrackerElement(String p_name) {
            name = p_name;
        }
    }

    //function to start time tracking
    public static void startTimeTrack(String name) {
        timeTrackerElement e = new timeTrackerElement(name);
        e.timeInMillis = System.currentTimeMillis();
        timeElements.add(e);
    }

    //function to print time
    public static void printTime(String name) {
        // Every entry with a matching name is logged, each measured from its own start; an unknown
        // name logs nothing.
        for (int i = 0; i < timeElements.size(); i++) {
            if (timeElements.get(i).name.equals(name)) {
                Log.e("Timetracker", name + " took: " +
                        (System.currentTimeMillis() - timeElements.get(i).timeInMillis) + " milliseconds!");
            }
        }
    }

    @NonNull
    public static Bitmap getBitmapFromDrawable(@NonNull Drawable drawable) {
        // The drawable must report a positive intrinsic size, since createBitmap rejects widths or
        // heights of 0 or less, such as the -1 some drawables return.
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        // The drawable is stretched to fill the whole new bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    public static BitmapDrawable getBitmapDrawFromBitmap(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Blurring runs on a copy shrunk to 40%, e.g. 1080x1920 becomes 432x768, which is cheaper and
     * widens the blur: 7.5 px on the small copy covers about 18.75 px of the original.
     * ScriptIntrinsicBlur accepts radii above 0 up to 25.
     */
    private static final float BITMAP_SCALE = 0.4f;
    private static final float BLUR_RADIUS = 7.5f;
    public static BitmapDrawable fastBlur(Context mContext, Bitmap originalBitmap) {
        int width = Math.round(originalBitmap.getWidth() * BITMAP_SCALE);
        int height = Math.round(originalBitmap.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);
        // The output bitmap has the same size and config as the input, which the blur needs
        // because both allocations must match.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        //Init Renderscript
        RenderScript rs = RenderScript.create(mContext);
        //Create an Intrinsic Blur Renderscript
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        //Create the in/out Allocations
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        //Setup Renderscript
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        // The blur writes only into the allocation's memory; copyTo below moves the result into
        // outputBitmap.
        theIntrinsic.forEach(tmpOut);

        //Copy Allocation tmpOut to the actual bitmap
        tmpOut.copyTo(outputBitmap);
        //Release the allocations, the script and the Renderscript context
        tmpIn.destroy();
        // Each allocation, the script and the RenderScript context are released per call, so every
        // blur pays for a fresh context.
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return new BitmapDrawable(mContext.getResources(), outputBitmap);
    }

    /**
     * Downloads and decodes an image synchronously; Android throws NetworkOnMainThreadException
     * for this on the main thread, which the catch swallows, leaving the fallback icon.
     */
    public static BitmapDrawable urlToBitmap(Context mContext, String url) {
        Bitmap mIcon_val = null;
        try {
            InputStream in = new java.net.URL(url).openStream();
            mIcon_val = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.d("ContentValues", "Exception 1, Something went wrong!");
            e.printStackTrace();
        }

        if(mIcon_val == null) {
            // When download or decoding fails, R.drawable.forbidden is shown instead, so callers
            // always get a non-null drawable.
            mIcon_val = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.forbidden);
        }

        return new BitmapDrawable(mContext.getResources(), mIcon_val);
    }

    //this is used to get the screen measurements
    public static int getScreenWidth(Activity _activity) {
        // Later calls return this first reading even if the display changes, for example after
        // rotation.
        if(ReadWrite.screenWidth == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ReadWrite.screenHeight = metrics.heightPixels;
            ReadWrite.screenWidth = metrics.widthPixels;
            return ReadWrite.screenWidth;
        }
        return ReadWrite.screenWidth;
    }

    public static int getScreenHeight(Activity _activity) {
        if(ReadWrite.screenHeight == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ReadWrite.screenHeight = metrics.heightPixels;
            ReadWrite.screenWidth = metrics.widthPixels;
            return ReadWrite.screenHeight;
        }
        return ReadWrite.screenHeight;
    }

    //function to check a permission
    public static boolean hasPermissions(Context context, String permission) {
        // A null context or permission counts as granted and returns true.
        if (context != null && permission != null) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //global logger feature
    public static void log(String text) {
        // Empty text logs a fixed message instead; a null text throws a NullPointerException.
        if(!text.isEmpty()) {
            Log.e("Superlogger",text);
        } else {
            Log.e("Superlogger","Error, Empty text");
        }
    }

    //function to check for app installed on device
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which is read as
            // not installed.
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

}
