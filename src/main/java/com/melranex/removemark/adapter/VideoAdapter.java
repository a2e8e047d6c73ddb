/*
 * Lists either videos or image files from one folder in a RecyclerView, chosen once by the
 * isVideoMode flag passed to the constructor. In video mode the rows come from videoList of
 * VideoInfo beans, and in image mode from imagePaths of path strings; getItemCount and
 * bindVideoViewHolder both branch on the flag. One VideoMenuPopup is shared by all rows: each tap
 * on a row's more icon sets the popup's offsets and row data, then shows it. The popup's callbacks
 * lead to the rename, delete, share and show-path dialogs defined here. Renames and deletes change
 * the file on disk, update the in-memory list, redraw rows and ask the media scanner to rescan the
 * affected paths.
 */
package com.melranex.removemark.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.hjg.wtjs.R;
import com.melranex.removemark.activity.VideoPlayActivity;
import com.melranex.removemark.model.VideoInfo;
import com.melranex.removemark.util.FileUtils;
import com.melranex.removemark.util.RoundedTransformation;
import com.melranex.removemark.util.ShareHelper;
import com.melranex.removemark.util.TimeFormatter;
import com.melranex.removemark.view.VideoMenuPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter {

    private Context context;
    private Activity activity;
    /**
     * Backing data for video mode. setVideoList replaces the reference, and this list is only read
     * when isVideoMode is true.
     */
    private List<VideoInfo> videoList = new ArrayList<>();
    /**
     * Backing data for image mode, holding one file path per row and replaced by setImagePaths.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Folder that renamed files are written into: a rename target is rootPath + "/" + the typed
     * name + the old extension, whatever folder the file came from.
     */
    private String rootPath;
    private boolean isVideoMode = true;
    /**
     * Built once in the constructor and applied to every thumbnail in both modes.
     */
    private RequestOptions glideOptions;
    /**
     * A single popup serves all rows, so the row whose more icon was tapped last supplies the data
     * its callbacks receive.
     */
    private VideoMenuPopup popupMenu;

    public VideoAdapter(Context context, Activity activity, String rootPath, boolean isVideoMode) {
        this.context = context;
        this.activity = activity;
        this.rootPath = rootPath;
        this.isVideoMode = isVideoMode;

        // Corner rounding with a 5.0F argument. The four flags are passed as given to
        // setSquareCorners.
        RoundedTransformation roundedCornersTransformation = new RoundedTransformation(context,5.0F);
        roundedCornersTransformation.setSquareCorners(false,false,true,true);
        // The same drawable covers loading, load failure and a null model. CenterCrop runs before
        // the rounding, so the corners are cut on the already cropped image.
        glideOptions =
                new RequestOptions()
                        .placeholder(R.drawable.ic_video_image)
                        .error(R.drawable.ic_video_image)
                        .fallback(R.drawable.ic_video_image)
                        .transforms(new CenterCrop(), roundedCornersTransformation);

        popupMenu = new VideoMenuPopup(context);
        // 设置菜单点击事件监听
        if (isVideoMode){
            // Video mode installs the VideoInfo-based listener and image mode installs the
            // path-based one. Only one is ever set, so bind must feed the popup data of the
            // matching kind.
            popupMenu.setOnMenuItemListener(new VideoMenuPopup.OnMenuItemListener() {
                @Override
                public void onRename(VideoInfo videoBean, int position) {
                    renameVideo(videoBean,position);
                }

                @Override
                public void onShare(String path) {
                    shareFile(path);
                }

                @Override
                public void onDelete(VideoInfo videoBean, int position) {
                    confirmDeleteVideo(videoBean);
                }

                @Override
                public void onShowPath(String path) {
                    showFilePath(path);
                }
            });
        } else {
            // Image-mode callbacks carry a path string instead of a VideoInfo and route to the
            // image variants of rename and delete.
            popupMenu.setOnMenuActionListener(new VideoMenuPopup.OnMenuActionListener() {
                @Override
                public void onShare(String path) {
                    shareFile(path);
                }

                @Override
                public void onRename(String path, int position) {
                    renameImage(path,position);
                }

                @Override
                public void onShowPath(String path) {
                    showFilePath(path);
                }

                @Override
                public void onDelete(String path, int position) {
                    confirmDeleteImage(path);
                }
            });
        }
    }

    /**
     * 删除视频确认对话框
     */
    private void confirmDeleteVideo(VideoInfo videoBean) {
        // The title is the video's name, and the Cancel button only closes the dialog.
        new MaterialDialog.Builder(context).title(videoBean.getName())
                .content(FileUtils.getAppString(R.string.want_to_delete))
                .positiveText(FileUtils.getAppString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The list and view change only when deleteFile reports success; otherwise nothing
                // in the adapter changes.
                if (FileUtils.deleteFile(videoBean.getPath())){
                    Toast.makeText(context, FileUtils.getAppString(R.string.delete_successfully), Toast.LENGTH_SHORT).show();
                    scanMedia(videoBean.getPath());
                    // List.remove(Object) drops the same VideoInfo object the menu was given, so
                    // the stored position is not needed here. The whole list is then redrawn.
                    videoList.remove(videoBean);
                    notifyDataSetChanged();
                }
            }
        }).negativeText(FileUtils.getAppString(R.string.cancel)).show();

    }

    /**
     * 重命名视频
     */
    private void renameVideo(VideoInfo videoBean,int position) {
        // The input is prefilled with the name minus its extension. The extension taken from the
        // path is appended to whatever is typed, so the user cannot change it.
        String name = FileUtils.removeExtension(videoBean.getName());
        String suffix = FileUtils.getExtension(videoBean.getPath());
        new MaterialDialog.Builder(context)
                .title(FileUtils.getAppString(R.string.rename))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(FileUtils.getAppString(R.string.new_name), name,false
                        , new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                EditText editText = dialog.getInputEditText();
                                if (editText != null) {
                                    editText.setHintTextColor(Color.parseColor("#ffffff"));
                                }
                                // This callback runs on every edit because of
                                // alwaysCallInputCallback below. Empty input shows a message; a
                                // name whose target rootPath/input+suffix already exists disables
                                // the OK button and shows a message; any other input clears the
                                // message.
                                if (TextUtils.isEmpty(input)) {
                                    dialog.setContent(FileUtils.getAppString(R.string.name_cannot));
                                }else if (FileUtils.pathExists(rootPath+"/"+input.toString() + suffix)){
                                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                                    dialog.setContent(FileUtils.getAppString(R.string.name_already));
                                } else {
                                    dialog.setContent((CharSequence) null);
                                }
                            }
                        }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The final text is read from the edit field, and the new path is built the same
                // way the input check built it.
                String newName = dialog.getInputEditText().getText().toString();
                String newPath = rootPath+"/"+newName+suffix;
                File file = new File(videoBean.getPath());
                // Renames only an existing regular file. If the file is missing or is a directory,
                // the dialog closes without a toast.
                if (file.exists() && file.isFile() && newPath != null) {
                    File newFile = new File(newPath);
                    if (file.renameTo(newFile)){
                        Toast.makeText(context,FileUtils.getAppString(R.string.modified_success),Toast.LENGTH_SHORT).show();
                        // The old path is scanned before the bean changes and the new path after,
                        // so the media library hears about both the vanished file and the new one.
                        scanMedia(videoBean.getPath());
                        // The bean is updated in place, so the same object inside videoList now
                        // carries the new path and name. For example, "clip" plus the suffix
                        // becomes "holiday" plus the same suffix, and only this row is redrawn.
                        videoBean.setPath(newPath);
                        videoBean.setName(newName+suffix);
                        notifyItemChanged(position);
                        scanMedia(newPath);
                    } else Toast.makeText(context,FileUtils.getAppString(R.string.Modification_failed),Toast.LENGTH_SHORT).show();
                }
            }
        }).alwaysCallInputCallback().show();
    }

    /**
     * 删除图片确认对话框
     */
    private void confirmDeleteImage(String path) {
        // The title is the file's name taken from the path.
        new MaterialDialog.Builder(context).title(FileUtils.getFileName(path))
                .content(FileUtils.getAppString(R.string.delete_the_image_file))
                .positiveText(FileUtils.getAppString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (FileUtils.deleteFile(path)){
                    Toast.makeText(context, FileUtils.getAppString(R.string.delete_successfully), Toast.LENGTH_SHORT).show();
                    scanMedia(path);
                    // List.remove(Object) drops the first entry equal to this path, then every row
                    // is redrawn.
                    imagePaths.remove(path);
                    notifyDataSetChanged();
                }
            }
        }).negativeText(FileUtils.getAppString(R.string.cancel)).show();
    }

    /**
     * 重命名图片
     */
    private void renameImage(String path,int position) {
        // Follows the same flow as renameVideo, but reads the name and extension from a bare path.
        String name = FileUtils.removeExtension(FileUtils.getFileName(path));
        String suffix = FileUtils.getExtension(path);
        new MaterialDialog.Builder(context)
                .title(FileUtils.getAppString(R.string.rename))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(FileUtils.getAppString(R.string.new_name), name,false
                        , new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                EditText editText = dialog.getInputEditText();
                                if (editText != null) {
                                    editText.setHintTextColor(Color.parseColor("#ffffff"));
                                }
                                if (TextUtils.isEmpty(input)) {
                                    dialog.setContent(FileUtils.getAppString(R.string.name_cannot));
                                }else if (FileUtils.pathExists(rootPath+"/"+input.toString() + suffix)){
                                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                                    dialog.setContent(FileUtils.getAppString(R.string.name_already));
                                } else {
                                    dialog.setContent((CharSequence) null);
                                }
                            }
                        }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                String newName = dialog.getInputEditText().getText().toString();
                String newPath = rootPath+"/"+newName+suffix;
                File file = new File(path);
                if (file.exists() && file.isFile() && newPath != null) {
                    File newFile = new File(newPath);
                    if (file.renameTo(newFile)){
                        Toast.makeText(context,FileUtils.getAppString(R.string.modified_success),Toast.LENGTH_SHORT).show();
                        scanMedia(path);
                        // Image rows have no bean to update, so the list entry at the row's
                        // captured position is overwritten with the new path.
                        imagePaths.set(position,newPath);
                        notifyItemChanged(position);
                        scanMedia(newPath);
                    } else Toast.makeText(context,FileUtils.getAppString(R.string.Modification_failed),Toast.LENGTH_SHORT).show();
                }
            }
        }).alwaysCallInputCallback().show();
    }


    /**
     * 分享文件
     */
    private void shareFile(String path) {
        // Offers the file under any MIME type, with the stream Uri from ShareHelper.getFileUri.
        // The chooser is started from the Activity passed to the constructor.
        ShareCompat.IntentBuilder.from(activity)
                .setType("*/*")
                .setStream(ShareHelper.getFileUri(context, new File(path)))
                .setChooserTitle(FileUtils.getAppString(R.string.Share_to_a_friend))
                .startChooser();
    }

    /**
     * 显示文件路径对话框
     */
    private void showFilePath(String path) {
        // Shows the path after a localized storage label, in a dialog with no buttons set.
        new MaterialDialog.Builder(context).title(FileUtils.getAppString(R.string.file_path))
                .content(FileUtils.getAppString(R.string.Phone_storage)+path).show();
    }

    /**
     * 通知媒体库扫描文件
     */
    private void scanMedia(String path) {
        // The MIME type is passed as null, so the scanner infers it from the file extension. The
        // completion callback only logs the scanned path and the resulting Uri.
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + scannedPath + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideoViewHolder(((VideoViewHolder) holder),position);
    }

    @Override
    public int getItemCount() {
        // Counts whichever list matches the mode fixed at construction and ignores the other.
        return isVideoMode ? videoList.size() : imagePaths.size();
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the parent's context if the adapter got a null one; Glide loads and
        // dialogs later use this same field.
        if (context == null) context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_my_video, parent, false);
        return new VideoViewHolder(view);
    }

    public void bindVideoViewHolder(final VideoViewHolder holder, final int position) {
        // The video branch ends with a return, and everything after it handles image rows.
        if (isVideoMode) {
            final VideoInfo videoBean = videoList.get(position);

            // Thumbnails in video mode are loaded by file path through the shared options.
            Glide.with(context).load(videoBean.getPath()).apply(glideOptions).into(holder.thumbnail);

            holder.nameTextView.setText(videoBean.getName());
            holder.timeText.setText(TimeFormatter.formatDuration(videoBean.getDuration()));

            holder.moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    // 获取点击View的位置
                    v.getLocationOnScreen(location);
                    // location[1] is the top of the tapped icon on screen. It decides whether the
                    // popup opens below the icon or is shifted up by its own height: with y 1800,
                    // a 400 px popup and a 2000 px screen, 1800 + 400 > 2000 gives an offset of
                    // -400, and otherwise the offset is 0.
                    int clickViewY = location[1];

                    // Shifts the popup left by the thumbnail width minus the icon width. With a
                    // 300 px thumbnail and a 40 px icon the offset is -260.
                    int xOffset = -(holder.thumbnail.getWidth() - holder.moreImage.getWidth());
                    popupMenu.setOffsetX(xOffset);

                    // 计算弹窗显示位置
                    if (clickViewY + popupMenu.getHeight() > popupMenu.getScreenHeight()) {
                        popupMenu.setOffsetY(-popupMenu.getHeight());
                    } else {
                        popupMenu.setOffsetY(0);
                    }

                    // 设置菜单项数据
                    popupMenu.setVideoData(videoBean, position);

                    // 显示弹窗
                    popupMenu.show(v);
                }
            });

            holder.topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    // The bean itself is sent as an extra, so VideoInfo must be Serializable or
                    // Parcelable for putExtra to accept it.
                    intent.putExtra("videoBean", videoBean);
                    context.startActivity(intent);
                }
            });
            return;
        }

        // Image rows have no duration, so the time area is hidden.
        holder.timeLayout.setVisibility(View.GONE);

        // Captured for the click handlers below, together with the bound position.
        final String imagePath = imagePaths.get(position);
        Glide.with(context).load(imagePath).apply(glideOptions).into(holder.thumbnail);

        holder.nameTextView.setText(FileUtils.getFileName(imagePath));
        holder.moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int y = location[1];
                // Image rows use a fixed horizontal offset of -238 instead of the width-based one,
                // while the vertical rule matches the video branch.
                popupMenu.setOffsetX(-238);
                if (y + popupMenu.getHeight() > popupMenu.getScreenHeight()) {
                    popupMenu.setOffsetY(-popupMenu.getHeight());
                } else {
                    popupMenu.setOffsetY(0);
                }
                // Path-based data, matching the path-based listener installed for image mode.
                popupMenu.setImageData(imagePath, position);
                popupMenu.show(v);
            }
        });

        holder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager gets the whole path list and opens at this row, with page numbers
                // shown and downloading turned off.
                PictureConfig options =
                        new PictureConfig.Builder()
                                .setListData((ArrayList<String>) imagePaths)
                                .setPosition(position)                         //起始位置
                                .setIsShowNumber(true)
                                .needDownload(false)
                                .setPlaceHolder(R.drawable.ic_video_image)
                                .build();
                //跳转至预览界面
                ImagePagerActivity.startActivity(context, options);
            }
        });
    }

    /**
     * Caches one row's views. timeLayout is only touched in image mode, where it is hidden.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView timeText,nameTextView;
        ImageView moreImage;
        RelativeLayout topLayout;
        RelativeLayout timeLayout;
        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.videoImageView);
            timeText = itemView.findViewById(R.id.videoTimeText);
            nameTextView = itemView.findViewById(R.id.videoNameTextView);
            moreImage = itemView.findViewById(R.id.videoMoreImage);
            topLayout = itemView.findViewById(R.id.videoTopLayout);
            timeLayout = itemView.findViewById(R.id.videoTimeLayout);

        }
    }


    /**
     * Replaces the video list reference and redraws all rows.
     */
    public void setVideoList(List<VideoInfo> videoList) {
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    /**
     * Replaces the image path list reference and redraws all rows. It is used only in image mode.
     */
    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
        notifyDataSetChanged();
    }
}
