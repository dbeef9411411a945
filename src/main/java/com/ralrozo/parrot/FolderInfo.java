/*
 * Edits one favorites folder: its name, its background color, or its deletion. Folders live in
 * appFolders.txt as entries joined by "#newFolder;", each entry holding fields joined by
 * "#newParameter;" with the name first. onCreate loads that list and picks the entry at
 * FavoriteAppsPage.selectedFolder. The save and delete handlers rebuild the whole string from
 * foldersStringList and write it back. The folder's color sits in its own appsBackground file,
 * keyed by FavoriteAppsPage.selectedFolderSaveLocation.
 */
package com.ralrozo.parrot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kunzisoft.androidclearchroma.ChromaDialog;
import com.kunzisoft.androidclearchroma.IndicatorMode;
import com.kunzisoft.androidclearchroma.colormode.ColorMode;
import com.kunzisoft.androidclearchroma.listener.OnColorSelectedListener;

import java.util.ArrayList;

public class FolderInfo extends AppCompatActivity{
    LinearLayout content;
    RelativeLayout progress;
    EditText nameEdit;
    TextView folderNameTop;
    ImageView colorHolder;
    ArrayList<String> foldersStringList = new ArrayList<String>();
    String[] folderInfo;
    /**
     * Set only by the delete dialog so that saveFolders skips rewriting the edited entry;
     * saveFolders clears it again.
     */
    Boolean folderDeleted = false;
    /**
     * Guards the delete, save and back handlers; while false, each of them does nothing.
     */
    Boolean availableClick = true;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_info);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViews();
        // loadFolders must run before loadFolderName, which indexes foldersStringList.
        loadFolders();
        loadFolderName();
        setNameEditListener();

        //Load background if background txt file is not 0
        if(ReadWrite.read(this, "appsBackground" + FavoriteAppsPage.selectedFolderSaveLocation + ".txt").equals("0")){
        } else {
            if(ReadWrite.read(this, "appsBackground" + FavoriteAppsPage.selectedFolderSaveLocation + ".txt").toLowerCase().equals("#ffffff")){

            }
            else {
                colorHolder.setBackgroundColor(ColorHexManager.getColor(ReadWrite.read(this, "appsBackground" + FavoriteAppsPage.selectedFolderSaveLocation + ".txt")));
            }
        }
    }
    private void findViews() {
        content = (LinearLayout) findViewById(R.id.content);
        folderNameTop = (TextView) findViewById(R.id.folderNameTop);
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        colorHolder = (ImageView) findViewById(R.id.colorHolder);
        progress = (RelativeLayout) findViewById(R.id.progress);
    }
    private void setNameEditListener() {
        //As the text changes in the folder name edit text, change the text in the other editText
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the whole EditText rather than the changed range, so the header always
                // mirrors the full name.
                folderNameTop.setText(nameEdit.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    private void loadFolders(){
        foldersStringList.clear();
        String[] tempArray = ReadWrite.read(this, "appFolders.txt").split("#newFolder;");
        int i;
        for(i = 0; i < tempArray.length; i ++){
            foldersStringList.add(tempArray[i]);
        }
    }
    private void loadFolderName(){
        // Index 0 holds the name and index 1 holds the one other field that saveFolders writes
        // back.
        folderInfo = foldersStringList.get(FavoriteAppsPage.selectedFolder).split("#newParameter;");
        folderNameTop.setText(folderInfo[0]);
        nameEdit.setText(folderInfo[0]);
    }
    public void saveFolders(){
        int i;
        String tempString = "";
        // The first appended entry replaces an empty or "0" accumulator, and later ones get a
        // "#newFolder;" prefix. For example, given ["Work#newParameter;x",
        // "Games#newParameter;y"], selectedFolder 1 and the name "Play", the result is
        // "Work#newParameter;x#newFolder;Play#newParameter;y".
        for(i = 0; i < foldersStringList.size(); i++){
            //If the iteration is the same as the folder that is being clicked, add the updated info to the folder location
            if(i == FavoriteAppsPage.selectedFolder && folderDeleted == false){
                if(tempString.equals("") || tempString.equals("0") ) {
                    tempString = nameEdit.getText().toString() + "#newParameter;" + folderInfo[1];
                } else {
                    tempString += "#newFolder;" + nameEdit.getText().toString() + "#newParameter;" + folderInfo[1];
                }
            }
            //If the location is not the folder being clicked, then just add the info as is.
            else {
                if(tempString.equals("") || tempString.equals("0") ) {
                    tempString = foldersStringList.get(i);
                } else {
                    tempString += "#newFolder;" + foldersStringList.get(i);
                }
            }
        }//End of iterations
        folderDeleted = false;

        ReadWrite.write(this, "appFolders.txt", tempString);
    }

    public void deleteClicked(View v) {
        if(availableClick == true){
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Are you sure you want to delete this folder?");
            alert.setTitle("Confirm");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //Delete all the settings for this folder
                    foldersStringList.remove(FavoriteAppsPage.selectedFolder);
                    folderDeleted = true;
                    ColorHexManagerFavorites.initiateSaveLocation();
                    ReadWrite.write(FolderInfo.this, ColorHexManagerFavorites.backgroundColorSaveLocation, "0");
                    //Remove the apps in this folder.
                    ReadWrite.write(FolderInfo.this, "appsInFolder" + FavoriteAppsPage.selectedFolderSaveLocation + ".txt", "0");
                    ColorHexManagerFavorites.saveToInternalStorage(FolderInfo.this, null);
                    saveFolders();
                    finish();
                }
            });
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            // Not cancelable, so the dialog closes only through Yes or No.
            alert.setCancelable(false);
            AlertDialog dialog = alert.create();
            dialog.show();
        }
    }
    public void saveClicked(View v){
        if(availableClick == true){
            saveFolders();
            // A ColorDrawable background is saved as its hex string; anything else, such as the
            // add icon set when white is picked, is saved as "0".
            if(colorHolder.getBackground() instanceof ColorDrawable){
                ReadWrite.write(this, "appsBackground" + FavoriteAppsPage.selectedFolderSaveLocation + ".txt", ColorHexManager.getHex(((ColorDrawable) colorHolder.getBackground()).getColor()));
            } else {
                ReadWrite.write(this, "appsBackground" + FavoriteAppsPage.selectedFolderSaveLocation + ".txt", "0");
            }
            finish();
        }
    }
    /**
     * Seeds the picker with the current color, falling back to white when no ColorDrawable is set.
     */
    private int getInitialColor(){
        if(colorHolder.getBackground() instanceof ColorDrawable){
            return ((ColorDrawable) colorHolder.getBackground()).getColor();
        } else {
            return getResources().getColor(R.color.white);
        }

    }

    @Override
    public void onBackPressed(){
        if(availableClick)
            super.onBackPressed();
    }


    public void colorWheelButtonClicked (View view){
		final ChromaDialog dialog = new ChromaDialog.Builder()
				.initialColor(getInitialColor())
				.colorMode(ColorMode.ARGB)
				.indicatorMode(IndicatorMode.HEX)
				.create();

		dialog.setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onPositiveButtonClick(int color) {
                // Picking pure white shows the add icon instead of a color. saveClicked then
                // stores "0", so white is kept as no color.
                if (ColorHexManager.getHex(color).toLowerCase().equals("#ffffff")) {
                    colorHolder.setBackground(getResources().getDrawable(android.R.drawable.ic_input_add));
                } else {
                    // The color goes through a hex round trip, which changes it to the form that
                    // getHex and getColor produce.
                    colorHolder.setBackgroundColor(ColorHexManager.getColor(ColorHexManager.getHex(color)));
                }
            }

            @Override
            public void onNegativeButtonClick(int color) {
            }
		});
		dialog.show(getSupportFragmentManager(), "ChromaDialog");
	}
}
