/*
 * Builds the app's look from stored theme data and keeps it in static fields that other code
 * reads. getTheme first checks for a pending theme name and, if there is one, copies that theme's
 * text and image files from external storage into internal storage. It then reads the internal
 * copies to fill every color, image and darkening field, falling back to built-in resources when a
 * value is unset. Text colors are picked as white or black from how dark each background color or
 * image is.
 */
package com.ralrozo.parrot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;

public class CurrentTheme
{	
	/**
	 * Holds either a BitmapDrawable made from the stored card image or the plain white drawable,
	 * so code that needs its bitmap must cast it first.
	 */
	public static Drawable cardsBackground;
	public static BitmapDrawable header;
	/**
	 * Starts true and is cleared only as the last step of getTheme, so it stays true if any
	 * earlier step throws.
	 */
	public static boolean isThemeLoading = true;
	public static int applistTextColor, cardTextColor;
	public static int favoriteAppsTextColor, favoriteFolderTextColor;
	public static BitmapDrawable favoriteBackgroundApps, favoriteBackgroundFolders;
	public static int viewBackgroundColor;
	public static int headerDarkenerColor;
	/**
	 * Parsed as a float from stored text, for example "0.5" gives 0.5f; defaults to 0.3f when
	 * unset.
	 */
	public static float headerDarkening;
	
	/**
	 * Fills every static field of this class, so it must run before anything reads them; later
	 * calls simply overwrite the fields.
	 */
	public static void getTheme(Context context)
	{
		String themeName = ReadWrite.readExternalStorage("", "getLocalTheme.txt");
		
		// A stored value of "0" means no theme is waiting to be imported, so the copy step is
		// skipped.
		if (!themeName.equals("0"))
		{
			ReadWrite.log("Loading theme: "+themeName);
			// Writes "0" back before copying, so the next call reads the internal files rather
			// than importing the same theme again.
			ReadWrite.writeExternalStorage("getLocalTheme.txt", "0");
			
			// Copying happens before the reads below, so an imported theme takes effect in this
			// same call; a file missing from the theme leaves any older internal copy in place.
			dataExtToInt(context, themeName, "backgroundColorViewHolder.txt");
			imageExtToInt(context, themeName, "headerImage.png");
			dataExtToInt(context, themeName, "headerDarkeningValue.txt");
			dataExtToInt(context, themeName, "headerDarkeningColor.txt");
			imageExtToInt(context, themeName, "favoriteAppsBackground.png");
			imageExtToInt(context, themeName, "favoriteFoldersBackground.png");
			imageExtToInt(context, themeName, "cardBackground.png");
			ReadWrite.write(context, "HeaderType.txt", "ThemeHeader");
		}
		
		
		
		// Here and below, "0" is treated as an unset value and replaced by a built-in default.
		if (!ReadWrite.read(context, "backgroundColorViewHolder.txt").equals("0"))
		{
			viewBackgroundColor = ColorHexManager.getColor(ReadWrite.read(context, "backgroundColorViewHolder.txt"));
			
			if (ColorHexManager.isColorDark(ColorHexManager.getHex(viewBackgroundColor)))	
				applistTextColor = context.getResources().getColor(android.R.color.white);
			else 
				applistTextColor = context.getResources().getColor(android.R.color.black);
		}
		else
		{
			// Only the background gets a default here; the list text color is still chosen further
			// down from this value.
			viewBackgroundColor = context.getResources().getColor(R.color.darkerGray);
		}
		
		
		if (!ReadWrite.read(context, "headerDarkeningColor.txt").equals("0"))
			headerDarkenerColor = ColorHexManager.getColor(ReadWrite.read(context, "headerDarkeningColor.txt"));
		else
			headerDarkenerColor = context.getResources().getColor(R.color.black);
		
		if (!ReadWrite.read(context, "headerDarkeningValue.txt").equals("0"))
			headerDarkening = Float.parseFloat(ReadWrite.read(context, "headerDarkeningValue.txt"));
		else 
			headerDarkening = 0.3f;
		
		
		// Runs on every path, so the list text color always matches whichever background color was
		// settled above, default included.
		if (ColorHexManager.isColorDark(ColorHexManager.getHex(viewBackgroundColor)))	
			applistTextColor = context.getResources().getColor(R.color.white);
		else 
			applistTextColor = context.getResources().getColor(R.color.black);
		
		
		
		// A null bitmap means no stored image, which selects the white drawable and black text.
		Bitmap favoriteBackgroundBM = ReadWrite.internalStorageToBitmap(context, "favoriteAppsBackground.png");
		if (favoriteBackgroundBM != null)
		{
			favoriteBackgroundApps = new BitmapDrawable(context.getResources(), favoriteBackgroundBM);
			
			if (ColorHexManager.isImageDark(favoriteBackgroundApps.getBitmap()))	
				favoriteAppsTextColor = context.getResources().getColor(R.color.white);
			else 
				favoriteAppsTextColor = context.getResources().getColor(R.color.black);
		}
		else
		{
			// The cast requires the white resource to be a bitmap drawable; any other drawable
			// type would throw ClassCastException here.
			favoriteBackgroundApps = (BitmapDrawable) context.getResources().getDrawable(R.drawable.white);
			favoriteAppsTextColor = context.getResources().getColor(R.color.black);
		}
		
		Bitmap favoriteBackgroundFoldersBM = ReadWrite.internalStorageToBitmap(context, "favoriteFoldersBackground.png");
		if (favoriteBackgroundFoldersBM != null)
		{
			favoriteBackgroundFolders = new BitmapDrawable(context.getResources(), favoriteBackgroundFoldersBM);
			
			if (ColorHexManager.isImageDark(favoriteBackgroundFolders.getBitmap()))	
				favoriteFolderTextColor = context.getResources().getColor(R.color.white);
			else 
				favoriteFolderTextColor = context.getResources().getColor(R.color.black);
		}
		else
		{
			favoriteBackgroundFolders = (BitmapDrawable) context.getResources().getDrawable(R.drawable.white);
			favoriteFolderTextColor = context.getResources().getColor(R.color.black);
		}
		
		Bitmap headerImage = ReadWrite.internalStorageToBitmap(context, "headerImage.png");
		if (headerImage != null)
		{
			header = new BitmapDrawable(context.getResources(), headerImage);
		}
		else
		{
			// The cast needs the default header resource to be a bitmap drawable, just as the
			// white background cast above does.
			header = (BitmapDrawable) context.getResources().getDrawable(R.drawable.standard_rain_header_picture);
		}
		
		Bitmap cardImage = ReadWrite.internalStorageToBitmap(context, "cardBackground.png");
		if (cardImage != null)
		{
			cardsBackground = new BitmapDrawable(context.getResources(), cardImage);
			
			if (ColorHexManager.isImageDark(((BitmapDrawable)cardsBackground).getBitmap()))	
				cardTextColor = context.getResources().getColor(R.color.white);
			else 
				cardTextColor = context.getResources().getColor(R.color.black);
		}
		else
		{
			cardsBackground = context.getResources().getDrawable(R.drawable.white);
			cardTextColor = context.getResources().getColor(R.color.black);
		}
		
		// Reached only if no step above threw.
		isThemeLoading = false;
	}
	
