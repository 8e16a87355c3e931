/*
 * Shows videos as RecyclerView rows with a title, a description and a rounded thumbnail, choosing
 * English or Arabic text from the saved language on every bind. setApiResponse replaces the list
 * and redraws all rows. Tapping a row opens VideoDetailsActivity with the whole Video object and
 * the type "video".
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

import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.video.Video;
import com.miterex.americana.ui.activities.VideoDetailsActivity;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.RecyclerViewAdapterHolder> {
    private List<Video> videoList;

    private Activity mActivity;

    public VideosAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * set data to recycle view
     */
    public void setApiResponse(List<Video> videos) {

        // The list is kept by reference; passing null leaves the adapter with zero rows.
        videoList = videos;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewAdapterHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        int layoutIdForListItem = R.layout.video_item;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(layoutIdForListItem, viewGroup, false);

        return new RecyclerViewAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapterHolder holder, int position) {


        final Video video = videoList.get(position);

        // Read on every bind, so a language change shows after the next redraw; any value other
        // than "en" uses the Arabic fields.
        if (Utilities.getLanguageFromSharedPreferences(mActivity).equals("en")) {

            holder.videoNameTextView.setText(video.getTitle_en());
            holder.videoDescriptionTextView.setText(video.getDescription_en());
        } else {
            holder.videoNameTextView.setText(video.getTitle_ar());
            holder.videoDescriptionTextView.setText(video.getDescription_ar());
        }


        // The image path is appended to the base address; fit() sizes it to the view before
        // CircleTransform(8,0) is applied.
        Picasso.with(mActivity).load("http://images.example/public" + video.getImage()).transform(new CircleTransform(8,0)).fit().into(holder.videoImageView);


        holder.parentLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, VideoDetailsActivity.class);
                // The Video object itself goes into the extras, so VideoDetailsActivity reads it
                // back under "myData" and needs no further lookup.
                intent.putExtra("myData", video);
                intent.putExtra("type", "video");

                mActivity.startActivity(intent);


            }
        });
    }


    @Override
    public int getItemCount() {
        // Null before the first setApiResponse, giving zero rows.
        if (videoList != null) {
            return videoList.size();
        }
        return 0;
    }


    //define Holder items and function to get android  views
    public class RecyclerViewAdapterHolder extends RecyclerView.ViewHolder {
        private TextView videoNameTextView;
        private TextView videoDescriptionTextView;
        private ImageView videoImageView;

        private LinearLayout parentLinearLayout;

        /**
         * Looks up the views once per inflated row so each bind reuses them.
         */
        public RecyclerViewAdapterHolder(View itemView) {
            super(itemView);

            videoNameTextView = itemView.findViewById(R.id.video_title);
            videoDescriptionTextView = itemView.findViewById(R.id.video_descroption);
            videoImageView = itemView.findViewById(R.id.video_image);

            parentLinearLayout = itemView.findViewById(R.id.media_layout);

        }

    }


}
