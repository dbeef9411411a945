/*
 * A portrait-only activity for one theme, whose database key arrives as the "PostId" extra and
 * forms the path Themes/<key> in onCreate. Each applyThemeClicked call reads that node once,
 * downloads the image at its "Cardlayout" URL with Picasso, and hands the bitmap to
 * ReadWrite.bitmapToInternalStorage as "cardBackground.png". Outcomes are reported by toasts:
 * "Success!" after saving, and "Failed!" on a missing URL or a failed download.
 */
package com.ralrozo.parrot.Themes;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralrozo.parrot.R;
import com.ralrozo.parrot.ReadWrite;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ThemeInfo extends Activity {
    FirebaseAuth mAuth;
    FirebaseDatabase mDatabase;
    DatabaseReference databaseReference;
    String post_id;
    /**
     * Held here because Picasso keeps its Target only weakly.
     */
    Target cardTarget;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_info);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // With no extras, post_id stays null, and setupFirebase still builds the child path from
        // it.
        if(getIntent().getExtras() != null){
            post_id = getIntent().getExtras().getString("PostId");
        }
        setupFirebase();
    }
    private void setupFirebase(){
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance();
        // Only the reference is built here; nothing is read until the apply button calls
        // applyThemeClicked.
        databaseReference = mDatabase.getReference().child("Themes").child(post_id);
    }
    public void applyThemeClicked(View view){
        // Read once per press, so a later change to the theme does not download it again.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A node that does not exist yields a null value, so the press ends silently
                // without any toast.
                if(dataSnapshot.getValue() != null){
                    String cardLayoutUrl = "";
                    try{
                        // A missing "Cardlayout" child makes getValue return null; the catch
                        // leaves the string empty, no download starts and "Failed!" is shown.
                        cardLayoutUrl = dataSnapshot.child("Cardlayout").getValue().toString();
                    }
                    catch (NullPointerException n){
                        n.printStackTrace();
                    }
                    if(!cardLayoutUrl.equals("")){
                        // Assigning to cardTarget gives the Target the strong reference it needs;
                        // a second press before the first download ends replaces it, so only the
                        // newest Target stays held here.
                        Picasso.with(ThemeInfo.this).load(cardLayoutUrl).into(cardTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                //Save this bitmap as InternalStorage
                                ReadWrite.bitmapToInternalStorage(ThemeInfo.this,bitmap,"cardBackground.png");
                                // Picasso delivers this callback on the main thread, so the save
                                // runs there before the toast appears.
                                Toast.makeText(ThemeInfo.this,"Success!",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                // A failed download gives the same "Failed!" toast as a missing
                                // URL, so the two cases look alike to the user.
                                Toast.makeText(ThemeInfo.this,"Failed!",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });
                    } else {
                        Toast.makeText(ThemeInfo.this,"Failed!",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // A cancelled or denied read does nothing, so the user gets no toast.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
