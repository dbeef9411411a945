// Stand-in for AndroidClearChroma's ChromaDialog (com.kunzisoft:androidclearchroma), which no
// public registry serves: a colour picker built in code, with a swatch, the colour as #AARRGGBB,
// one SeekBar per channel (A, R, G, B) and OK / Cancel, both of which pass the colour shown.
package com.kunzisoft.androidclearchroma;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kunzisoft.androidclearchroma.colormode.ColorMode;
import com.kunzisoft.androidclearchroma.listener.OnColorSelectedListener;

public class ChromaDialog extends DialogFragment {
    private static final String ARG_INITIAL_COLOR = "initialColor";
    private OnColorSelectedListener listener;
    private int color;
    private View swatch;
    private TextView hex;

    /** ARGB with a hex indicator is the only mode there is, so the modes are accepted as given. */
    public static class Builder {
        private int initialColor;

        public Builder initialColor(int initialColor) {
            this.initialColor = initialColor;
            return this;
        }

        public Builder colorMode(ColorMode colorMode) {
            return this;
        }

        public Builder indicatorMode(IndicatorMode indicatorMode) {
            return this;
        }

        public ChromaDialog create() {
            ChromaDialog dialog = new ChromaDialog();
            Bundle args = new Bundle();
            args.putInt(ARG_INITIAL_COLOR, initialColor);
            dialog.setArguments(args);
            return dialog;
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        color = getArguments().getInt(ARG_INITIAL_COLOR);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);
        swatch = new View(context);
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * padding));
        hex = new TextView(context);
        hex.setGravity(Gravity.CENTER);
        hex.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(hex);

        String channels = "ARGB";
        for (int i = 0; i < 4; i++) {
            final int shift = 24 - 8 * i;
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView label = new TextView(context);
            label.setText(String.valueOf(channels.charAt(i)));
            row.addView(label, new LinearLayout.LayoutParams(2 * padding, LinearLayout.LayoutParams.WRAP_CONTENT));
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress((color >>> shift) & 0xff);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    color = (color & ~(0xff << shift)) | (progress << shift);
                    showColor();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(row);
        }
        showColor();

        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onPositiveButtonClick(color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onNegativeButtonClick(color);
                    }
                })
                .create();
    }

    private void showColor() {
        swatch.setBackgroundColor(color);
        hex.setText(String.format("#%08X", color));
    }
}