	/**
	 * Clears the drawable fields only; colors, darkening and the loading flag keep their values.
	 */
	public static void resetAll()
	{
		cardsBackground = null;
		favoriteBackgroundFolders = null;
		favoriteBackgroundApps = null;
		header = null;
	}
	
	
	/**
	 * Copies the image only if it exists under the theme folder in external storage, and saves it
	 * internally under the bare image name so getTheme can find it by that name.
	 */
	public static void imageExtToInt(Context context, String themeName, String imageName)
	{
		File file = new File(Environment.getExternalStorageDirectory(), "Zostio/MyThemes/"+themeName+"/"+imageName);
		if (file.exists())
		{
			Bitmap bitmap = ReadWrite.externalStorageToBitmap(context, "Zostio/MyThemes/"+themeName+"/"+imageName);
			ReadWrite.bitmapToInternalStorage(context, bitmap, imageName);
		}
	}
	
	
	/**
	 * Copies a text value from the theme folder into an internal file with the same name; when the
	 * external file is absent, nothing is written.
	 */
	public static void dataExtToInt(Context context, String themeName, String fileName)
	{
		File file = new File(Environment.getExternalStorageDirectory(), "Zostio/MyThemes/"+themeName+"/"+fileName);
		if (file.exists())
		{
			ReadWrite.write(context, fileName, ReadWrite.readExternalStorage(themeName+"/", fileName));		
		}
	}
	
}
