// Stand-in for the SuperKotlin picture viewer: options of the full-screen image pager, made with a Builder.
package com.SuperKotlin.pictureviewer;

import java.io.Serializable;
import java.util.ArrayList;

public class PictureConfig implements Serializable {

    ArrayList<String> listData;
    int position;
    boolean isShowNumber;
    int placeHolder;

    public static class Builder {
        private final PictureConfig config = new PictureConfig();

        public Builder setListData(ArrayList<String> listData) {
            config.listData = listData;
            return this;
        }

        public Builder setPosition(int position) {
            config.position = position;
            return this;
        }

        public Builder setIsShowNumber(boolean isShowNumber) {
            config.isShowNumber = isShowNumber;
            return this;
        }

        /**
         * needDownload is ignored in this stub and stores nothing; in the library it lets the
         * viewer save the shown image.
         */
        public Builder needDownload(boolean needDownload) {
            return this;
        }

        public Builder setPlaceHolder(int placeHolder) {
            config.placeHolder = placeHolder;
            return this;
        }

        public PictureConfig build() {
            return config;
        }
    }
}
