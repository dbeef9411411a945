/*
 * Shows the browsing history stored in webLog.txt newest first, using the same entry format and
 * row layout as the bookmarks. loadLog parses the file, and onCreate reverses the list and sets
 * the adapter. Tapping an item puts its address in WebBrowser.customWebsite and finishes, so the
 * browser loads it on resume. Single rows are removed and the file rewritten on a background
 * thread through saveLog, and clearLog empties the whole log after a confirmation. Removals and
 * the clear hold the same activity lock as saveLog.
 */
package com.ralrozo.parrot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class WebViewLog extends Activity {

	ListView listView;
	ArrayList<String[]> log = new ArrayList<String[]>();
	myAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_log);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		findViews();
		loadLog();
		Collections.reverse(log);
		adapter = new myAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, which matches the reversed list the adapter draws.
				WebBrowser.customWebsite = log.get(arg2)[0];
				finish();
			}
		});
	}

	private void findViews() {
		listView = findViewById(R.id.list);
	}

	/**
	 * For example "a#newParameter;A#newPage;b" yields [a, A] and [b]. A file holding "0" or
	 * nothing yields an empty list, and the "0" piece left at the front when pages are appended
	 * after a clear is skipped.
	 */
	private void loadLog() {
		String savedLog = ReadWrite.read(this, "webLog.txt");
		if (!savedLog.equals("0") && !savedLog.isEmpty()) {
			String[] splittedSavedEntrys = savedLog.split("#newPage;");

			for (int i = 0; i < splittedSavedEntrys.length; i++) {
				if (!splittedSavedEntrys[i].equals("0"))
					log.add(splittedSavedEntrys[i].split("#newParameter;"));
			}
		}
	}

	/**
	 * The log is cleared only from the Yes button; Cancel, back or a tap outside closes the dialog
	 * with the log unchanged.
	 */
	public void clearLog(View v) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("Are you sure you want to clear your entire log?");

		dialogBuilder.setTitle("Clearing log");

		dialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Writing "0" marks the log as empty; reloading then produces an empty
						// list. A running save finishes first, so it cannot write over the "0".
						synchronized (WebViewLog.this) {
							ReadWrite.write(WebViewLog.this, "webLog.txt", "0");
							log = new ArrayList<String[]>();
							loadLog();
						}
						adapter.notifyDataSetChanged();
					}
				});
		dialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		dialogBuilder.setCancelable(true);
		dialogBuilder.create().show();
	}

	private synchronized void saveLog() {
		String output = "";

		// The list is shown newest first, the file is stored oldest first; a page without a title
		// is written as its address alone
		for (int i = log.size() - 1; i >= 0; i--) {
			if (output.equals(""))
				output = TextUtils.join("#newParameter;", log.get(i));
			else
				output += "#newPage;" + TextUtils.join("#newParameter;", log.get(i));
		}

		ReadWrite.write(this, "webLog.txt", output);
	}

	public class myAdapter extends BaseAdapter {
		Context mContext;
		Thread saveLogThread;

		public myAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return log.size();
		}

		public Object getItem(int position) {
			return log.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;
			// Rows handed back by the list are reused and only get new texts and a new listener.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.web_bookmark_layout, null);
			}

			TextView text = row.findViewById(R.id.name);

			// A page without a title shows its address on both lines.
			if (log.get(position).length > 1)
				text.setText(log.get(position)[1]);
			else
				text.setText(log.get(position)[0]);

			text = row.findViewById(R.id.address);
			text.setText(log.get(position)[0]);

			row.findViewById(R.id.clearButton)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Each removal rewrites the whole file from the list on a background
							// thread; saves take turns with the list's changes and each reads the
							// list when it runs, so the last write holds the current list.
							synchronized (WebViewLog.this) {
								// Arrays compare by identity, so this removes exactly the entry
								// shown in this row.
								log.remove(log.get(position));
							}
							adapter.notifyDataSetChanged();
							if (saveLogThread != null
									&& saveLogThread.isAlive()) {
								saveLogThread.interrupt();
							}
							saveLogThread = new Thread(new Runnable() {
								@Override
								public void run() {
									saveLog();
								}
							});
							saveLogThread.start();
						}
					});

			return row;
		}
	}
}
