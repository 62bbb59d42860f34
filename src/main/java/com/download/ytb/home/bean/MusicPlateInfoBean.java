/*
 * Parcelable container of music groups: the outer bean holds a list of ListBean, and each ListBean
 * has title, type and ratio strings plus two MusicListBean lists. Writing and reading are
 * hand-written, so each Parcel constructor must read fields in exactly the order its writeToParcel
 * writes them.
 */
package com.download.ytb.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.download.ytb.music.bean.MusicListBean;

import java.util.List;

public class MusicPlateInfoBean implements Parcelable {
    public List<ListBean> list;

    public MusicPlateInfoBean() {
    }

    protected MusicPlateInfoBean(Parcel in) {
        list = in.createTypedArrayList(ListBean.CREATOR);
    }

    /**
     * Required by Parcelable to rebuild instances; it only forwards to the Parcel constructor.
     */
    public static final Creator<MusicPlateInfoBean> CREATOR = new Creator<MusicPlateInfoBean>() {
        @Override
        public MusicPlateInfoBean createFromParcel(Parcel in) {
            return new MusicPlateInfoBean(in);
        }

        @Override
        public MusicPlateInfoBean[] newArray(int size) {
            return new MusicPlateInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a -1 length for a null list, which createTypedArrayList reads back
        // as null, so a null list survives the round trip.
        dest.writeTypedList(list);
    }

    public static class ListBean implements Parcelable {
        public String title;
        public String type;
        public String ratio;
        public List<MusicListBean> list;
        public List<MusicListBean> listMore;

        public ListBean() {
        }

        /**
         * Reads title, type, ratio, list, listMore, the same order writeToParcel uses; swapping
         * two of the strings here would silently swap their values.
         */
        protected ListBean(Parcel in) {
            title = in.readString();
            type = in.readString();
            ratio = in.readString();
            list = in.createTypedArrayList(MusicListBean.CREATOR);
            listMore = in.createTypedArrayList(MusicListBean.CREATOR);
        }

        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(type);
            dest.writeString(ratio);
            dest.writeTypedList(list);
            dest.writeTypedList(listMore);
        }

    }
}
