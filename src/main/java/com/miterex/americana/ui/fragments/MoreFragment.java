/*
 * Builds a menu screen whose rows open other screens when tapped. onCreateView calls
 * initializeViews first, which binds the rows and seven arrow images, reads the stored user and
 * swaps the arrow drawables for Arabic, and then viewInteractions, which attaches the listeners
 * and so needs those fields already assigned. The checklist row opens only for a signed-in user
 * and otherwise shows a snackbar in the host activity's layout. The two gallery rows open the same
 * media screen and differ only in a "type" extra.
 */
package com.miterex.americana.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.ui.activities.AboutActivity;
import com.miterex.americana.ui.activities.CheckListActivity;
import com.miterex.americana.ui.activities.ContactUsActivity;
import com.miterex.americana.ui.activities.HealthTipsActivity;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.ui.activities.MediaActivity;
import com.miterex.americana.utils.Utilities;

public class MoreFragment extends Fragment {

    /**
     * Each row is a LinearLayout acting as a button; all are assigned in initializeViews before
     * any listener is attached.
     */
    private LinearLayout loyaltyProgramLayout, healthTipsLayout, cheklistLayout,
            videosGallerymLayout, photosGalleryLayout, contactUsLayout, aboutLayout;
   private ImageView arrImageView,arrImageView2, arrImageView3,arrImageView4,arrImageView5,arrImageView6,arrImageView7;
    /**
     * Read once when the view is created, so a sign-in or sign-out afterwards is not seen by the
     * checklist row until the view is rebuilt.
     */
    private User user;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_more, container, false);
        initializeViews(view);
        viewInteractions();
        return view;
    }


    public void viewInteractions() {

        healthTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), HealthTipsActivity.class);
                startActivity(intent);
            }
        });

        loyaltyProgramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getContext(), "loyaltyProgramLayout", Toast.LENGTH_SHORT).show();
            }
        });

        cheklistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same signed-out rule as the other screens: a null user or an id of -1 gets
                // the please_login snackbar instead of the checklist.
                if (user == null || user.getId() == -1) {

                    // The cast requires this fragment to be hosted by HomeActivity, whose
                    // coordinator layout shows the snackbar because this fragment has none of its
                    // own.
                    Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.please_login), null, null);
                } else {

                    startActivity(new Intent(getActivity(), CheckListActivity.class));
                }
            }
        });

        videosGallerymLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MediaActivity.class);
                // "video" here and "photo" on the next row are the only difference between the two
                // gallery launches.
                intent.putExtra("type","video");
                startActivity(intent);

            }
        });

        photosGalleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MediaActivity.class);
                intent.putExtra("type","photo");
                startActivity(intent);

            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the activity that hosts the about screen; the about request is made there,
                // not here.
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });

        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the contact form screen; its fields are prefilled from the stored user
                // when it is created.
                startActivity(new Intent(getActivity(), ContactUsActivity.class));
            }
        });
    }


    private void initializeViews(View view) {

        healthTipsLayout = view.findViewById(R.id.more_health_tips_layout);
        loyaltyProgramLayout = view.findViewById(R.id.more_loyalty_program_layout);
        cheklistLayout = view.findViewById(R.id.more_cheklist_layout);
        videosGallerymLayout = view.findViewById(R.id.more_videos_gallerym_layout);
        photosGalleryLayout = view.findViewById(R.id.more_photos_gallery_layout);
        contactUsLayout = view.findViewById(R.id.more_contact_us_layout);
        aboutLayout = view.findViewById(R.id.more_about_layout);
        arrImageView=view.findViewById(R.id.arrow_imageView);
        arrImageView2=view.findViewById(R.id.arrow_imageView2);
        arrImageView3=view.findViewById(R.id.arrow_imageView3);
        arrImageView4=view.findViewById(R.id.arrow_imageView4);
        arrImageView5=view.findViewById(R.id.arrow_imageView5);
        arrImageView6=view.findViewById(R.id.arrow_imageView6);
        arrImageView7=view.findViewById(R.id.arrow_imageView7);
        // Loaded here, after the views, so viewInteractions can rely on it being set before any
        // tap.
        user = Utilities.getUserFromSharedPreferences(getActivity());

        // Right-to-left arrows for Arabic
        if(Utilities.getLanguageFromSharedPreferences(getContext()).equals("ar")){
            // Only the stored language "ar" swaps the arrows; any other value keeps the drawables
            // set in the layout.
            arrImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.image_button_selector_arabic));
            arrImageView2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.image_button_selector_arabic));
            arrImageView3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.image_button_selector_arabic));
            arrImageView4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.image_button_selector_arabic));
            arrImageView5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.image_button_selector_arabic));
            arrImageView6.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.image_button_selector_arabic));
            arrImageView7.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.image_button_selector_arabic));

        }
    }
}
