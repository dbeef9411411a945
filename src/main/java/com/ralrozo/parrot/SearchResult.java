/*
 * Holds one search hit: label, icon, click and long-click actions, and two scores starting at 0.
 */
package com.ralrozo.parrot;

import android.graphics.drawable.Drawable;
import android.view.View;

public class SearchResult {
    String name;
    Drawable image;
    View.OnClickListener onClickListener;
    View.OnLongClickListener onLongClickListener;
    int popularity = 0;
    int totalScore = 0;
}
