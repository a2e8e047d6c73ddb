package com.melranex.removemark.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of one video: path, display name, cover image path, play position, duration
 * and added time.
 */
public class VideoInfo implements Parcelable  {
    private String path;
    private String name;
    private String coverPath;
    private long playPosition;
    private long duration;
    private long addedTime;

    public enum LogoMode {
        DELOGO,
        ADDLOGO
    }

    /**
     * The argument order puts addedTime before duration, and parseParcel relies on this order.
     */
    public VideoInfo(String path, String name, long playPosition, long addedTime, long duration, String coverPath) {
        this.path = path;
        this.name = name;
        this.playPosition = playPosition;
        this.addedTime = addedTime;
        this.duration = duration;
        this.coverPath = coverPath;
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

    public long getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(long playPosition) {
        this.playPosition = playPosition;
    }

    public String getCoverPath() {
        return coverPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The write order (path, name, playPosition, addedTime, duration, coverPath) must match the
     * constructor's argument order used in parseParcel. Changing one without the other silently
     * swaps fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeLong(this.playPosition);
        dest.writeLong(this.addedTime);
        dest.writeLong(this.duration);
        dest.writeString(this.coverPath);
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {

        public VideoInfo parseParcel(Parcel p_Parcel) {
            // Java evaluates arguments left to right, so these reads follow the write order
            // exactly.
            return new VideoInfo(p_Parcel.readString(), p_Parcel.readString(), p_Parcel.readLong(),
                    p_Parcel.readLong(), p_Parcel.readLong(), p_Parcel.readString());
        }

        public VideoInfo[] createArray(int p_Int) {
            return new VideoInfo[p_Int];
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
