/*
 * Runs an in-app browser around a WebView. When the stored offline flag is "1" only the offline
 * notice shows; otherwise createOn wires up the WebView, its clients, the touch handling and the
 * search field. Addresses come from the search field, from links, and from the static
 * customWebsite and browserSearch fields, which checkCustomWebsite consumes on create and resume.
 * Finished pages are appended to webLog.txt and saved pages to bookmarkedPages.txt, as entries
 * joined by "#newPage;" with address and title joined by "#newParameter;".
 */
package com.ralrozo.parrot;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

public class WebBrowser extends Activity {

	WebView webView;
	EditText searchField;

	public static String customWebsite = "";
	public static String browserSearch = "";

	LinearLayout menuLayout;
	ProgressBar progressBar;
	LinearLayout offlineText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_browser);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		findViews();
		if (!ReadWrite.read(this, "OfflineModeEnabled.txt").equals("1"))
			createOn();
		else {
			progressBar.setVisibility(View.GONE);
			offlineText.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}
	}

	private void createOn() {
		webView.setVisibility(View.VISIBLE);
		offlineText.setVisibility(View.GONE);
		setupWebView();
		setupSearchField();
		webView.requestFocus();
	}

	private void findViews() {
		webView = findViewById(R.id.webView);
		searchField = findViewById(R.id.searchField);
		menuLayout = findViewById(R.id.menuLayout);
		progressBar = findViewById(R.id.progressBar);
		offlineText = findViewById(R.id.offlineText);
	}

	/**
	 * A custom address wins over a search term, and a search term is URL-encoded into a Google
	 * search query. Both fields are cleared afterwards, so the next resume does not load the same
	 * page again.
	 */
	private void checkCustomWebsite() {
		if (!customWebsite.isEmpty())
			loadUrl(customWebsite);
		else if (!browserSearch.isEmpty())
			loadUrl("http://www.google.com/search?q=" + Uri.encode(browserSearch));

		browserSearch = "";
		customWebsite = "";
	}

	/**
	 * Bound into page scripts under the name "Android", so a page can call Android.showToast(text)
	 * to show a short toast.
	 */
	public class WebInterface {
		Context mContext;

		WebInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}
	}

	private void setupWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new WebInterface(this), "Android");
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());

		checkCustomWebsite();

		// While the menu is open, a touch on the page only closes the menu and is consumed, so the
		// page does not also react to it.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (menuLayout.getVisibility() == View.VISIBLE) {
					menuLayout.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});

		// The menu consumes every touch so none passes through to the page beneath it.
		menuLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
	}

	private void setupSearchField() {
		searchField.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Only the key-down of Enter loads the typed text; returning false for other keys
				// lets the field handle them as normal typing.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						loadUrl(searchField.getText().toString());
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});
	}

	private void loadUrl(String url) {
		String[] httpCheck = url.split("://");
		
		if (httpCheck.length < 5) {
			if (httpCheck[0].startsWith("http"))
				webView.loadUrl(url);
			else
				// Let another app handle the address; fall back to loading it as http
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
					webView.loadUrl("http://" + url);
				}
		} else
			webView.loadUrl("http://" + url);
	}

	public void viewBookmarks(View v) {
		Intent i = new Intent(WebBrowser.this, WebViewBookmarks.class);
		startActivity(i);
	}

	public void viewLog(View v) {
		Intent i = new Intent(WebBrowser.this, WebViewLog.class);
		startActivity(i);
	}

	public void disableOfflineMode(View v) {
		ReadWrite.write(this, "OfflineModeEnabled.txt", "0");
		createOn();
	}

	public void goForward(View view) {
		if (webView.canGoForward())
			webView.goForward();
	}

	/**
	 * Without the pro version, a file that splits into ten or more "#newPage;" pieces shows the
	 * pro ad instead of saving. An address already found anywhere in the file text is not stored
	 * twice.
	 */
	public void savePage(View view) {
		String savedPages = ReadWrite.read(this, "bookmarkedPages.txt");
		if (!ReadWrite.proVersionInstalled(this)
				&& ReadWrite.read(this, "bookmarkedPages.txt")
						.split("#newPage;").length >= 10)
			ReadWrite.showProVersionAd(this);
		else if (webView.getUrl() != null) {
			if (!savedPages.contains(webView.getUrl())) {

				ReadWrite.write(this, "bookmarkedPages.txt", savedPages+ "#newPage;" + webView.getUrl() + "#newParameter;"
								+ webView.getTitle());

				Toast.makeText(WebBrowser.this, "Saved!",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(WebBrowser.this, "Already saved",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void openInBrowser(View view) {
		if (webView.getUrl() == null)
			return;
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			// No app handles the address; the page stays open here.
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the menu, then walks back through the page history, and leaves the
		// screen only when neither applies.
		if (menuLayout.getVisibility() == View.VISIBLE)
			menuLayout.setVisibility(View.GONE);
		else if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	public void MenuClicked(View v) {
		if (menuLayout.getVisibility() == View.GONE)
			menuLayout.setVisibility(View.VISIBLE);
		else
			menuLayout.setVisibility(View.GONE);
	}

	/**
	 * Runs on return from the bookmarks or log screen, which leave the chosen address in
	 * customWebsite.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkCustomWebsite();
	}

	private class MyWebChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			if (progressBar != null) {
				progressBar.setProgress(progress);

				// The bar hides once loading reaches 100 and shows again for any lower value, so
				// it appears only while a page loads.
				if (progressBar.getProgress() >= 100)
					progressBar.setVisibility(View.GONE);
				else
					progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			searchField.setText(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Every finished page except the bare Google home page, with or without its trailing
			// slash, is appended to the log.
			if (!webView.getUrl().toLowerCase().equals("http://www.google.com")
					&& !webView.getUrl().toLowerCase()
							.equals("http://www.google.com/"))
				ReadWrite.write(
						WebBrowser.this,
						"webLog.txt",
						ReadWrite.read(WebBrowser.this, "webLog.txt")
								+ "#newPage;" + webView.getUrl()
								+ "#newParameter;" + webView.getTitle());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load http and https links itself. Other schemes,
			// and links ending in .pdf or .apk, go to another app through a view intent, and
			// returning true keeps the WebView from loading them.
			if (url.toLowerCase().startsWith("http")
					&& !url.toLowerCase().endsWith(".pdf")
					&& !url.toLowerCase().endsWith(".apk")) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);

				searchField.setText(url);
				return false;
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// No app handles the link; the current page stays.
				}
				return true;
			}
		}
	}
}
