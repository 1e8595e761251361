/*
 * Holds six display settings for a page indicator and passes them between Android components as a
 * Parcelable. Each enum setting is written to the Parcel as its ordinal, or -1 for null, and the
 * three flags follow as one byte each. The Parcel constructor reads them back in that same order,
 * so it and writeToParcel must be changed together. equals and hashCode both cover all six fields,
 * so an instance that makes a round trip through a Parcel compares equal to the original.
 */
package org.dalteza.android.phone2.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * インジケーター表示カスタマイズのためのパラメータ群。
 */
public class Customization implements Parcelable {

    private com.rd.animation.type.AnimationType animationType;// ページ移動時のアニメーション種類
    private com.rd.draw.data.Orientation orientation;// インジケーター表示方向（水平垂直）
    private com.rd.draw.data.RtlMode rtlMode;// ＲＴＬ対応
    private boolean interactive;// タップでページ遷移対応可否
    private boolean fadeOnIdle;// 一定期間操作がない場合に点灯状態から半減状態にする機能の要否
    private boolean autoVisibility;// スクロールしない時の隠蔽要否

    /**
     * Defaults are no animation, horizontal, right-to-left off, taps not handled, fading when idle
     * on, and the indicator kept visible.
     */
    public Customization() {
        this.animationType = com.rd.animation.type.AnimationType.NONE;
        this.orientation = com.rd.draw.data.Orientation.HORIZONTAL;
        this.rtlMode = com.rd.draw.data.RtlMode.Off;
        this.interactive = false;
        this.fadeOnIdle = true;
        this.autoVisibility = false;
    }

    /**
     * Reads three ints and then three bytes, mirroring writeToParcel. A -1 restores null, and any
     * other value indexes the enum's values(), so reordering an enum's constants changes what a
     * parcel written before the change decodes to.
     */
    protected Customization(Parcel in) {
        int tmpAnimationType = in.readInt();
        this.animationType = tmpAnimationType == -1 ? null : com.rd.animation.type.AnimationType.values()[tmpAnimationType];
        int tmpOrientation = in.readInt();
        this.orientation = tmpOrientation == -1 ? null : com.rd.draw.data.Orientation.values()[tmpOrientation];
        int tmpRtlMode = in.readInt();
        this.rtlMode = tmpRtlMode == -1 ? null : com.rd.draw.data.RtlMode.values()[tmpRtlMode];
        // Any nonzero byte reads back as true.
        this.interactive = in.readByte() != 0;
        this.fadeOnIdle = in.readByte() != 0;
        this.autoVisibility = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Customization customization = (Customization) o;

        if (interactive != customization.interactive) {
            return false;
        }

        if (fadeOnIdle != customization.fadeOnIdle) {
            return false;
        }
        // Enum constants are singletons, so comparing by identity compares values and also handles
        // null on either side.
        if (animationType != customization.animationType) {
            return false;
        }
        if (orientation != customization.orientation) {
            return false;
        }
        if (autoVisibility != customization.autoVisibility) {
            return false;
        }
        return rtlMode == customization.rtlMode;
    }

    @Override
    public int hashCode() {

        // A null enum counts as 0, and each later field is folded in as 31 * result + value. For
        // example, with all three enums null and the flags false, true, false, the result is
        // ((0*31+0)*31+1)*31+0 = 31.
        int result = animationType != null ? animationType.hashCode() : 0;
        result = 31 * result + (orientation != null ? orientation.hashCode() : 0);
        result = 31 * result + (rtlMode != null ? rtlMode.hashCode() : 0);
        result = 31 * result + (interactive ? 1 : 0);
        result = 31 * result + (fadeOnIdle ? 1 : 0);
        result = 31 * result + (autoVisibility ? 1 : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the order of reads in the Parcel constructor.
        dest.writeInt(this.animationType == null ? -1 : this.animationType.ordinal());
        dest.writeInt(this.orientation == null ? -1 : this.orientation.ordinal());
        dest.writeInt(this.rtlMode == null ? -1 : this.rtlMode.ordinal());
        dest.writeByte(this.interactive ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fadeOnIdle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoVisibility ? (byte) 1 : (byte) 0);
    }

    /**
     * Android calls CREATOR to rebuild single instances and arrays of them when unparcelling.
     */
    public static final Creator<Customization> CREATOR = new Creator<Customization>() {
        @Override
        public Customization createFromParcel(Parcel source) {
            return new Customization(source);
        }

        @Override
        public Customization[] newArray(int size) {
            return new Customization[size];
        }
    };
}
