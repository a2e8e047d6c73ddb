package com.melranex.removemark.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of one video: path, display name, media-store id, duration, last-modified time
 * and size.
 */
public class VideoInfo implements Parcelable  {
    private String path;
    private String name;
    private String videoId;
    private long duration;
    private long modifiedTime;
    private long size;

    public enum LogoMode {
        DELOGO,
        ADDLOGO
    }

    /**
     * The argument order puts size before modifiedTime, and parseParcel relies on this order.
     */
    public VideoInfo(String path, String name, long duration, long size, long modifiedTime, String videoId) {
        this.path = path;
        this.name = name;
        this.duration = duration;
        this.size = size;
        this.modifiedTime = modifiedTime;
        this.videoId = videoId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    /**
     * The write order (path, name, duration, size, modifiedTime, videoId) must match the
     * constructor's argument order used in parseParcel. Changing one without the other silently
     * swaps fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeLong(this.duration);
        dest.writeLong(this.size);
        dest.writeLong(this.modifiedTime);
        dest.writeString(this.videoId);
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {

        public VideoInfo parseParcel(Parcel source) {
            // Java evaluates arguments left to right, so these reads follow the write order
            // exactly.
            return new VideoInfo(source.readString(), source.readString(), source.readLong(),
                    source.readLong(), source.readLong(), source.readString());
        }

        public VideoInfo[] createArray(int size) {
            return new VideoInfo[size];
        }

        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return createArray(size);
        }
    };
}
