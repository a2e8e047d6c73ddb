/*
 * Lists image paths in a RecyclerView. init builds the adapter, and setImages can hand it paths
 * from then on. onCreateView attaches that same adapter to the inflated list, so paths set earlier
 * appear once the view exists.
 */
package com.melranex.removemark.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hjg.wtjs.R;
import com.melranex.removemark.adapter.VideoAdapter;

import java.util.List;

/**
 * Image tab of My Files: the image paths in dir, one row each.
 * init must be called before use; it builds the adapter, so setImages works before the view exists.
 */
public class MyImageFragment extends Fragment {

    private VideoAdapter adapter;

    public void init(Context context, Activity activity, String dir) {
        // The last argument is false here and true in MyVideoFragment; it is the only difference
        // between the two adapters.
        adapter = new VideoAdapter(context, activity, dir, false);
    }

    public void setImages(List<String> images) {
        // Calling this before init throws NullPointerException, since adapter is assigned only in
        // init.
        adapter.setImagePaths(images);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_file, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.fileRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }
}
