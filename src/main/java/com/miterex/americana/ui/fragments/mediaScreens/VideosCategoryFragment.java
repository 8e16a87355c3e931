/*
 * Inflates the fragment_videos_category layout and returns it as the fragment's view without
 * binding any data.
 */
package com.miterex.americana.ui.fragments.mediaScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.video.VideosResponse;
import com.miterex.americana.views.VideosAdapter;

public class VideosCategoryFragment extends Fragment {

    private RecyclerView mRecyclerView;

    private VideosAdapter mVideosAdapter;

    private VideosResponse videosResponse;

    public VideosCategoryFragment() {
        // Required empty public constructor
    }


    /**
     * The container is passed for layout parameters only; attachToRoot is false because the
     * fragment manager adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos_category, container, false);

        return view;
    }

}
