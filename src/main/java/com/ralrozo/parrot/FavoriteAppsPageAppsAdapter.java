package com.ralrozo.parrot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter for the app grid of one favorites folder; packageName and activityName are parallel
 * arrays indexed by position, so both must have the same length and order.
 */
public class FavoriteAppsPageAppsAdapter extends BaseAdapter {
	private String[] activityName;
	private String[] packageName;
	private Context context;
	private LayoutInflater inflater;
	public FavoriteAppsPageAppsAdapter(Context c, String[] packageNames, String[] activityNames) {
		context = c;
		packageName = packageNames;
		activityName = activityNames;
	}
	public int getCount() {
		return packageName.length;
	}

	public Object getItem(int position) {
		return packageName[position];
	}	

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Get an instance of the layout inflater
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.favorite_apps_page_app, null);
		}
		// A recycled view may have been the add tile, so its visibility and tag are reset first.
		convertView.setVisibility(View.VISIBLE);
		convertView.setTag(null);

		final ImageView icon = convertView.findViewById(R.id.appImage);
		final TextView name = convertView.findViewById(R.id.appName);

		Drawable iconDrawable = context.getResources().getDrawable(R.drawable.whats_my_id_button);
		String appLabel = "";

		// The sentinel entry "newAppButton" is not a package; it renders as the "Add app" tile and
		// is skipped by both click handlers while editLock is true.
		if(packageName[position].equals("newAppButton")){
			iconDrawable = context.getResources().getDrawable(R.drawable.remove_folder);
			convertView.setTag(packageName[position].toString());
			// While editLock is true and the folder list has at least one child, the add tile is
			// hidden with GONE.
			if(FavoriteAppsPage.editLock == true && FavoriteAppsPage.folderListView.getChildCount() >= 1){
				convertView.setVisibility(View.GONE);
			}
			name.setText("Add app");
		} else {
			final PackageManager pm = context.getPackageManager();
			//Grab the app icon. First check if the icon is already saved in storage. If not, uses package manager to retrieve the icon and save it to storage
			if(ReadWrite.fileExist(context, "appIcon" + packageName[position])){
				iconDrawable = new BitmapDrawable(context.getResources(), ReadWrite.internalStorageToBitmap(context, "appIcon" + packageName[position]));
			}
			else {
				ComponentName componentName = new ComponentName(packageName[position], this.activityName[position]);
				try {
					// If the activity is not found, iconDrawable keeps the default button
					// drawable, which is then cached as this app's icon.
					iconDrawable = pm.getActivityIcon(componentName);
				} catch (PackageManager.NameNotFoundException e1)
				{
					e1.printStackTrace();
				}
				if(iconDrawable != null)
				{
					Bitmap iconBitmap = ReadWrite.getBitmapFromDrawable(iconDrawable);
					ReadWrite.bitmapToInternalStorage(context, iconBitmap, "appIcon" + packageName[position]);
				}
			}
			//Grab the app label. 
			try {
				// The label lookup uses the same package and activity pair as the icon; on failure
				// the label stays empty, and the long-press info gets an empty label too.
				ApplicationInfo ai = pm.getActivityInfo(new ComponentName(packageName[position], this.activityName[position]), 0).applicationInfo;
				appLabel = pm.getApplicationLabel(ai).toString();
				name.setText(appLabel);
			} catch (PackageManager.NameNotFoundException e) {
				name.setText("");
				e.printStackTrace();
			}
		}

		name.setTextColor(CurrentTheme.favoriteAppsTextColor);
		// Copies for the anonymous listeners, which can only capture effectively final locals.
		final String finalAppLabel = appLabel;
		final Drawable finalIconDrawable = iconDrawable;
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// screenClickable works as a one-shot guard against double taps; it is cleared
				// here and only set back to true on the passlock path, so other paths rely on
				// other code to restore it.
				if (FavoriteAppsPage.screenClickable == true) {
					FavoriteAppsPage.screenClickable = false;

					if (FavoriteAppsPage.editLock == true) {
						//If add app button is clicked, simply do nothing.
						if(packageName[position].equals("newAppButton")){

						} else {
							final ComponentName cp = new ComponentName(packageName[position], FavoriteAppsPageAppsAdapter.this.activityName[position]);
							final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName[position]);
							//Check if this app has a passlock. If it does, ask for the password before launching it.
							if(ReadWrite.read(context, "passLock" + packageName[position] + ".txt").equals("0")){
								if (intent != null) {
									// The launch intent is redirected to the stored activity, so a
									// folder entry opens that exact activity instead of the
									// package's default launcher activity.
									intent.setComponent(cp);
									context.startActivity(intent);
									TabHolderHome.activity.overridePendingTransition(R.anim.pull_in_bottom_apps, R.anim.fade_out);
								}
							} else {
								AppPassLock.correctPassword = ReadWrite.read(context, "passLock" + packageName[position] + ".txt");

								// The drawing cache is enabled only long enough to grab a frame
								// for the blurred background behind the lock screen.
								TabHolderHome.mViewPager.setDrawingCacheEnabled(true);
								BitmapDrawable blurredBG = ReadWrite.fastBlur(context,  TabHolderHome.mViewPager.getDrawingCache());
								TabHolderHome.mViewPager.setDrawingCacheEnabled(false);
								new AppPassLock(context, TabHolderHome.passLockHolder, blurredBG, AppPassLock.UNLOCK_APP, new Runnable(){

									public void run(){
										AppPassLock.removeLockScreen();
										if (intent != null) {
											intent.setComponent(cp);
											context.startActivity(intent);
											TabHolderHome.activity.overridePendingTransition(R.anim.pull_in_bottom_apps, R.anim.fade_out);
										}
									}
								});
								// The lock screen is only shown at this point, so taps are
								// re-enabled immediately; the Runnable launches the app after a
								// correct password.
								FavoriteAppsPage.screenClickable = true;
							}

						}
					}//Edit lock
					else {
						// Outside edit lock, tapping any tile, including the add tile, opens
						// FavoriteAppsList to replace the app at this position.
						FavoriteAppsPage.doNotLock = true;
						TabHolderHome.doNotSwipeBack = true;
						FavoriteAppsList.editingFolder = FavoriteAppsPage.selectedFolderSaveLocation;
						FavoriteAppsList.editingApp = position;
						Intent startPage = new Intent(context, FavoriteAppsList.class);
						context.startActivity(startPage);

					}

				}
			}

		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if(packageName[position].equals("newAppButton")) {

				} else {
					TabHolderHome.showAppInfo(finalAppLabel, packageName[position], FavoriteAppsPageAppsAdapter.this.activityName[position], finalIconDrawable);
				}
				return true;
			}
		});

		icon.setImageDrawable(iconDrawable);

		return convertView;
	}



}
