/*
 * Builds a portrait news home screen with three rows of site tiles: three fixed popular sites, up
 * to three subscription addresses and up to three saved pages, both read as comma-separated text
 * through ReadWrite. All three section rows start hidden, and populateHolder reveals a row when it
 * adds a tile to that row's holder, so sections with no entries stay collapsed. A tile's label is
 * its stored title or, if there is none, a short uppercase name derived from the address by
 * convertToTitle. Its logo is fetched off the UI thread by DownloadImageTask. Tapping a tile hands
 * the address and title to newsWebLoader through its static fields and opens that screen. A splash
 * overlay covers the screen for one second while the rows are built.
 */
package com.ralrozo.parrot.HUB.News;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrozo.parrot.R;
import com.ralrozo.parrot.ReadWrite;

import java.io.InputStream;

public class NewsHomeExperimental2 extends Activity {


    int screenWidth;
    int screenHeight;

    RelativeLayout yourNewsPapersRow;
    RelativeLayout savedRow;
    RelativeLayout popularRow;

    LinearLayout subscriptionsHolder;
    LinearLayout popularHolder;
    LinearLayout savedHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_home_experimental);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final RelativeLayout splashScreen = findViewById(R.id.splashScreen);
        splashScreen.setVisibility(View.VISIBLE);

        // findViews must run before makeRowsInvinsible and the loaders, because they use the row
        // and holder fields it assigns.
        findViews();
        // Rows are hidden before loading so only sections that receive at least one tile become
        // visible again.
        makeRowsInvinsible();
        loadPopular();
        loadSubScriptions();
        loadSaved();

        // Bytte ut splash
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Det er her vi bytter innholdt
                splashScreen.setVisibility(View.INVISIBLE);
            }
        }, 1000);
    }

    private void findViews() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        yourNewsPapersRow = findViewById(R.id.yourNewsPapersRow);
        savedRow = findViewById(R.id.savedRow);
        popularRow = findViewById(R.id.popularRow);
        subscriptionsHolder = findViewById(R.id.subscriptionsHolder);
        popularHolder = findViewById(R.id.popularHolder);
        savedHolder = findViewById(R.id.savedHolder);
    }

    private void loadPopular() {
        populateHolder(popularHolder, "http://www.tv2.no", null);
        populateHolder(popularHolder, "http://www.cnn.com", null);
        populateHolder(popularHolder, "http://www.bbc.com", null);
    }


    private void loadSubScriptions() {
        String subscriptionsString = ReadWrite.read(this, "newsSubscriptionsAddresses.txt");

        // The cap of three counts positions, not shown tiles, so "0" placeholders still use a
        // slot: "0,a,b,c" shows only a and b.
        String[] subscriptionAddresses = subscriptionsString.split(",");

        for (int i = 0; i < subscriptionAddresses.length; i++) {
            if(i < 3) { // Plass til bare 3
                if (!subscriptionAddresses[i].equals("0")) {
                    populateHolder(subscriptionsHolder, subscriptionAddresses[i], null);
                }
            }
        }
    }


    private void loadSaved() {
        String savedString = ReadWrite.read(this, "newsSaved.txt"); // URL er adressen til siden
        String savedNames = ReadWrite.read(this, "newsSavedNames.txt"); // Dette er tittelen til siden

        // Addresses and names are paired by index, so entry i of the names file must exist for
        // every address among the first three.
        String[] savedAddresses = savedString.split(",");
        String[] saveNamesFinal = savedNames.split(",");

        for (int i = 0; i < savedAddresses.length; i++) {
            if(i < 3) { // Plass til bare 3
                if (!savedAddresses[i].equals("0")) {
                    populateHolder(savedHolder, savedAddresses[i], saveNamesFinal[i]);
                }
            }
        }
    }


    private void populateHolder(LinearLayout holder, final String address, String title) {

        // The holder's direct parent is taken to be its section row, which is the view made
        // visible here.
        final View headerRow = (View) holder.getParent();

        if (headerRow.getVisibility() == View.GONE) { // Hvis det er første rad vi legger inn til, og er borte
            headerRow.setVisibility(View.VISIBLE); // Så vis den
        }

        if(title == null) { // Det er null for populære
            title = convertToTitle(address);
        }

        // Vi setter begrensning på 20 karakter
        if(title.length() > 20) {
            // Keeps the first 20 characters, e.g. a 25-character title loses its last 5.
            title = title.substring(0, 20);
        }


        RelativeLayout relativeLayout = new RelativeLayout(this);

        // Weight 1 with wrap-content width lets tiles in the same holder share its width; the
        // height is fixed at 130 dp.
        LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(0, 0);
        rowParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rowParam.height = dpToPx(130);
        rowParam.weight = 1.0f;
        rowParam.leftMargin = dpToPx(10);
        rowParam.rightMargin = dpToPx(10);

        relativeLayout.setLayoutParams(rowParam);
        relativeLayout.setBackground(getResources().getDrawable(R.color.darkerGray));


        final TextView description = new TextView(this);

        RelativeLayout.LayoutParams descParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParam.bottomMargin = dpToPx(5);
        descParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        descParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        description.setLayoutParams(descParam);
        description.setText(address);
        description.setTextColor(getResources().getColor(R.color.white));
        description.setTextSize(17);
        description.setMaxLines(1);

        // Vi bytter ut med en bedre tittel
        final String finalTitle = title;
        description.setText(finalTitle);

        final ImageView imgView = new ImageView(this);

        RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        imageParam.leftMargin = dpToPx(5);
        imageParam.rightMargin = dpToPx(5);
        imageParam.topMargin = dpToPx(5);
        // The larger bottom margin keeps the logo clear of the label, which is aligned to the
        // bottom of the tile with a 5 dp margin.
        imageParam.bottomMargin = dpToPx(30);

        imgView.setLayoutParams(imageParam);
        // The refresh icon is shown only until the download task delivers its result.
        imgView.setImageDrawable(getResources().getDrawable(R.drawable.refresh_icon));

        new DownloadImageTask(imgView).execute(address); // Vi laster inn logoten til siden


        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are static fields set on the class, so they must be assigned before
                // startActivity for the new screen to see this tile's values.
                newsWebLoader.pageToLoad = address;
                newsWebLoader.title = finalTitle;

                Intent in = new Intent(NewsHomeExperimental2.this, newsWebLoader.class);
                startActivity(in);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }});

        relativeLayout.addView(imgView);
        relativeLayout.addView(description);

        holder.addView(relativeLayout);
    }


    private String convertToTitle(String address) {

        // Sjekke om noehn av komponentene er der
        if(address.contains("http://www.")) {
            address = address.replace("http://www.", "");

        } else if(address.contains("https://www.")) {
            address = address.replace("https://www.", "");

        } else if(address.contains("www.")) {
            address = address.replace("www.", "");
        }


        // Fjerne alle mulige domains
        if (address.contains(".co")) {
            // Checked before ".com", so ".com" addresses also end here. Example: "cnn.com" gives
            // "cnn".
            address = address.split("\\.co")[0];

        } else if (address.contains(".com")) {
            address = address.split("\\.com")[0];

        } else if (address.contains(".no")) {
            address = address.split("\\.no")[0];

        } else if (address.contains(".net")) {
            address = address.split("\\.net")[0];

        } else if (address.contains(".tk")) {
            address = address.split("\\.tk")[0];

        } else if (address.contains(".dk")) {
            address = address.split("\\.dk")[0];

        } else if (address.contains(".org")) {
            address = address.split("\\.org")[0];

        } else if (address.contains(".uk")) {
            address = address.split("\\.uk")[0];

        } else if (address.contains(".se")) {
            address = address.split("\\.se")[0];

        } else if (address.contains(".us")) {
            address = address.split("\\.us")[0];
        }

        return address.toUpperCase();
    }


    /**
     * Each task holds the one ImageView it was built for, so tiles loading in parallel update only
     * their own image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap logo = null;

            // Only the first argument is used; the tile passes exactly one address.
            String url = urls[0];

            // Vi les og sjekke om bildet finnes på serveren
            try {

                String title = convertToTitle(url);

                InputStream in = new java.net.URL("http://logos.example/Images/NewsLogos/" + title + ".png").openStream();
                logo = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {

                // Vi prøver å lese fra ulike calls
                try {

                    // Fallbacks append a path to the address exactly as given, so they rely on it
                    // being a full URL with a scheme. A fallback is tried only when the previous
                    // attempt throws; if a stream opens but decodes to null, null is returned.
                    InputStream in = new java.net.URL(url + "/apple-touch-icon.png").openStream();
                    logo = BitmapFactory.decodeStream(in);
                    in.close();

                } catch (Exception e2) {

                    try {

                        InputStream in = new java.net.URL(url + "/favicon.ico").openStream();
                        logo = BitmapFactory.decodeStream(in);
                        in.close();

                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }

                    e2.printStackTrace();
                }

                e.printStackTrace();
            }


            // This is null when all three sources fail.
            return logo;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread and replaces the placeholder even when result is null.
            bmImage.setImageBitmap(result);
        }
    }


    int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 5 dp at density 1.5 is 7.5, which gives 8 px.
        return Math.round(dp * density);
    }

    public void CurrentGenreMore (View view) {}

    public void morePopular (View view) {}

    public void moreSaved (View view) {}

    private void makeRowsInvinsible() {
        // GONE, unlike INVISIBLE, also removes the row's space from the layout.
        yourNewsPapersRow.setVisibility(View.GONE);
        savedRow.setVisibility(View.GONE);
        popularRow.setVisibility(View.GONE);
    }
}
