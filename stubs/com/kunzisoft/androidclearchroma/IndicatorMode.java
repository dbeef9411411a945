// Stand-in for AndroidClearChroma's IndicatorMode (com.kunzisoft:androidclearchroma), which no
// public registry serves: only the mode the project uses, the colour shown as hex.
package com.kunzisoft.androidclearchroma;

public enum IndicatorMode {
    HEX
}
