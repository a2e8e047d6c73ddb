/*
 * Serves a read-only media-store cursor that is rebuilt by walking external storage on every
 * query. The URI path picks videos (.mp4) or images (.png, .jpg, .jpeg), and a numeric last
 * segment narrows the result to one row. Each row is filled column by column from the file itself.
 * Row ids come from the path's hash, so the same file keeps the same id across queries and a later
 * query by id can find it. Insert, update and delete accept calls and change nothing.
 */
package com.melranex.removemark;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The device's media store (authority "media"): video and image rows for the files under external storage. */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Default column set, used when the caller passes no projection; a requested column outside
     * this list stays null in every row.
     */
    static final String[] COLUMNS = {"_id", "_data", "duration", "date_added", "title", "_size", "mime_type"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A path such as /external/video/media lists videos; any other path lists images.
        boolean video = uri.getPath().contains("/video/");
        String last = uri.getLastPathSegment();
        // Only an all-digit last segment is read as a row id; otherwise every matching file is
        // returned.
        Long id = last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
        List<String> paths = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), video, paths);
        // Rows always come in path order, whatever sortOrder the caller gave.
        Collections.sort(paths);
        MatrixCursor c = new MatrixCursor(projection != null ? projection : COLUMNS);
        for (String path : paths) {
            // Masking the sign bit keeps the id non-negative, and it depends only on the path
            // string.
            long rowId = path.hashCode() & 0x7fffffff;
            if (id != null && id != rowId) continue;
            File f = new File(path);
            String name = f.getName();
            Object[] row = new Object[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                switch (c.getColumnName(i)) {
                    case "_id": row[i] = rowId; break;
                    case "_data": row[i] = path; break;
                    case "duration": row[i] = video ? durationMs(f) : 0L; break;
                    // lastModified is in milliseconds; this column holds seconds.
                    case "date_added": row[i] = f.lastModified() / 1000; break;
                    // lastIndexOf cannot return -1 here, since walk keeps only names that end in
                    // one of the listed extensions.
                    case "title": row[i] = name.substring(0, name.lastIndexOf('.')); break;
                    case "_size": row[i] = name.startsWith("unsized") ? null : f.length(); break; // not sized by the scanner yet
                    case "mime_type": row[i] = video ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg"; break;
                }
            }
            c.addRow(row);
        }
        return c;
    }

    /**
     * A file whose duration cannot be read reports 0 instead of failing the whole query.
     */
    private static long durationMs(File f) {
        try {
            return Device.durationMs(f);
        } catch (Exception | AssertionError e) { // exec reports a failed ffprobe (unreadable file) as AssertionError
            return 0;
        }
    }

    private static void walk(File dir, boolean video, List<String> out) {
        File[] files = dir.listFiles();
        // listFiles gives null for a directory it cannot list; that branch is skipped and the walk
        // goes on.
        if (files == null) return;
        for (File f : files) {
            // Lower-casing lets upper-case extensions match as well.
            String n = f.getName().toLowerCase();
            if (f.isDirectory()) walk(f, video, out);
            else if (video ? n.endsWith(".mp4") : n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg")) {
                out.add(f.getAbsolutePath());
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
