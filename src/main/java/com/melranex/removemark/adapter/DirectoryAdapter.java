/*
 * Row 0 stands for all videos. Every later row shows one key of the map passed to setDirectories,
 * with the folder's last path segment and its video count. dirPaths is a snapshot of the map's
 * keys taken in setDirectories, so row i reads dirPaths[i-1]. Clicks are forwarded to an optional
 * OnDirectoryClickListener, split into the all-videos row and folder rows.
 */
package com.melranex.removemark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hjg.wtjs.R;
import com.melranex.removemark.model.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Folder list of the video picker. Row 0 is "all videos" with the total count, then one row per
 * folder (last path segment + count), in the map's iteration order.
 */
public class DirectoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private Map<String, List<VideoInfo>> videosByDir = new HashMap<>();
    private List<String> dirPaths = new ArrayList<>();
    private List<VideoInfo> allVideos = new ArrayList<>();
    private OnDirectoryClickListener listener;

    public DirectoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * byDir must not be null because keySet is called on it. The map is stored as given, so if it
     * changes later without another call here, dirPaths no longer matches it.
     */
    public void setDirectories(Map<String, List<VideoInfo>> byDir, List<VideoInfo> all) {
        this.videosByDir = byDir;
        this.allVideos = all;
        dirPaths = new ArrayList<>(byDir.keySet());
        notifyDataSetChanged();
    }

    public void setListener(OnDirectoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_directory, parent, false);
        return new DirViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        DirViewHolder holder = (DirViewHolder) viewHolder;
        if (position == 0) {
            holder.nameText.setText(context.getString(R.string.all_videos));
            holder.countText.setText(context.getString(R.string.video_count, allVideos.size()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; with none set, the click does nothing.
                    if (listener != null) listener.onAllVideosClick(position);
                }
            });
            return;
        }
        // Row 3 shows dirPaths[2]. For a path with no slash, lastIndexOf returns -1, so substring
        // starts at 0 and the whole path is shown.
        final String path = dirPaths.get(position - 1);
        List<VideoInfo> videos = videosByDir.get(path);
        holder.nameText.setText(path.substring(path.lastIndexOf("/") + 1));
        // A key whose list is null shows a count of 0 instead of throwing.
        holder.countText.setText(context.getString(R.string.video_count, videos == null ? 0 : videos.size()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDirClick(position, path);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra row is the all-videos entry, so an empty map still shows one row.
        return dirPaths.size() + 1;
    }

    static class DirViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, countText;

        DirViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.dirNameText);
            countText = itemView.findViewById(R.id.dirCountText);
        }
    }

    public interface OnDirectoryClickListener {
        void onAllVideosClick(int position);

        void onDirClick(int position, String path);
    }
}
