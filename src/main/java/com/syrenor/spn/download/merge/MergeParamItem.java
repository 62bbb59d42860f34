/*
 * Holds an audio path, a video path, an output path and a result flag, and can travel as a
 * Parcelable between Android components or be written with Java serialization.
 */
package com.syrenor.spn.download.merge;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * desc   : merge 的参数列表。定义一个Item 来存储
 */
public class MergeParamItem implements Parcelable, Serializable {

    public String audioPath;
    public String videoPath;
    public String outPath;

    public boolean result;

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back in the same
     * order; changing one side alone shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(audioPath);
        dest.writeString(videoPath);
        dest.writeString(outPath);
        // result is stored as the int 1 or 0 and is read back as true only for 1.
        dest.writeInt(result ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public MergeParamItem(){}

    protected MergeParamItem(Parcel in) {
        audioPath = in.readString();
        videoPath = in.readString();
        outPath = in.readString();
        result = in.readInt() == 1;
    }

    public static final Parcelable.Creator<MergeParamItem> CREATOR = new Creator<MergeParamItem>() {
        @Override
        public MergeParamItem[] newArray(int size) {
            return new MergeParamItem[size];
        }

        @Override
        public MergeParamItem createFromParcel(Parcel source) {
            return new MergeParamItem(source);
        }
    };

    @Override
    public String toString() {
        return "MPI{" +
                "a='" + audioPath + '\'' +
                ", v='" + videoPath + '\'' +
                ", o='" + outPath + '\'' +
                ", r=" + result +
                '}';
    }

}
