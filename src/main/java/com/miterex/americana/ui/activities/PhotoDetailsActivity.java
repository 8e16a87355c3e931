/*
 * Full-screen viewer filled once, in onCreate, from the Intent's "type" and "myData" extras.
 * onCreate picks showTip or showPhoto by checking type and the runtime class of the data. Both
 * fill the same views held in fields and load the image through loadImage with their own base
 * path. When neither branch matches, only the placeholder image is set and the texts keep whatever
 * the layout gives them.
 */
package com.miterex.americana.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.miterex.americana.R;
import com.miterex.americana.data.tips.HealthTip;
import com.miterex.americana.data.video.Video;
import com.miterex.americana.utils.LocaleUtil;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

/**
 * Full-size viewer for a gallery photo (PhotosAdapter: type "photo", myData a Video) or a health
 * tip (HealthTipsAdapter: type "health", myData a HealthTip). Shows the image, and the title and
 * description in the saved language; a tip also shows its date.
 */
public class PhotoDetailsActivity extends AppCompatActivity {

    /**
     * Photos and tips each have their own base, joined to the item's image path by plain
     * concatenation.
     */
    public static final String PHOTOS_BASE_URL = "http://media.example/demos/app/public";
    public static final String TIPS_BASE_URL = "http://content.example/demos/app/public";

    private ImageView imageView;
    private TextView titleTextView, descriptionTextView, dateTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_details);
        imageView = findViewById(R.id.photo_details_image);
        titleTextView = findViewById(R.id.photo_details_title);
        descriptionTextView = findViewById(R.id.photo_details_description);
        dateTextView = findViewById(R.id.photo_details_date);

        boolean english = "en".equals(Utilities.getLanguageFromSharedPreferences(this));
        Intent intent = getIntent();
        // The type says which class myData holds, so it is read first.
        String type = intent != null ? intent.getStringExtra("type") : null;
        // Null when the extra is absent; the instanceof checks below then fall through to the
        // placeholder branch.
        Parcelable data = intent != null ? intent.getParcelableExtra("myData") : null;

        // The tip branch needs both the "health" type and a HealthTip. Any Video is shown as a
        // photo whatever the type says.
        if ("health".equals(type) && data instanceof HealthTip) {
            showTip((HealthTip) data, english);
        } else if (data instanceof Video) {
            showPhoto((Video) data, english);
        } else {
            dateTextView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.place_holder_icon);
        }
    }

    private void showPhoto(Video photo, boolean english) {
        loadImage(PHOTOS_BASE_URL, photo.getImage());
        // Video getters do not replace null, so a missing title or description leaves that
        // TextView empty.
        titleTextView.setText(english ? photo.getTitle_en() : photo.getTitle_ar());
        descriptionTextView.setText(english ? photo.getDescription_en() : photo.getDescription_ar());
        // Photos carry no date.
        dateTextView.setVisibility(View.GONE);
    }

    private void showTip(HealthTip tip, boolean english) {
        loadImage(TIPS_BASE_URL, tip.getImage());
        titleTextView.setText(english ? tip.getTitleEn() : tip.getTitleAr());
        descriptionTextView.setText(english ? tip.getDescriptionEn() : tip.getDescriptionAr());
        // "YYYY-MM-DD HH:MM:SS" is shown as its date part, as in the tips list.
        String date = tip.getCreatedAt();
        // getCreatedAt maps null to "", so only a blank value hides the date. " A B " is trimmed
        // to "A B" and shows "A", and a value with no space is shown whole.
        if (date != null && !date.trim().isEmpty()) {
            dateTextView.setText(date.trim().split(" ")[0]);
            dateTextView.setVisibility(View.VISIBLE);
        } else {
            dateTextView.setVisibility(View.GONE);
        }
    }

    private void loadImage(String baseUrl, String image) {
        // Null and empty paths get the placeholder without Picasso. Otherwise Picasso shows the
        // placeholder while it loads and again if the load fails.
        if (image == null || image.isEmpty()) {
            imageView.setImageResource(R.drawable.place_holder_icon);
            return;
        }
        Picasso.with(this)
                .load(baseUrl + image)
                .placeholder(R.drawable.place_holder_icon)
                .error(R.drawable.place_holder_icon)
                .into(imageView);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.onAttach(base));
    }
}
