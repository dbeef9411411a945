/*
 * Adds fixed shortcut results to the search result list when the search term matches keywords such
 * as settings, web browser, tutorial or google. SmartSearch.checkTerm tests each keyword, and a
 * match appends a SearchResult with a name, an icon and a click listener. Each listener starts an
 * activity from the captured context and closes the search. Most shortcuts also finish the home
 * activity.
 */
package com.ralrozo.parrot;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralrozo.parrot.Install2.VideoTutorial;
import com.ralrozo.parrot.Settings.ASettingsMenu;

import java.util.ArrayList;

public class CustomSearches 
{
	
	/**
	 * Changes the list in place and returns nothing; entries are added in a fixed order after any
	 * results already in it.
	 */
	public static void customSearches(final Context context, ArrayList<SearchResult> currentResults)
	{
		// The size is checked once, before any entry is added, so one call can add up to six
		// entries and take the list past maxSearchResults.
		if (currentResults.size() < SmartSearch.maxSearchResults)
		{
			// The "settings", "preferences" and "options" checks are separate, so a term that
			// matches several of them adds several entries that all open the same settings screen.
			if (SmartSearch.checkTerm("settings"))
			{
				SearchResult settings = new SearchResult();
				settings.name = "Settings";
				settings.image = context.getResources().getDrawable(R.drawable.settings_icon);
				settings.onClickListener = new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent intent = new Intent(context, ASettingsMenu.class);
						context.startActivity(intent);
						// Finishes the home activity after the new activity has been started, then
						// closes the search through HomeScreen.
						TabHolderHome.activity.finish();
						HomeScreen.closeSearch();
					}
				};
				currentResults.add(settings);
			}

			if (SmartSearch.checkTerm("preferences"))
			{
				SearchResult preferences = new SearchResult();
				preferences.name = "Preferences";
				preferences.image = context.getResources().getDrawable(R.drawable.settings_icon);
				preferences.onClickListener = new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent intent = new Intent(context, ASettingsMenu.class);
						context.startActivity(intent);
						TabHolderHome.activity.finish();
						HomeScreen.closeSearch();
					}
				};
				currentResults.add(preferences);
			}

			if (SmartSearch.checkTerm("options"))
			{
				SearchResult options = new SearchResult();
				options.name = "Options";
				options.image = context.getResources().getDrawable(R.drawable.settings_icon);
				options.onClickListener = new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent intent = new Intent(context, ASettingsMenu.class);
						context.startActivity(intent);
						TabHolderHome.activity.finish();
						HomeScreen.closeSearch();
					}
				};
				currentResults.add(options);
			}

			// Opens WebBrowser without setting customWebsite, unlike the Google entry below.
			if (SmartSearch.checkTerm("web browser"))
			{
				SearchResult webBrowser = new SearchResult();
				webBrowser.name = "Web browser";
				webBrowser.image = context.getResources().getDrawable(R.drawable.google_icon);
				webBrowser.onClickListener = new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent intent = new Intent(context, WebBrowser.class);
						context.startActivity(intent);
						TabHolderHome.activity.finish();
						HomeScreen.closeSearch();
					}
				};
				currentResults.add(webBrowser);
			}

			if (SmartSearch.checkTerm("tutorial"))
			{
				SearchResult tutorial = new SearchResult();
				tutorial.name = "Tutorial";
				tutorial.image = context.getResources().getDrawable(R.drawable.tutorial1);
				tutorial.onClickListener = new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent intent = new Intent(context, VideoTutorial.class);
						context.startActivity(intent);
						TabHolderHome.activity.finish();
						HomeScreen.closeSearch();
					}
				};
				currentResults.add(tutorial);
			}

			if (SmartSearch.checkTerm("google"))
			{
				SearchResult google = new SearchResult();
				google.name = "Google";
				google.image = context.getResources().getDrawable(R.drawable.google_icon);
				google.onClickListener = new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Sets the page in a static field before the activity is created, so the
						// browser can read it when it starts.
						WebBrowser.customWebsite = "http://www.google.com";
						
						Intent intent = new Intent(context, WebBrowser.class);
						context.startActivity(intent);
						// Unlike the other entries, this one keeps the home activity and only sets
						// the transition animation for the activity it opens.
						TabHolderHome.activity.overridePendingTransition(R.anim.pull_in_bottom, R.anim.push_out_top);
						HomeScreen.closeSearch();
					}
				};
				currentResults.add(google);
			}
		}
	}
	
}
