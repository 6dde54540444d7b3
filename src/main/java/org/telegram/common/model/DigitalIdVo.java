/*
 * Holds one numbered-ID record and implements Parcelable so it can be passed in Bundles and
 * Intents.
 */
package org.telegram.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DigitalIdVo implements Parcelable {

    public int id;
    public String prettyNum;
    public String orderId;
    public long createTime;

    public DigitalIdVo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: int, string, string, long.
     * Changing one side without the other corrupts every later field.
     */
    protected DigitalIdVo(Parcel in) {
        id = in.readInt();
        prettyNum = in.readString();
        orderId = in.readString();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(prettyNum);
        dest.writeString(orderId);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        // 0 means the contents include no file descriptors.
        return 0;
    }

    public static final Creator<DigitalIdVo> CREATOR = new Creator<DigitalIdVo>() {
        @Override
        public DigitalIdVo createFromParcel(Parcel in) {
            return new DigitalIdVo(in);
        }

        @Override
        public DigitalIdVo[] newArray(int size) {
            return new DigitalIdVo[size];
        }
    };
}
