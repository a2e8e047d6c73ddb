/*
 * Builds the menu view once in the constructor and binds its four items. The row data and offsets
 * are stored in fields beforehand and read at click time, and show places the popup below the
 * anchor. The stored data is never cleared, so a click reports whatever the last set call left.
 */
package com.melranex.removemark.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.hjg.wtjs.R;
import com.melranex.removemark.model.VideoInfo;

/**
 * Rename / share / delete / show path menu for one row of VideoAdapter. The adapter sets one
 * listener for good: OnMenuItemListener works on the data from setVideoData, OnMenuActionListener
 * on the path from setImageData. A click dismisses the popup and then reports.
 */
public class VideoMenuPopup extends PopupWindow {

    private Context context;
    private View contentView;
    private int offsetX;
    private int offsetY;

    private VideoInfo videoInfo;
    private String imagePath;
    /**
     * Shared by both data setters; whichever of setVideoData or setImageData ran last decides it.
     */
    private int position;

    private OnMenuItemListener menuItemListener;
    private OnMenuActionListener menuActionListener;

    public VideoMenuPopup(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_video_menu, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点击外部关闭
        setFocusable(true);
        setOutsideTouchable(true);
        // Older Android versions only dismiss a PopupWindow on outside touches when it has a
        // background drawable; a transparent one adds no visible frame.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        contentView.findViewById(R.id.menuRename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed before the listener runs, so it is already closed when the
                // listener reacts.
                dismiss();
                if (menuItemListener != null) menuItemListener.onRename(videoInfo, position);
                if (menuActionListener != null) menuActionListener.onRename(imagePath, position);
            }
        });
        contentView.findViewById(R.id.menuShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With menuItemListener set, setVideoData must have run first, because getPath is
                // called on videoInfo directly.
                if (menuItemListener != null) menuItemListener.onShare(videoInfo.getPath());
                if (menuActionListener != null) menuActionListener.onShare(imagePath);
            }
        });
        contentView.findViewById(R.id.menuDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (menuItemListener != null) menuItemListener.onDelete(videoInfo, position);
                if (menuActionListener != null) menuActionListener.onDelete(imagePath, position);
            }
        });
        contentView.findViewById(R.id.menuPath).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (menuItemListener != null) menuItemListener.onShowPath(videoInfo.getPath());
                if (menuActionListener != null) menuActionListener.onShowPath(imagePath);
            }
        });
    }

    public void setOnMenuItemListener(OnMenuItemListener listener) {
        this.menuItemListener = listener;
    }

    public void setOnMenuActionListener(OnMenuActionListener listener) {
        this.menuActionListener = listener;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Measured height of the menu content in pixels (not the WRAP_CONTENT setting).
     */
    @Override
    public int getHeight() {
        // Measured with no size limits on every call, so the value is the content's natural height
        // whatever the screen or anchor.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return contentView.getMeasuredHeight();
    }

    /**
     * Full display height in pixels, from the same context the menu was inflated with.
     */
    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public void setVideoData(VideoInfo videoInfo, int position) {
        this.videoInfo = videoInfo;
        this.position = position;
    }

    public void setImageData(String path, int position) {
        this.imagePath = path;
        this.position = position;
    }

    public void show(View anchor) {
        // The offsets are pixels added to the default position at the anchor's bottom-left corner.
        showAsDropDown(anchor, offsetX, offsetY);
    }

    public interface OnMenuItemListener {
        void onRename(VideoInfo videoInfo, int position);

        void onShare(String path);

        void onDelete(VideoInfo videoInfo, int position);

        void onShowPath(String path);
    }

    public interface OnMenuActionListener {
        void onShare(String path);

        void onRename(String path, int position);

        void onShowPath(String path);

        void onDelete(String path, int position);
    }
}
