/*
 * A fragment that shows the fragment_headers layout. onCreateView inflates it unattached, stores
 * it in rootView and runs the createOn-then-findViews setup before returning it. No views are
 * bound, so the layout appears as inflated.
 */
package com.ralrozo.parrot.Themes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrozo.parrot.R;

public class FragmentHeaders extends Fragment {
    View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
       rootView = inflater.inflate(R.layout.fragment_headers,container,false);
       createOn();
       return rootView;
    }
    private void createOn(){

        findViews();
    }
    private void findViews(){

    }
}
