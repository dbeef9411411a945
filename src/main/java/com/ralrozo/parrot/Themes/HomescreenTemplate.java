package com.ralrozo.parrot.Themes;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrozo.parrot.ColorHexManager;
import com.ralrozo.parrot.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Preview of the home screen that applies the theme held in ThemeInfo2.snapshot to sample views.
 */
public class HomescreenTemplate extends Fragment {
    View rootView;
    TextView nameText;
    TextView bioText;
    ImageView headerDarkener;
    ImageView headerImage;
    ImageView profileImage;
    LinearLayout cardList;
    /**
     * This fragment's cards; each onCreateView replaces them with a new card.
     */
    public ArrayList<View> cards = new ArrayList<View>();
    /**
     * Polls for the snapshot while it is not loaded; its posts are dropped with the view.
     */
    final Handler handler = new Handler();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home,container,false);
        createOn();
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }
    private void createOn(){
        findViews();
        nameText.setText("Example");
        bioText.setText("Example");
        profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile_picture_without_net));
        // Cards are created before applyTheme, because applyTheme adds them to cardList only when
        // "Cardlayout" is present.
        addCards();
        applyTheme();
    }
    private void findViews(){
        nameText = rootView.findViewById(R.id.Name);
        bioText = rootView.findViewById(R.id.Bio);
        cardList = rootView.findViewById(R.id.cardList);
        headerImage = rootView.findViewById(R.id.headerImage);
        profileImage = rootView.findViewById(R.id.ProfilePicture);
        headerDarkener = rootView.findViewById(R.id.headerDarkener);
    }
    private void applyTheme(){//Applies the loaded theme; images are loaded async by Picasso
        if(ThemeInfo2.snapshot != null) {//Check if the snapshot is not null
            // Both keys must exist; HeaderDarkening must parse as a float, or parseFloat throws.
            if (ThemeInfo2.snapshot.hasChild("HeaderDarkening") && ThemeInfo2.snapshot.hasChild("HeaderDarkenerColor")) {
               headerDarkener.setBackgroundColor(ColorHexManager.getColor(ThemeInfo2.snapshot.child("HeaderDarkenerColor").getValue().toString()));
               headerDarkener.setAlpha(Float.parseFloat(ThemeInfo2.snapshot.child("HeaderDarkening").getValue().toString()));
            }
            if(ThemeInfo2.snapshot.hasChild("HeaderImage")){
                Picasso.with(rootView.getContext()).load(ThemeInfo2.snapshot.child("HeaderImage").getValue().toString())
                        .into(headerImage);
            }
            if(ThemeInfo2.snapshot.hasChild("Cardlayout")){
                for(int a = 0;a<cards.size();a++){
                    ImageView background = cards.get(a).findViewById(R.id.cardBackground);
                    Picasso.with(rootView.getContext()).load(ThemeInfo2.snapshot.child("Cardlayout").getValue().toString()).into(background);
                    cardList.addView(cards.get(a));
                }
            }
        }
        else{
            //The snapshot has not loaded yet. Wait for it to load
            // Polls every 500 ms until the snapshot is set, or until the view is destroyed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyTheme();
                    //Call the function again after some time to check if the snapshot has loaded
                }
            },500);
        }
    }
    private void addCards(){
        //Add a card to the example fragment. Cards of an earlier view keep its cardList as
        //parent, so they are dropped first.
        cards.clear();
        createCard();
    }
    public void createCard(){
        LayoutInflater inflater = (LayoutInflater) rootView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the card's root layout params are ignored until cardList
        // adds it.
        View cardXmlLayout = inflater.inflate(R.layout.example_card,null);
        TextView cardName = cardXmlLayout.findViewById(R.id.name);
        cardName.setText("Example card");
        cards.add(cardXmlLayout);
    }

}
