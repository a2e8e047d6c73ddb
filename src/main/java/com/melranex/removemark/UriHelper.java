/*
 * Builds the content URI of a video in the external media store from its numeric ID string.
 */
package com.melranex.removemark;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

public class UriHelper {

    /**
     * id is the media store _ID of the video, as a decimal string.
     */
    public static Uri getVideoUri(Context context, String id) {
        // Long.parseLong throws NumberFormatException for a null or non-numeric id.
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
    }
}
