/*
 * Builds the upgrade screen: onCreateView inflates the layout into rootView, then createOn looks
 * up the title, the four feature header and description pairs and the upgrade button. It gives
 * each of them an Open Sans weight loaded from the app's assets. The view fields are filled by
 * findViews and read by setTypeFaces, so they hold nothing until the view is created.
 */
package com.ralrozo.parrot;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class UpgradeToProFragment extends Fragment {

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false returns the inflated view unattached, leaving the fragment machinery to
		// add it to the container.
		rootView = inflater.inflate(R.layout.upgrade_fragment, container, false);
		createOn();
		return rootView;
	}

	/**
	 * findViews must run first, because setTypeFaces reads the fields it fills and would hit null
	 * otherwise.
	 */
	private void createOn() {
		findViews();
		setTypeFaces();
	}

	TextView ohNoText, ohNoDescription, themesHeader, themesDescription,
			foldersHeader, foldersDescription, bookmarksHeader,
			bookmarksDescription, alotMoreHeader, alotMoreDescription;
	Button upgradeToProButton;

	private void findViews() {
		ohNoText = rootView.findViewById(R.id.ohNoText);
		ohNoDescription = rootView
				.findViewById(R.id.ohNoDescription);

		themesHeader = rootView.findViewById(R.id.themesHeader);
		themesDescription = rootView
				.findViewById(R.id.themesDescription);

		foldersHeader = rootView.findViewById(R.id.foldersHeader);
		foldersDescription = rootView
				.findViewById(R.id.foldersDescription);

		bookmarksHeader = rootView
				.findViewById(R.id.bookmarksHeader);
		bookmarksDescription = rootView
				.findViewById(R.id.bookmarksDescription);

		alotMoreHeader = rootView.findViewById(R.id.alotMoreHeader);
		alotMoreDescription = rootView
				.findViewById(R.id.alotMoreDescription);

		upgradeToProButton = rootView
				.findViewById(R.id.upgradeToProButton);
	}

	/**
	 * Each weight is a new typeface built from an asset font file. Bold goes to the title, regular
	 * to its description, semibold to the headers and the button, and light to the feature
	 * descriptions.
	 */
	private void setTypeFaces() {
		Typeface light = Typeface.createFromAsset(rootView.getContext()
				.getAssets(), "open_sans_light.ttf");
		Typeface regular = Typeface.createFromAsset(rootView.getContext()
				.getAssets(), "open_sans.ttf");
		Typeface semibold = Typeface.createFromAsset(rootView.getContext()
				.getAssets(), "open_sans_semi_bold.ttf");
		Typeface bold = Typeface.createFromAsset(rootView.getContext()
				.getAssets(), "open_sans_bold.ttf");

		ohNoText.setTypeface(bold);
		ohNoDescription.setTypeface(regular);

		themesHeader.setTypeface(semibold);
		themesDescription.setTypeface(light);

		foldersHeader.setTypeface(semibold);
		foldersDescription.setTypeface(light);

		bookmarksHeader.setTypeface(semibold);
		bookmarksDescription.setTypeface(light);

		alotMoreHeader.setTypeface(semibold);
		alotMoreDescription.setTypeface(light);

		upgradeToProButton.setTypeface(semibold);
	}
}
