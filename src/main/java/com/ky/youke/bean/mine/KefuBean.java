/*
 * Mutable holder for one contact record: the strings mType, mMobile, mWx, mQQ and mEmail, plus an
 * int item type that a list can switch on. There is no validation, so any field may be null.
 */
package com.ky.youke.bean.mine;

public class KefuBean {

    private String mType,mMobile,mWx,mQQ,mEmail;
    /**
     * Starts at 1 for every new instance until setmItemType changes it. Nothing checks the range
     * of this value.
     */
    private int mItemType = 1;

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getmMobile() {
        return mMobile;
    }

    public void setmMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public String getmWx() {
        return mWx;
    }

    public void setmWx(String mWx) {
        this.mWx = mWx;
    }

    public String getmQQ() {
        return mQQ;
    }

    public void setmQQ(String mQQ) {
        this.mQQ = mQQ;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public int getmItemType() {
        return mItemType;
    }

    public void setmItemType(int mItemType) {
        this.mItemType = mItemType;
    }
}
