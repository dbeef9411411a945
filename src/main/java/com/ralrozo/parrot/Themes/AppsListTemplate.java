/*
 * A fragment whose whole view is the activity_apps_list layout. onCreateView inflates it without
 * attaching it to the container, because the fragment manager adds the returned view itself, and
 * keeps it in rootView.
 */
package com.ralrozo.parrot.Themes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrozo.parrot.R;

public class AppsListTemplate extends Fragment {
     View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_apps_list,container,false);
        return rootView;
    }
}
