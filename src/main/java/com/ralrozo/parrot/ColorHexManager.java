package com.ralrozo.parrot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Colour helpers: hex strings to colour ints and back, and dark/light tests for colours and
 * images, used to pick readable text colours.
 */
public class ColorHexManager {

    /**
     * Parses "#rrggbb" or "#aarrggbb"; a string that names no colour throws
     * IllegalArgumentException.
     */
    public static int getColor(String hex) {
        return Color.parseColor(hex);
    }

    /**
     * Gives "#rrggbb" in lower case; the alpha is dropped, so getColor(getHex(c)) is c made opaque.
     */
    public static String getHex(int color) {
        return String.format("#%06x", 0xFFFFFF & color);
    }

    /**
     * Dark means a perceived luminance under one half, for example "#808080" is light and
     * "#7f7f7f" dark.
     */
    public static boolean isColorDark(String hex) {
        int color = getColor(hex);
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    /**
     * The average colour of the image, taken from at most 20 x 20 evenly spaced pixels.
     */
    public static int getDominantColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int stepX = Math.max(1, width / 20);
        int stepY = Math.max(1, height / 20);
        long red = 0, green = 0, blue = 0, count = 0;
        for (int x = 0; x < width; x += stepX) {
            for (int y = 0; y < height; y += stepY) {
                int pixel = bitmap.getPixel(x, y);
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                count++;
            }
        }
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    public static boolean isImageDark(Bitmap bitmap) {
        return isColorDark(getHex(getDominantColor(bitmap)));
    }

    /**
     * The overlay laid between a background and text of textColor: translucent black behind light
     * text, translucent white behind dark text.
     */
    public static int getBlackOrWhiteColor(Context context, int textColor) {
        int overlay;
        if (isColorDark(getHex(textColor))) {
            overlay = context.getResources().getColor(R.color.white);
        } else {
            overlay = context.getResources().getColor(R.color.black);
        }
        // Alpha 77 of 255 is about 30 percent.
        return Color.argb(77, Color.red(overlay), Color.green(overlay), Color.blue(overlay));
    }
}
