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
import com.miterex.americana.ui.activities.PhotoDetailsActivity;
import com.miterex.americana.utils.FontAwesome;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Define the photo data source to be shown in the RecyclerView
 * Provide a reference to the views for each data item.
 */
public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.RecyclerViewAdapterHolder> {

    //RecyclerView data structure (Model)
    private List<Video> videoList;
    /**
     * Kept as an Activity because it reads the language preference, gives Picasso its context and
     * starts PhotoDetailsActivity, which needs no new-task flag when started from an Activity.
     */
    private Activity mActivity;

    public PhotosAdapter(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Provide a reference to the views for each data item.
     */
    public class RecyclerViewAdapterHolder extends RecyclerView.ViewHolder {
        private TextView videoNameTextView;
        private TextView videoDescriptionTextView;
        private ImageView videoImageView;
        private FontAwesome playFontAwesome;
        private LinearLayout parentLinearLayout;

        public RecyclerViewAdapterHolder(View itemView) {
            super(itemView);
            videoNameTextView = itemView.findViewById(R.id.video_title);
            videoDescriptionTextView = itemView.findViewById(R.id.video_descroption);
            videoImageView = itemView.findViewById(R.id.video_image);
            playFontAwesome = itemView.findViewById(R.id.play_font_awesome);
            parentLinearLayout = itemView.findViewById(R.id.media_layout);

            //Hide FontAwesome Play Object (to be showed only in video section)
            playFontAwesome.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set the list of items to show,
     * Finally notify dataSetChanged to refresh data source on the RecyclerView adapter
     */
    public void setApiResponse(List<Video> videoList) {
        // The list is kept by reference and every row is rebound; passing null empties the list.
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Create new views (invoked by the layout manager)
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        RecyclerViewAdapterHolder myViewHolder = new RecyclerViewAdapterHolder(itemLayoutView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapterHolder holder, int position) {
        // Get element from your data source at this position and replace the contents of the view with that element
        final Video video = videoList.get(position);
        // Any stored language other than "en" shows the Arabic title and description.
        if (Utilities.getLanguageFromSharedPreferences(mActivity).equals("en")) {
            holder.videoNameTextView.setText(video.getTitle_en());
            holder.videoDescriptionTextView.setText(video.getDescription_en());
        } else {
            holder.videoNameTextView.setText(video.getTitle_ar());
            holder.videoDescriptionTextView.setText(video.getDescription_ar());
        }

        // fit() scales the image to the ImageView bounds, so loading waits until the view has been
        // measured.
        Picasso.with(mActivity).load("http://media.example/demos/app/public" + video.getImage()).
                transform(new CircleTransform(8, 0))
                .fit()
                .into(holder.videoImageView);

        // The listener is replaced on every bind, so a recycled row opens the video it was bound
        // to last.
        holder.parentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mActivity, PhotoDetailsActivity.class);
                // "type" tells PhotoDetailsActivity the item is a photo.
                mIntent.putExtra("myData", video);
                mIntent.putExtra("type", "photo");
                mActivity.startActivity(mIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before setApiResponse the list is null and no rows are shown.
        if (videoList != null)
            return videoList.size();
        else
            return 0;
    }
}
