/*
 * Shows health tips with a title, date, description and picture in the user's language, and opens
 * a detail screen for a tapped tip. setApiResponse first drops tips whose title or description is
 * empty in the saved language, then keeps the rest for binding. onBindViewHolder checks the
 * language and the text again and fills the row only when both hold. It builds the image address
 * from a fixed server prefix and the tip's image path. Tapping a row passes the whole tip and a
 * "health" type to PhotoDetailsActivity.
 */
package com.miterex.americana.views;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.tips.HealthTip;
import com.miterex.americana.ui.activities.PhotoDetailsActivity;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HealthTipsAdapter extends RecyclerView.Adapter<HealthTipsAdapter.RecyclerViewAdapterHolder> {
    private Activity mActivity;
    private List<HealthTip> healthTipList;

    public HealthTipsAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Removes entries from the caller's list itself, not a copy, and then keeps that list; a
     * language other than "ar" or "en" keeps every tip.
     */
    public void setApiResponse(List<HealthTip> healthTipList) {

        if (Utilities.getLanguageFromSharedPreferences(mActivity).equals("ar")) {

            for (int i = 0; i < healthTipList.size(); i++) {


                    if (healthTipList.get(i).getDescriptionAr().length() == 0 || healthTipList.get(i).getTitleAr().length() == 0) {
                        healthTipList.remove(i);
                        // Stepping back one index after remove is needed because later entries
                        // shift left. For three tips where the first two lack Arabic text, i goes
                        // 0, back to -1, 0 again for the second tip, back to -1, then 0 finds the
                        // third tip at index 0.
                        i--;
                    }


            }
        } else if (Utilities.getLanguageFromSharedPreferences(mActivity).equals("en")) {
            for (int i = 0; i < healthTipList.size(); i++) {

                    if (healthTipList.get(i).getDescriptionEn().length() == 0 || healthTipList.get(i).getTitleEn().length() == 0) {
                        healthTipList.remove(i);
                        i--;
                    }

            }
        }

        this.healthTipList = healthTipList;


        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerViewAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.healt_tips_item, parent, false);
        return new RecyclerViewAdapterHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewAdapterHolder holder, final int position) {
        final HealthTip healthTip = healthTipList.get(position);

        // Both the language and non-empty English text must hold; if neither branch applies,
        // nothing is set and the row keeps whatever a recycled view last showed.
        if (Utilities.getLanguageFromSharedPreferences(mActivity).equals("en") && healthTip.getDescriptionEn().length() > 0 && healthTip.getTitleEn().length() > 0) {
            holder.title.setText(healthTip.getTitleEn());
            holder.description.setText(healthTip.getDescriptionEn());
            String date = healthTip.getCreatedAt();
            // A created-at value with a date and a time separated by a space shows only the part
            // before the first space; with no space the whole value is shown, because split then
            // returns it as the only element.
            String[] splitDate = date.split(" ");
            if(splitDate[0] != null) {
                holder.date.setText(splitDate[0]);

            } else {
                holder.date.setText(healthTip.getCreatedAt());

            }

            String imageUrl = "http://content.example/demos/app/public" + healthTip.getImage();
            // fit() sizes the loaded image to the ImageView's bounds, so Picasso waits until the
            // view has been laid out.
            Picasso.with(mActivity).load(imageUrl).transform(new CircleTransform(8, 0)).fit().into(holder.imageView);

            holder.parentLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, PhotoDetailsActivity.class);
                    // The tip object itself goes into the intent, so HealthTip must be a type that
                    // an intent extra can carry.
                    intent.putExtra("myData", healthTip);
                    intent.putExtra("type","health");
                    mActivity.startActivity(intent);
                }
            });
        } else if (Utilities.getLanguageFromSharedPreferences(mActivity).equals("ar") && healthTip.getDescriptionAr().length() > 0 && healthTip.getTitleAr().length() > 0) {
            holder.title.setText(healthTip.getTitleAr());
            holder.description.setText(healthTip.getDescriptionAr());
            String date = healthTip.getCreatedAt();
            String[] splitDate = date.split(" ");
            if(splitDate[0] != null) {
                holder.date.setText(splitDate[0]);

            } else {
                holder.date.setText(healthTip.getCreatedAt());

            }
            String imageUrl = "http://content.example/demos/app/public" + healthTip.getImage();
            Picasso.with(mActivity).load(imageUrl).transform(new CircleTransform(8, 0)).fit().into(holder.imageView);

            holder.parentLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, PhotoDetailsActivity.class);
                    intent.putExtra("myData", healthTip);
                    intent.putExtra("type","health");
                    mActivity.startActivity(intent);
                }
            });
        }




    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setApiResponse has run.
        if (healthTipList != null)
            return healthTipList.size();
        return 0;
    }

    public class RecyclerViewAdapterHolder extends RecyclerView.ViewHolder {
        private TextView title, date, description;
        private ImageView imageView;
        private LinearLayout parentLinearLayout;

        public RecyclerViewAdapterHolder(@NonNull View v) {
            super(v);
            parentLinearLayout = v.findViewById(R.id.parent);
            imageView = v.findViewById(R.id.tipsImage);
            title = v.findViewById(R.id.tile);
            date = v.findViewById(R.id.date);
            description = v.findViewById(R.id.description);
        }

    }
}
