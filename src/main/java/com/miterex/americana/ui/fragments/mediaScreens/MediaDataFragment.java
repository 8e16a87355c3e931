/*
 * Shows one category's media as a vertical list. onCreateView reads the "data" list and the
 * "mediaType" argument, then attaches a VideosAdapter or a PhotosAdapter to the RecyclerView,
 * depending on the media kind. Either adapter receives the same list of Video items.
 */
package com.miterex.americana.ui.fragments.mediaScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.video.Video;
import com.miterex.americana.views.PhotosAdapter;
import com.miterex.americana.views.VideosAdapter;

import java.util.ArrayList;

public class MediaDataFragment extends Fragment {

    private RecyclerView mRecyclerView;

    private VideosAdapter mVideosAdapter;
    private PhotosAdapter mPhotosAdapter;

    private ArrayList<Video> mediaList;

    /**
     * Starts as an empty string. It is overwritten from the "mediaType" argument only when a
     * "data" list is present.
     */
    private String mediaType = "";


    public MediaDataFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_data, container, false);

        if (getArguments() != null) {
            // The page stays empty unless a "data" list was passed in. MediaCategoryFragment
            // leaves that list out for media types other than "video" and "photo".
            if (getArguments().getParcelableArrayList("data") != null) {
                mediaList = getArguments().getParcelableArrayList("data");
                mediaType = getArguments().getString("mediaType");

                if (mediaList != null) {
                    mRecyclerView = view.findViewById(R.id.media_recycler_view);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                    // Only "video" and "photo" attach an adapter. Any other value leaves the
                    // RecyclerView with its layout manager but no adapter.
                    if (mediaType.equals("video")) {

                        mVideosAdapter = new VideosAdapter(getActivity());
                        mRecyclerView.setAdapter(mVideosAdapter);
                        mVideosAdapter.setApiResponse(mediaList);

                    }else if (mediaType.equals("photo")) {

                        mPhotosAdapter = new PhotosAdapter(getActivity());
                        mRecyclerView.setAdapter(mPhotosAdapter);
                        mPhotosAdapter.setApiResponse(mediaList);

                    }

                }

            }
        }

        return view;
    }

}
