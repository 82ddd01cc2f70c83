/*
 * Image entry for the preview library. It holds a URL and the on-screen bounds of its thumbnail.
 * getVideoUrl always returns null. The object is Parcelable through writeToParcel, the Parcel
 * constructor and CREATOR.
 */
package com.ky.youke.bean.mall;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.previewlibrary.enitity.IThumbViewInfo;

public class ReadPicBean implements IThumbViewInfo {

    /**
     * This field is not written to the parcel, so a copy rebuilt from a Parcel gets this default
     * text again.
     */
    private String user = "用户字段";
    private String url;

    private Rect mBounds;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Rect getBounds() {
        return mBounds;
    }

    @Nullable
    @Override
    public String getVideoUrl() {
        return null;
    }

    public void setBounds(Rect mBounds) {
        this.mBounds = mBounds;
    }


    public ReadPicBean(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is URL first and then bounds; the Parcel constructor must read in the
        // same order.
        dest.writeString(this.url);
        dest.writeParcelable(this.mBounds, 0);
    }

    /**
     * Restores the URL and then the bounds, using Rect's class loader for the nested Parcelable.
     */
    protected ReadPicBean(Parcel in) {
        this.url = in.readString();
        this.mBounds = in.readParcelable(Rect.class.getClassLoader());
    }

    public static final Parcelable.Creator<ReadPicBean> CREATOR = new Parcelable.Creator<ReadPicBean>() {
        @Override
        public ReadPicBean createFromParcel(Parcel source) {
            return new ReadPicBean(source);
        }

        @Override
        public ReadPicBean[] newArray(int size) {
            return new ReadPicBean[size];
        }
    };
}
