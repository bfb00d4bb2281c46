// Stand-in for the Baidu map SDK's ReverseGeoCodeResult (the real SDK is not served): only the
// address parts the app reads, as a plain data holder.
package com.baidu.mapapi.search.geocode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds four address strings. writeToParcel and CREATOR use one fixed order (province, city,
 * district, street), so both must change together.
 */
public class ReverseGeoCodeResult {

    public static class AddressComponent implements Parcelable {
        public String province;
        public String city;
        public String district;
        public String street;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(province);
            dest.writeString(city);
            dest.writeString(district);
            dest.writeString(street);
        }

        public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
            @Override
            public AddressComponent createFromParcel(Parcel in) {
                AddressComponent a = new AddressComponent();
                a.province = in.readString();
                a.city = in.readString();
                a.district = in.readString();
                a.street = in.readString();
                return a;
            }

            @Override
            public AddressComponent[] newArray(int size) {
                return new AddressComponent[size];
            }
        };
    }
}
