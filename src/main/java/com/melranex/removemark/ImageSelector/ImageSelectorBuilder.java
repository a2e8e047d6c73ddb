/*
 * Collects selector options in a Builder and starts ImageSelectorActivity for result. The lazily
 * created singleton only hands out new Builders, so each Builder carries its own settings.
 */
package com.melranex.removemark.ImageSelector;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens ImageSelectorActivity for result. The options travel as the extras "showCamera" and
 * "selectMode".
 */
public class ImageSelectorBuilder {

    private static ImageSelectorBuilder instance;

    public static ImageSelectorBuilder getInstance() {
        if (instance == null) {
            instance = new ImageSelectorBuilder();
        }
        return instance;
    }

    public Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean showCamera = false;
        /**
         * With no setters called, start opens the selector without a camera cell, in ImageDelogo
         * mode.
         */
        private ImageSelectorMode selectMode = ImageSelectorMode.ImageDelogo;

        public Builder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public Builder setSelectMode(ImageSelectorMode selectMode) {
            this.selectMode = selectMode;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra("showCamera", showCamera);
            // The enum is Serializable, which is how the selector reads it back with
            // getSerializableExtra.
            intent.putExtra("selectMode", selectMode);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Video modes return the picked path; image modes open the matching image editor.
     */
    public enum ImageSelectorMode {
        ImageDelogo, ImageAddlogo, VideoDelogo, VideoAddlogo
    }
}
