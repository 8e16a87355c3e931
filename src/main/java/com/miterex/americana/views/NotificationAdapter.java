/*
 * Shows notifications as rows of title and body text, with no click handling. setData stores the
 * list and redraws all rows; until it is called the adapter reports zero rows.
 */
package com.miterex.americana.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.notification.NotificationData;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.RecyclerViewAdapterHolder> {
    private Activity mActivity;
    private ArrayList<NotificationData> notificationDatas;

    public NotificationAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Keeps the caller's list itself; binding reads it by position, so it must not shrink without
     * another notify call.
     */
    public void setData(ArrayList<NotificationData> data) {
        notificationDatas = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerViewAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
        RecyclerViewAdapterHolder vh = new RecyclerViewAdapterHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewAdapterHolder holder, int position) {
        holder.noficationTitle.setText(notificationDatas.get(position).getTitle());
        holder.noficationDetails.setText(notificationDatas.get(position).getBody());

    }

    @Override
    public int getItemCount() {
        if (notificationDatas != null)
            return notificationDatas.size();
        return 0;
    }

    /**
     * Holds the two text views, looked up once per inflated row so that rebinding does not repeat
     * findViewById.
     */
    public class RecyclerViewAdapterHolder extends RecyclerView.ViewHolder {
        private TextView noficationTitle, noficationDetails;

        public RecyclerViewAdapterHolder(@NonNull View itemView) {
            super(itemView);
            noficationTitle = itemView.findViewById(R.id.notification_title);
            noficationDetails = itemView.findViewById(R.id.notification_discription);

        }
    }
}
