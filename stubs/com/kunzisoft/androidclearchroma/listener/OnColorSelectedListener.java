// Stand-in for AndroidClearChroma's OnColorSelectedListener (com.kunzisoft:androidclearchroma).
package com.kunzisoft.androidclearchroma.listener;

public interface OnColorSelectedListener {
    void onPositiveButtonClick(int color);

    void onNegativeButtonClick(int color);
}
