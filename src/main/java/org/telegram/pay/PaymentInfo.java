package org.telegram.pay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One payment option of a payment form: the order id, the plan it belongs to (sub_id, title), the
 * provider (paytype "wechat" or "alipay") with the provider's order string (token), and the amount.
 */
public class PaymentInfo implements Parcelable {

    public long id;
    public String sub_id;
    public String title;
    public String paytype;
    public String token;
    public Amount amount;

    /** cost is what is paid, price the original price; both as shown, e.g. "30.00". */
    public static class Amount {
        public String cost;
        public String price;
    }

    public PaymentInfo() {
    }

    protected PaymentInfo(Parcel in) {
        id = in.readLong();
        sub_id = in.readString();
        title = in.readString();
        paytype = in.readString();
        token = in.readString();
        if (in.readInt() == 1) {
            amount = new Amount();
            amount.cost = in.readString();
            amount.price = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(sub_id);
        dest.writeString(title);
        dest.writeString(paytype);
        dest.writeString(token);
        dest.writeInt(amount != null ? 1 : 0);
        if (amount != null) {
            dest.writeString(amount.cost);
            dest.writeString(amount.price);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };
}
