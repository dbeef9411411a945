/*
 * A fragment that shows the favorite_apps_page layout. onCreateView inflates it unattached, keeps
 * it in rootView and runs createOn, which calls findViews, before returning it. findViews binds no
 * views, so the layout is shown as inflated.
 */
package com.ralrozo.parrot.Themes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrozo.parrot.R;

public class FavoriteAppsPageTemplate extends Fragment {
    View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       rootView = inflater.inflate(R.layout.favorite_apps_page,container,false);
       createOn();
       return rootView;
    }
    private void createOn(){

        findViews();
    }
    private void findViews(){

    }
}
