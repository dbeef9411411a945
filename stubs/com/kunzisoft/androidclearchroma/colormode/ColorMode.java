// Stand-in for AndroidClearChroma's ColorMode (com.kunzisoft:androidclearchroma), which no public
// registry serves: only the mode the project uses, alpha, red, green and blue channels.
package com.kunzisoft.androidclearchroma.colormode;

public enum ColorMode {
    ARGB
}
