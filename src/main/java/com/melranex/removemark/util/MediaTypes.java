/*
 * Maps upper-case file extensions to a numeric media code and MIME type, filled once in a static
 * block through register, which also builds a MIME-to-code map and a comma-separated list of all
 * extensions. Codes are grouped by range: audio below 20, video 21 to 39, images 41 to 45,
 * playlists 51 to 53, and MIDI variants 61 to 63. getMediaType looks up a file name by its suffix,
 * and isImageFile uses that to test for the image range.
 */
package com.melranex.removemark.util;

import java.util.HashMap;
import java.util.Iterator;

public class MediaTypes {
    static class MediaType {
        MediaType(int c, String m) {
            code = c;
            mimeType = m;
        }

        int code;
        String mimeType;
    }

    /**
     * Keyed by upper-case extension; registering a key again, as "AVI" is, replaces the earlier
     * entry.
     */
    private static HashMap<String, MediaType> extensionMap	= new HashMap<String, MediaType>();
    private static HashMap<String, Integer>   mimeToCode 	= new HashMap<String, Integer>();
    /**
     * Built once from extensionMap's keys, so the order follows HashMap iteration and is not the
     * registration order.
     */
    public static String extensions;

    static
    {
        // mimeToCode keeps the last code registered for a MIME type, so "video/mpeg" ends as 35
        // (VOB).
        register("MP3", 1, "audio/mpeg");
        register("M4A", 2, "audio/mp4");
        register("WAV", 3, "audio/x-wav");
        register("AMR", 4, "audio/amr");
        register("AWB", 5, "audio/amr-wb");
        register("WMA", 6, "audio/x-ms-wma");
        register("AAC", 7, "audio/aac" );
        register("FLAC", 8, "audio/flac" );
        register("APE", 9, "audio/ape" );
        register("OGG", 10, "application/ogg");

        register("MID", 61, "audio/midi");
        register("XMF", 61, "audio/midi");
        register("RTTTL", 61, "audio/midi");
        register("SMF", 62, "audio/sp-midi");
        register("IMY", 63, "audio/imelody");

        // assume all video formats are greater than 20
        register("MP4", 21, "video/mp4");
        register("ASF", 22, "video/asf");
        register("ASX", 23, "video/asf");
        register("RM", 24, "video/rm");
        register("RMVB",25, "video/rm");
        register("MPG", 26, "video/mpeg");
        register("MPEG", 27, "video/mpeg");
        register("MPE", 28, "video/mpeg");
        register("3GP", 29, "video/3gp");
        register("MOV", 30, "video/mov");
        register("M4V", 31, "video/mp4");
        register("AVI", 32, "video/avi");
        register("AVI", 32, "video/avi");
        register("MKV", 33, "video/matroska");
        register("FLV", 34, "video/flv");
        register("VOB", 35, "video/mpeg");
        register("TS", 36, "video/mpegts");
        register("3GPP", 37, "video/3gpp");
        register("3G2", 38, "video/3gpp2");
        register("3GPP2", 38, "video/3gpp2");
        register("WMV", 39, "video/x-ms-wmv");

        // assume all image formats are greater than 40
        register("JPG", 41, "image/jpeg");
        register("JPEG", 41, "image/jpeg");
        register("GIF", 42, "image/gif");
        register("PNG", 43, "image/png");
        register("BMP", 44, "image/x-ms-bmp");
        register("WBMP", 45, "image/vnd.wap.wbmp");

        // assume all play list formats are greater than 50
        register("M3U", 51, "audio/x-mpegurl");
        register("PLS", 52, "audio/x-scpls");
        register("WPL", 53, "application/vnd.ms-wpl");

        // Joins the keys with commas and no trailing comma.
        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = extensionMap.keySet().iterator();
        while (iter.hasNext()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(iter.next());
        }
        extensions = sb.toString();
    }

    /**
     * Several extensions may share a code or MIME type, as "MID", "XMF" and "RTTTL" share 61.
     */
    static void register(String extension, int code, String mimeType) {
        extensionMap.put(extension, new MediaType(code, mimeType));
        mimeToCode.put(mimeType, code);
    }

    /**
     * The suffix after the last dot is upper-cased before lookup: "clip.mp4" finds "MP4" with code
     * 21; a name with no dot or an unknown suffix gives null, and a null name throws.
     */
    public static MediaType getMediaType(String name)
    {
        int ext = name.lastIndexOf(".");
        if (ext < 0) return null;
        return extensionMap.get(name.substring(ext + 1).toUpperCase());
    }

    /**
     * Covers 41 to 45, the JPG, JPEG, GIF, PNG, BMP and WBMP codes, e.g. "photo.jpg" gives code 41
     * and counts as an image.
     */
    public static boolean isImageCode(int code) {
        return code >= 41 && code <= 45;
    }

    public static boolean isImageFile(String name) {
        MediaType mt = getMediaType(name);
        return (mt != null) ? isImageCode(mt.code) : false;
    }
}
