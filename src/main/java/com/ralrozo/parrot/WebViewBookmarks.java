/*
 * Lists the saved pages from bookmarkedPages.txt newest first and lets the user open or delete
 * them. loadBookmarks splits the file into entries, onCreate reverses them, and the adapter draws
 * a row per entry. Tapping a row puts its address in WebBrowser.customWebsite and closes this
 * screen, so the browser loads it on resume. A delete removes the entry from the list and rewrites
 * the file on a new thread through saveBookmarks, which holds the activity's lock just as the
 * removal does.
 */
package com.ralrozo.parrot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class WebViewBookmarks extends Activity {

	ListView listView;
	ArrayList<String[]> bookmarks = new ArrayList<String[]>();
	myAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarks);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		findViews();
		loadBookmarks();
		Collections.reverse(bookmarks);
		adapter = new myAdapter(this);
		listView.setAdapter(adapter);
	}

	private void findViews() {
		listView = findViewById(R.id.list);
	}

	/**
	 * Entries are split on "#newPage;" and fields on "#newParameter;", so
	 * "a#newParameter;A#newPage;b#newParameter;B" yields [a, A] then [b, B]. A file holding "0" or
	 * nothing yields no entries, and a "0" piece is skipped.
	 */
	private void loadBookmarks() {
		String savedBookmarks = ReadWrite.read(this, "bookmarkedPages.txt");
		if (!savedBookmarks.equals("0") && !savedBookmarks.isEmpty()) {
			String[] splittedSavedEntrys = savedBookmarks.split("#newPage;");

			for (int i = 0; i < splittedSavedEntrys.length; i++) {
				if (!splittedSavedEntrys[i].equals("0"))
					bookmarks.add(splittedSavedEntrys[i].split("#newParameter;"));
			}
		}
	}

	private synchronized void saveBookmarks() {
		String output = "";

		// The list is shown newest first, the file is stored oldest first; an entry without a
		// title is written as its address alone
		for (int i = bookmarks.size() - 1; i >= 0; i--) {
			if (output.equals(""))
				output = TextUtils.join("#newParameter;", bookmarks.get(i));
			else
				output += "#newPage;" + TextUtils.join("#newParameter;", bookmarks.get(i));
		}

		ReadWrite.write(this, "bookmarkedPages.txt", output);
	}

	public class myAdapter extends BaseAdapter {
		Context mContext;
		Thread saveBookmarksThread;

		public myAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return bookmarks.size();
		}

		public Object getItem(int position) {
			return bookmarks.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused with only its texts and listeners reset; a new one is
			// inflated only when none is given.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.web_bookmark_layout, null);
			}

			TextView text = row.findViewById(R.id.name);

			// Field 0 is the address and field 1 the title, so an entry without a title shows
			// "Unknown page".
			if (bookmarks.get(position).length > 1)
				text.setText(bookmarks.get(position)[1]);
			else
				text.setText("Unknown page");

			if (bookmarks.get(position).length > 0) {
				text = row.findViewById(R.id.address);
				text.setText(bookmarks.get(position)[0]);
			} else
				row.setVisibility(View.GONE);

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					WebBrowser.customWebsite = bookmarks.get(position)[0];
					finish();
				}
			});

			row.findViewById(R.id.clearButton)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Saves take turns with the list's changes and each reads the list
							// when it runs, so the last write is built from the current list.
							synchronized (WebViewBookmarks.this) {
								// Arrays compare by identity, so this removes exactly the entry
								// drawn in this row.
								bookmarks.remove(bookmarks.get(position));
							}
							adapter.notifyDataSetChanged();
							if (saveBookmarksThread != null
									&& saveBookmarksThread.isAlive()) {
								saveBookmarksThread.interrupt();
							}
							saveBookmarksThread = new Thread(new Runnable() {
								@Override
								public void run() {
									saveBookmarks();
								}
							});
							saveBookmarksThread.start();
						}
					});

			return row;
		}
	}
}
