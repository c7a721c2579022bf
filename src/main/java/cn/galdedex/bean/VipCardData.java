/*
 * Carries one membership card's details (number, balance, status, expiry and activation dates, the
 * hot field and place) as plain strings so the whole record can travel between Android components
 * inside a Parcel. writeToParcel flattens the seven fields in a fixed order, and CREATOR rebuilds
 * an object by passing the Parcel to the Parcel constructor, which reads them back in that same
 * order.
 */
package cn.galdedex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会员卡详情，实体类
 */
public class VipCardData implements Parcelable {


    /**
     * All fields are kept as raw strings, so balance and the two dates are never parsed or checked
     * here and may stay null when the setters are never called.
     */
    private String cardNo;
    private String balance;
    private String status;
    private String expiredDate;
    private String activedDate;
    private String hotReason;
    private String cardPlace;

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setActivedDate(String activedDate) {
        this.activedDate = activedDate;
    }

    public void setHotReason(String hotReason) {
        this.hotReason = hotReason;
    }

    public void setCardPlace(String cardPlace) {
        this.cardPlace = cardPlace;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getBalance() {
        return balance;
    }

    public String getStatus() {
        return status;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public String getActivedDate() {
        return activedDate;
    }

    public String getHotReason() {
        return hotReason;
    }

    public String getCardPlace() {
        return cardPlace;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors, which is true because only
        // strings are written.
        return 0;
    }

    /**
     * Reads the seven strings in exactly the order writeToParcel writes them; Parcel has no field
     * names, so reordering or adding a field on one side only would shift every later value, for
     * example putting the balance into cardNo.
     */
    public VipCardData(Parcel in) {
        this.cardNo = in.readString();
        this.balance = in.readString();
        this.status = in.readString();
        this.expiredDate = in.readString();
        this.activedDate = in.readString();
        this.hotReason = in.readString();
        this.cardPlace = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire layout that the Parcel constructor depends on; null strings are
        // written too and come back as null.
        dest.writeString(this.cardNo);
        dest.writeString(this.balance);
        dest.writeString(this.status);
        dest.writeString(this.expiredDate);
        dest.writeString(this.activedDate);
        dest.writeString(this.hotReason);
        dest.writeString(this.cardPlace);
    }


    /**
     * Android looks up this public static field by name to rebuild instances, so it must keep this
     * exact name and type.
     */
    public static final Creator<VipCardData> CREATOR = new Creator<VipCardData>() {
        @Override
        public VipCardData createFromParcel(Parcel source) {
            return new VipCardData(source);
        }

        @Override
        public VipCardData[] newArray(int size) {
            return new VipCardData[size];
        }
    };
}
