/*
 * Shows a list of videos for picking one, highlighting the row whose path equals the current
 * selectedVideo's path. setSelectedVideo has to be called before rows are bound, because each bind
 * reads selectedVideo. A row tap makes that video the selection and reports it to the optional
 * listener. It then redraws the previously highlighted row and the tapped one, so the highlight
 * moves.
 */
package com.melranex.removemark.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hjg.wtjs.R;
import com.melranex.removemark.UriHelper;
import com.melranex.removemark.model.VideoInfo;
import com.melranex.removemark.util.TimeFormatter;
import com.melranex.removemark.view.SquareRelativeyout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoSelectAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<VideoInfo> videoList = new ArrayList<>();
    /**
     * The current choice. Rows are matched against it by path, not by object identity.
     */
    private VideoInfo selectedVideo;
    private OnVideoSelectListener listener;
    private RequestOptions glideOptions;
    /**
     * The row last bound as highlighted (0 before any), so a click redraws it to clear the highlight.
     */
    private int selectedIndex = 0;

    public VideoSelectAdapter(Context context) {
        this.context = context;
        // CenterCrop runs first, then corners with a radius of 10 px are cut. The same drawable
        // serves as placeholder, error image and null-model fallback.
        glideOptions =
                new RequestOptions()
                        .placeholder(R.drawable.ic_video_image)
                        .error(R.drawable.ic_video_image)
                        .fallback(R.drawable.ic_video_image)
                        .transforms(new CenterCrop(), new RoundedCorners(10));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSelectViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSelectViewHolder(((SelectViewHolder) holder),position);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public SelectViewHolder createSelectViewHolder(ViewGroup parent, int viewType) {
        if (context == null) context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_select_video, parent, false);
        return new SelectViewHolder(view);
    }


    public void setListener(OnVideoSelectListener listener) {
        this.listener = listener;
    }

    public void bindSelectViewHolder(final SelectViewHolder holder,final int position) {
        final VideoInfo videoBean = videoList.get(position);
        // On API 29 and above, thumbnails load through a content Uri built from the video id.
        // Older versions load from the file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // thumbnail(0.2f) makes Glide show a 20% size version while the full frame loads.
            Glide.with(context).load(UriHelper.getVideoUri(context, videoBean.getVideoId())).thumbnail(0.2f).apply(glideOptions).into(holder.thumbnail);
        }else {
            Glide.with(context).load(videoBean.getPath()).apply(glideOptions).into(holder.thumbnail);
        }
        // A matching row also stores its position in selectedIndex, so the next tap knows which
        // row to redraw without the highlight.
        if (com.blankj.utilcode.util.StringUtils.equals(selectedVideo.getPath(), videoBean.getPath())){
            selectedIndex = position;
            holder.videoItemLayout.setBackgroundResource(R.drawable.select_video_background);
        }else {
            holder.videoItemLayout.setBackgroundResource(R.drawable.select_video_no_backgrouon);
        }
        holder.durationText.setText(TimeFormatter.formatDuration(videoBean.getDuration()));
        holder.nameText.setText(videoBean.getName());
        // getModifiedTime is passed to Date as milliseconds since the epoch and printed as
        // two-digit year, month and day.
        Date date = new Date(videoBean.getModifiedTime());
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
        holder.dateText.setText(format.format(date));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with row 2 highlighted and row 5 tapped, row 2 is redrawn and no longer
                // matches the new selectedVideo, so it gets the plain background; selectedIndex
                // becomes 5 and row 5 is redrawn highlighted.
                selectedVideo = videoBean;
                if (listener != null)   listener.onVideoSelected(videoBean);

                notifyItemChanged(selectedIndex);
                selectedIndex = position;
                notifyItemChanged(position);
            }
        });
    }

    static class SelectViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameText,durationText,dateText;
        RelativeLayout itemLayout;
        SquareRelativeyout videoItemLayout;

        SelectViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            videoItemLayout = itemView.findViewById(R.id.videoItemLayout);
            thumbnail = itemView.findViewById(R.id.selectVideoImage);
            nameText = itemView.findViewById(R.id.videoNameText);
            durationText = itemView.findViewById(R.id.videoDurationText);
            dateText = itemView.findViewById(R.id.videoDateText);
        }
    }


    /**
     * Only stores the value and redraws nothing, so the highlight shows the next time rows are
     * bound, for example after setVideoList.
     */
    public void setSelectedVideo(VideoInfo videoBean) {
        selectedVideo = videoBean;
    }

    /**
     * Keeps the given list reference and redraws all rows.
     */
    public void setVideoList(List<VideoInfo> videoList) {
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    public interface OnVideoSelectListener{
        void onVideoSelected(VideoInfo videoBean);
    }
}
