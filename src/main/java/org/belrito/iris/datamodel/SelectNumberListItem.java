/*
 * Immutable pair of a label and a number that can cross Android component boundaries as a Parcel.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. CREATOR
 * is the field Android looks up to rebuild the object.
 */
package org.belrito.iris.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One number offered by the select-number dialog, with the label of its kind (work, mobile ...).
 */
public class SelectNumberListItem implements Parcelable {
    private final String label;
    private final String number;

    public SelectNumberListItem(String label, String number) {
        this.label = label;
        this.number = number;
    }

    protected SelectNumberListItem(Parcel in) {
        // Read in the order writeToParcel wrote them, label then number; swapping either side
        // would swap the two values.
        label = in.readString();
        number = in.readString();
    }

    public String getLabel() {
        return label;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(number);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the item holds no file descriptors.
        return 0;
    }

    public static final Creator<SelectNumberListItem> CREATOR = new Creator<SelectNumberListItem>() {
        @Override
        public SelectNumberListItem createFromParcel(Parcel in) {
            return new SelectNumberListItem(in);
        }

        @Override
        public SelectNumberListItem[] newArray(int size) {
            return new SelectNumberListItem[size];
        }
    };
}
