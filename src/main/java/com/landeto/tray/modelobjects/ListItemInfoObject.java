/*
 * Wraps one list-item kind as a plain int, so it can travel through a Parcel as a single int. It
 * is built from a ListItemEnum, and the kind is read back as that enum's int value.
 */
package com.landeto.tray.modelobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.landeto.enums.ListItemEnum;

public class ListItemInfoObject implements Parcelable {
    /**
     * Holds ListItemEnum.getValue() rather than the enum; 0 when built through the no-argument
     * constructor.
     */
    private int listItemInfoType;

    public ListItemInfoObject() {
    }

    /**
     * A null enum throws here, because getValue is called on it.
     */
    public ListItemInfoObject(ListItemEnum listItemEnum) {
        this.listItemInfoType = listItemEnum.getValue();
    }

    public int getListItemInfoType() {
        return listItemInfoType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value written, so createFromParcel reads exactly one int back.
        dest.writeInt(listItemInfoType);
    }

    public static final Creator<ListItemInfoObject> CREATOR = new Creator<ListItemInfoObject>() {
        @Override
        public ListItemInfoObject createFromParcel(Parcel source) {
            ListItemInfoObject listItemInfoObject = new ListItemInfoObject();
            listItemInfoObject.listItemInfoType = source.readInt();
            return listItemInfoObject;
        }

        @Override
        public ListItemInfoObject[] newArray(int size) {
            return new ListItemInfoObject[size];
        }
    };
}
