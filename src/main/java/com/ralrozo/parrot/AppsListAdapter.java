/*
 * Binds a list of AppDetail entries to RecyclerView rows, using the list or grid item layout
 * chosen by AppsListActivity.appsListLayout. Tapping a row launches that app's activity, first
 * showing an AppPassLock in unlock mode when the app's stored passcode file holds anything other
 * than "0". A long press opens the app info panel through TabHolderHome.
 */
package com.ralrozo.parrot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AppsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<AppDetail> items;
    Context context;

    public class Item extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView icon;

        public Item(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_app_label);
            icon = itemView.findViewById(R.id.item_app_icon);
        }
    }

    /**
     * Keeps the reference to the caller's list rather than a copy, so positions refer to that list
     * as it is when a row is bound or clicked.
     */
    public AppsListAdapter(Context context, ArrayList<AppDetail> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view;
        // Any layout value other than LIST_LAYOUT gives the grid item.
        if (AppsListActivity.appsListLayout == AppsListActivity.LIST_LAYOUT) {
            view = layoutInflater.inflate(R.layout.apps_list_list_item, parent, false);
        } else {
            view = layoutInflater.inflate(R.layout.apps_list_grid_item, parent, false);
        }
        return new Item(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            ((Item) holder).textView.setText(items.get(position).label);
            // A theme text color of 0 counts as unset, and the text falls back to white. Binding
            // errors are printed, leaving the row partly filled.
            if (CurrentTheme.applistTextColor != 0) {
                ((Item) holder).textView.setTextColor(CurrentTheme.applistTextColor);
            } else {
                ((Item) holder).textView.setTextColor(context.getResources().getColor(android.R.color.white));
            }
            ((Item) holder).icon.setImageDrawable(items.get(position).icon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch intent targets the package's default entry, so setComponent points it
                // at this row's own activity. A null intent shows a warning toast instead.
                final ComponentName cp = new ComponentName(items.get(position).name.toString(), items.get(position).activityName.toString());
                final Intent i = context.getPackageManager().getLaunchIntentForPackage(items.get(position).name.toString());
                // The stored code is loaded into AppPassLock.correctPassword before the pad is
                // built, because checkCode compares the typed digits against it.
                if (!ReadWrite.read(context, "passLock" + items.get(position).name.toString() + ".txt").equals("0")) {
                    AppPassLock.correctPassword = ReadWrite.read(context, "passLock" + items.get(position).name.toString() + ".txt");
                    new AppPassLock(context, TabHolderHome.passLockHolder, null, AppPassLock.UNLOCK_APP, new Runnable() {
                        @Override
                        public void run() {
                            // Removes the pad and resets its codes before launching, so the pad
                            // isn't left over the launcher when the user returns.
                            AppPassLock.removeLockScreen();
                            if (i != null) {
                                i.setComponent(cp);
                                TabHolderHome.activity.startActivity(i);
                                TabHolderHome.activity.overridePendingTransition(R.anim.pull_in_bottom_apps, R.anim.fade_out);
                            } else {
                                Toast.makeText(context, "WARNING: Error getting app!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    if (i != null) {
                        i.setComponent(cp);
                        TabHolderHome.activity.startActivity(i);
                        TabHolderHome.activity.overridePendingTransition(R.anim.pull_in_bottom_apps, R.anim.fade_out);
                    } else {
                        Toast.makeText(context, "WARNING: Error getting app!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Uses the position captured at bind time to pass this row's label, package,
                // activity and icon to the app info panel.
                TabHolderHome.showAppInfo(items.get(position).label.toString(), items.get(position).name.toString(), items.get(position).activityName.toString(), items.get(position).icon);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
