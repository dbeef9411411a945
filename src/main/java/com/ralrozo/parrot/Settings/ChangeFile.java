/*
 * Lets the user type a file name and some text, and when apply is pressed stores that text under
 * that name through ReadWrite.write, then confirms with a short "Done" toast.
 */
package com.ralrozo.parrot.Settings;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrozo.parrot.R;
import com.ralrozo.parrot.ReadWrite;

public class ChangeFile extends Activity {
    EditText fileName;
    EditText data;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_file);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        findViews();
    }

    private void findViews(){
        fileName = findViewById(R.id.fileName);
        data = findViewById(R.id.data);
    }

    /**
     * Both boxes are used exactly as typed, so the name must match the one other code reads, for
     * example developerSettingsOn.txt.
     */
    public void applyClicked(View v){
        ReadWrite.write(this, fileName.getText().toString(), data.getText().toString());

        Toast.makeText(this, "Done", Toast.LENGTH_SHORT).show();
    }
}
