/*
 * Offers a text box that accepts two commands, which switch a developer-settings flag on or off by
 * writing "1" or "0" to developerSettingsOn.txt through ReadWrite, and reports the outcome in two
 * text views.
 */
package com.ralrozo.parrot.Settings;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrozo.parrot.R;
import com.ralrozo.parrot.ReadWrite;

public class DeveloperCommands extends Activity {
    EditText commandBox;
    TextView warningText;
    TextView warningDescription;

    /**
     * Holds only the result of the latest run.
     */
    Boolean success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.developer_commands);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        findViews();
    }

    private void findViews(){
        commandBox = findViewById(R.id.commandBox);
        warningText = findViewById(R.id.warningText);
        warningDescription = findViewById(R.id.warningDescription);
    }

    /**
     * The input is lowercased first, so matching ignores letter case, but spaces are not trimmed:
     * " activatedevelopersettings" reports "Command not found". The description and success are
     * reset at the start so an earlier run's outcome never carries over.
     */
    public void run(View v){
        warningDescription.setText("");
        success = false;

        String command = commandBox.getText().toString().toLowerCase();

        if(command.equals("activatedevelopersettings")){
            ReadWrite.write(this, "developerSettingsOn.txt", "1");
            success = true;
        } else if(command.equals("deactivatedevelopersettings")){
            ReadWrite.write(this, "developerSettingsOn.txt", "0");
            success = true;
        }

        if(success){
            warningText.setText("SUCCESS");
        } else {
            warningText.setText("Error");
            warningDescription.setText("Command not found");
        }
    }
}
