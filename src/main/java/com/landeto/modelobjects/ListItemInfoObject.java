/*
 * Wraps the integer list item type taken from a SettingsItem so it can be passed in an Android
 * Parcel. writeToParcel writes that single int. CREATOR reads it back into an object made by the
 * no-argument constructor, so the write and the read must stay in the same order and type.
 */
package com.landeto.modelobjects;

import android.os.Parcel;
import android.os.Parcelable;

import enums.SettingsItem;

public class ListItemInfoObject implements Parcelable
{

    private int listItemInfoType;


    /**
     * A null settingsItem throws NullPointerException here.
     */
    public ListItemInfoObject(SettingsItem settingsItem)
    {
        this.listItemInfoType = settingsItem.getListItemInfoType();
    }

    /**
     * Used by CREATOR, which then sets the type field directly; on its own it leaves the type at
     * 0.
     */
    public ListItemInfoObject()
    {
    }


    public int getListItemInfoType()
    {
        return listItemInfoType;
    }


    @Override
    public int describeContents()
    {
        // Zero declares that the parcel contents hold no file descriptors.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.listItemInfoType);
    }


    public static final Creator<ListItemInfoObject> CREATOR = new Creator<ListItemInfoObject>()
    {
        @Override
        public ListItemInfoObject createFromParcel(Parcel in)
        {
            ListItemInfoObject listItemInfoObject = new ListItemInfoObject();
            listItemInfoObject.listItemInfoType = in.readInt();
            return listItemInfoObject;
        }


        @Override
        public ListItemInfoObject[] newArray(int size)
        {
            return new ListItemInfoObject[size];
        }
    };

}
