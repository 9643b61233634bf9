/*
 * Parcelable notification record with id, date, text, read flag and type, passed between Android
 * components as a Parcel. writeToParcel and CREATOR.createFromParcel must handle the fields in the
 * same order, id, date, text, read, type; changing one without the other shifts every later field.
 * The setters are private and called only from CREATOR, so other classes set values only through
 * the constructor.
 */
package com.landeto.common.modelobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationObject implements android.os.Parcelable  {
    private String notificationDate;
    private int notificationId;
    private boolean notificationRead;
    private String notificationText;
    private int notificationType;

	/**
	 * Lets createFromParcel build an empty instance and then fill it through the private setters.
	 */
	public NotificationObject() {
	}
	
	public NotificationObject(int notificationId, String notificationDate, String notificationText, boolean notificationRead, int notificationType){
		this.notificationId = notificationId;
		this.notificationDate= notificationDate;
		this.notificationRead = notificationRead;
		this.notificationText = notificationText;
		this.notificationType = notificationType;
	}


	public int getNotificationId(){
		return this.notificationId;
	}

	public String getNotificationDate(){
		return this.notificationDate;
	}
	
	public boolean isNotificationRead(){
		return this.notificationRead;
	}
	
	public String getNotificationText(){
		return this.notificationText;
	}
	
	public int getNotificationType(){
		return this.notificationType;
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(notificationId);
		dest.writeString(notificationDate);
		dest.writeString(notificationText);
		// The boolean travels as an int, 1 for true and 0 for false; the reader treats only 1 as
		// true.
		dest.writeInt((notificationRead == true) ? 1 : 0);
		dest.writeInt(notificationType);
	}
	
	
	public static final Parcelable.Creator<NotificationObject> CREATOR = new Parcelable.Creator<NotificationObject>() {

		public NotificationObject createFromParcel(Parcel in) {
			NotificationObject notificationObject = new NotificationObject();
			notificationObject.setNotificationId(in.readInt());
			notificationObject.setNotificationDate(in.readString());
			notificationObject.setNotificationText(in.readString());
			notificationObject.setNotificationRead((in.readInt() == 1) ? true : false);
			notificationObject.setNotificationType(in.readInt());
			return notificationObject;
		}

		// Lets Android allocate typed arrays when reading parcelled arrays or lists; the elements
		// start null.
		public NotificationObject[] newArray(int size) {
			return new NotificationObject[size];
		}
	};

	private void setNotificationDate(String notificationDate) {
		this.notificationDate = notificationDate;
	}

	private void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	private void setNotificationRead(boolean notificationRead) {
		this.notificationRead = notificationRead;
	}

	private void setNotificationText(String notificationText) {
		this.notificationText = notificationText;
	}

	private void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}
}
