/*
 * Builds a navigation drawer's rows into a given LinearLayout and keeps them in a static list so
 * that they can be cleared later. createDrawer stores the layout before calling createItem, which
 * adds each row to it. Of the four rows, only the first two react to taps, calling
 * Themes.openFragment with indices 0 and 1. The first row is then opened at index 0.
 */
package com.ralrozo.parrot.Themes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrozo.parrot.R;

import java.util.ArrayList;

public class NavigationDrawerItems {
    /**
     * Static; createDrawer empties it first, so it holds the items of the drawer made last.
     */
    static ArrayList<View> viewArrayList = new ArrayList<View>();
    private static LinearLayout navDrawer;
    public static void createDrawer(Context ctx, LinearLayout nav){
        navDrawer = nav;
        // Only the list is emptied, not the layout, so a second call on the same layout appends
        // four more rows to it.
        viewArrayList.clear();
        createItem(ctx, "Themes", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Themes.openFragment(view,0);
            }
        });
        createItem(ctx, "Headers", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Themes.openFragment(view,1);
            }
        });

        createItem(ctx,"Folder backgrounds",null);
        createItem(ctx, "Icon packs", null);
        //Open the first fragment by default
        Themes.openFragment(viewArrayList.get(0),0);

    }
    static void createItem(Context ctx,String name, View.OnClickListener ocl){
        View item = LayoutInflater.from(ctx).inflate(R.layout.nav_item,null);
        TextView text = item.findViewById(R.id.navName);
        text.setText(name);
        if(ocl != null) {
            item.setOnClickListener(ocl);
        }
        viewArrayList.add(item);
        navDrawer.addView(item);
    }
    public static void unmarkAll(){
        for(int a=0;a<viewArrayList.size();a++){
            viewArrayList.get(a).setBackground(null);
        }
    }
    /**
     * unmarkAll clears every listed row's background, while this sets one row to holo_blue_dark.
     */
    static void markCurrent(Context ctx,View view){
        view.setBackgroundColor(ctx.getResources().getColor(android.R.color.holo_blue_dark));
    }
}
