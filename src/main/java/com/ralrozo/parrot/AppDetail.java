package com.ralrozo.parrot;

import android.graphics.drawable.Drawable;

/**
 * Holds one launchable activity: name is its package, activityName its activity class name,
 * label the shown text.
 */
public class AppDetail {
        public CharSequence name;
        public CharSequence activityName;
        public CharSequence label;
        public Drawable icon;
}
