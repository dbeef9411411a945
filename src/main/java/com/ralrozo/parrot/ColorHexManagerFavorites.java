package com.ralrozo.parrot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Background of the selected favourites folder: a colour kept as hex text in
 * "appsBackground<folder>.txt", or an image kept beside it in "appsBackground<folder>.png".
 */
public class ColorHexManagerFavorites {
    public static String backgroundColorSaveLocation;

    /**
     * Points backgroundColorSaveLocation at the colour file of FavoriteAppsPage's selected folder.
     */
    public static void initiateSaveLocation() {
        backgroundColorSaveLocation = "appsBackground" + FavoriteAppsPage.selectedFolderSaveLocation + ".txt";
    }

    private static String imageSaveLocation() {
        return "appsBackground" + FavoriteAppsPage.selectedFolderSaveLocation + ".png";
    }

    /**
     * Stores the selected folder's background image; null deletes it.
     */
    public static void saveToInternalStorage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            // Writing "0" deletes the file.
            ReadWrite.write(context, imageSaveLocation(), "0");
        } else {
            ReadWrite.bitmapToInternalStorage(context, bitmap, imageSaveLocation());
        }
    }

    /**
     * The colour of a stored hex value, or -200 when the value names no colour.
     */
    public static int getColor(String hex) {
        try {
            return ColorHexManager.getColor(hex);
        } catch (IllegalArgumentException e) {
            return -200;
        }
    }

    /**
     * The selected folder's stored image, or the theme's favourite apps background when none is
     * stored.
     */
    public static BitmapDrawable getBackground(Context context) {
        Bitmap bitmap = ReadWrite.internalStorageToBitmap(context, imageSaveLocation());
        if (bitmap == null) {
            return CurrentTheme.favoriteBackgroundApps;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
