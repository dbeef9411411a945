/*
 * Holds one theme list entry: its name and screenshot text through getters and setters, plus a
 * bitmap and a downloading flag that starts true, both of which other classes in the package read
 * and write directly.
 */
package com.ralrozo.parrot.Themes;

import android.graphics.drawable.BitmapDrawable;

public class ThemesGetterSetter {
    private String ThemeName;
    private String ThemeScreenshot;
    BitmapDrawable bitmap;
    Boolean downloading = true;

    public ThemesGetterSetter() {
    }

    public ThemesGetterSetter(String ThemeName, String ThemeScreenshot) {
        this.ThemeName = ThemeName;
        this.ThemeScreenshot = ThemeScreenshot;
    }

    public String getThemeName() {
        return ThemeName;
    }

    public void setThemeName(String ThemeName) {
        this.ThemeName = ThemeName;
    }

    public void setThemeScreenshot(String ThemeScreenshot) { this.ThemeScreenshot = ThemeScreenshot; }

    public String getThemeScreenshot() {
        return ThemeScreenshot;
    }
}
