/*
 * Shows every image in the media store as a three-column grid, newest first, with a camera cell at
 * position 0 when the launching intent sets showCamera. A tapped image or a new photo goes through
 * onImagePicked, which branches on the selectMode extra. The two image modes start the delogo or
 * addlogo editor and wait for REQUEST_EDIT. Every other mode returns the path at once. When the
 * editor ends with RESULT_OK or RESULT_FIRST_USER, onActivityResult sets that same code as this
 * activity's result, so the caller sees the editor's outcome.
 */
package com.melranex.removemark.ImageSelector;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hjg.wtjs.R;
import com.lafonapps.common.BaseActivity;
import com.melranex.removemark.ImageSelector.ImageSelectorBuilder.ImageSelectorMode;
import com.melranex.removemark.activity.ImageAddlogoActivity;
import com.melranex.removemark.activity.ImageDelogoActivity;
import com.melranex.removemark.util.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：媒体库图片网格（最新在前），可选第一格拍照。
 * Video modes return the pick as extra "imagePath"; image modes open the image editor and pass
 * its RESULT_OK / RESULT_FIRST_USER up.
 */
public class ImageSelectorActivity extends BaseActivity {

    /**
     * The two request codes let onActivityResult tell a camera return from an editor return.
     */
    private static final int REQUEST_CAMERA = 1008;
    private static final int REQUEST_EDIT = 1009;

    private boolean showCamera;
    private ImageSelectorMode selectMode;
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Target file of the last takePhoto call, read back when the REQUEST_CAMERA result arrives.
     */
    private File cameraFile;

    /**
     * Grid positions are offset by one from imagePaths when showCamera is on. For example, with 10
     * images getItemCount is 11, position 0 is the camera cell and position 4 shows imagePaths[3].
     */
    private RecyclerView.Adapter<ImageHolder> adapter = new RecyclerView.Adapter<ImageHolder>() {
        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ImageSelectorActivity.this).inflate(R.layout.adapter_image_selector, parent, false);
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            // Both views are switched on every bind because a holder can be recycled between the
            // camera cell and an image cell.
            if (showCamera && position == 0) {
                holder.image.setVisibility(View.GONE);
                holder.camera.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePhoto();
                    }
                });
                return;
            }
            final String path = imagePaths.get(showCamera ? position - 1 : position);
            holder.camera.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(ImageSelectorActivity.this).load(path).into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImagePicked(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return showCamera ? imagePaths.size() + 1 : imagePaths.size();
        }
    };

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView camera;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.selectorImage);
            camera = itemView.findViewById(R.id.selectorCamera);
        }
    }

    /**
     * 媒体库所有图片路径，按添加时间倒序
     */
    private void loadImages() {
        imagePaths.clear();
        // Only the DATA column is requested, so column 0 is the file path. A null cursor leaves
        // the list empty, and the grid then shows at most the camera cell.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                imagePaths.add(cursor.getString(0));
            }
            cursor.close();
        }
        // Called after the list is refilled so the grid redraws from the new contents.
        adapter.notifyDataSetChanged();
    }

    /**
     * 拍照，照片写到外部缓存目录
     */
    private void takePhoto() {
        // The timestamp name gives each capture its own file. The camera app writes to the URI
        // passed as EXTRA_OUTPUT, and the write-grant flag lets it write there.
        cameraFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ShareHelper.getFileUri(this, cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void onImagePicked(String path) {
        // If the selectMode extra is missing, selectMode is null, so it falls to the else branch
        // and is handled like a video mode.
        if (selectMode == ImageSelectorMode.ImageDelogo || selectMode == ImageSelectorMode.ImageAddlogo) {
            Intent intent = new Intent(this, selectMode == ImageSelectorMode.ImageDelogo
                    ? ImageDelogoActivity.class : ImageAddlogoActivity.class);
            intent.putExtra("imagePath", path);
            startActivityForResult(intent, REQUEST_EDIT);
        } else {
            Intent intent = new Intent();
            intent.putExtra("imagePath", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // A cancelled capture, or a null cameraFile, does nothing and leaves the grid open.
            if (resultCode == RESULT_OK && cameraFile != null) {
                onImagePicked(cameraFile.getPath());
            }
        } else if (requestCode == REQUEST_EDIT) {
            // 处理完成：RESULT_OK 回首页，RESULT_FIRST_USER 打开我的文件
            if (resultCode == RESULT_OK || resultCode == RESULT_FIRST_USER) {
                // Any other editor result, such as a back press, keeps the selector open so
                // another image can be picked.
                setResult(resultCode);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        // showCamera defaults to false, and selectMode stays null when its extra is absent.
        showCamera = getIntent().getBooleanExtra("showCamera", false);
        selectMode = (ImageSelectorMode) getIntent().getSerializableExtra("selectMode");

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.imageRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        // The media query runs synchronously on the main thread during onCreate.
        loadImages();
    }
}
