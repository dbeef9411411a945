/*
 * Starts whichever Intent the clicked view carries as its tag, using the construction context; any
 * other tag makes the cast throw.
 */
package com.ralrozo.parrot;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class ShortcutClickListener implements View.OnClickListener {
    Context mContext;

    public ShortcutClickListener(Context context){
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = (Intent) v.getTag();
        mContext.startActivity(intent);
    }
}
