/*
 * Holds one music list entry as five nullable strings and lets it travel between Android
 * components as a Parcelable.
 */
package com.download.ytb.music.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicListBean implements Parcelable {

    public String id;
    public String title;
    public String img;
    public String subtitle;
    public String tag;

    public MusicListBean() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, since a Parcel has no
     * field names; reordering either side shifts every value into the wrong field.
     */
    protected MusicListBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        img = in.readString();
        subtitle = in.readString();
        tag = in.readString();
    }

    /**
     * Used by the platform to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<MusicListBean> CREATOR = new Creator<MusicListBean>() {
        @Override
        public MusicListBean createFromParcel(Parcel in) {
            return new MusicListBean(in);
        }

        @Override
        public MusicListBean[] newArray(int size) {
            return new MusicListBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeString(subtitle);
        dest.writeString(tag);
    }
}
