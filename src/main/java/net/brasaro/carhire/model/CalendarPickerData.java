/*
 * Carries pick-up, drop-off and returned dates plus a DateType between Android components through
 * Parcelable. writeToParcel stores each field with writeSerializable, and the Parcel constructor,
 * which CREATOR calls, reads them back in the same order.
 */
package net.brasaro.carhire.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class CalendarPickerData implements Parcelable {

    public Calendar pickUpDate = null;
    public Calendar dropOffDate = null;
    public Calendar returnedData = null;
    public DateType dateType;

    public CalendarPickerData() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would cast the wrong
     * value and throw ClassCastException.
     */
    public CalendarPickerData(Parcel in) {
        dateType = (DateType) in.readSerializable();
        pickUpDate = (Calendar) in.readSerializable();
        dropOffDate = (Calendar) in.readSerializable();
        returnedData = (Calendar) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(dateType);
        out.writeSerializable(pickUpDate);
        out.writeSerializable(dropOffDate);
        out.writeSerializable(returnedData);
    }

    public static final Parcelable.Creator<CalendarPickerData> CREATOR = new Parcelable.Creator<CalendarPickerData>() {
        public CalendarPickerData createFromParcel(Parcel in) {
            return new CalendarPickerData(in);
        }

        public CalendarPickerData[] newArray(int size) {
            return new CalendarPickerData[size];
        }
    };

    public enum DateType {
        PICK_UP("PICKUP"),
        DROP_OFF("DROPOFF"),
        BOTH("BOTH");

        private String label;

        DateType(String label) {
            this.label = label;
        }

        /**
         * Returns the compact label, e.g. DROP_OFF gives "DROPOFF"; Java serialization of the enum
         * still uses the constant name.
         */
        @Override
        public final String toString() {
            return this.label;
        }
    }
}
