/*
 * Holds one installed app's name, package name and icon, and can be passed between Android
 * components as a Parcelable. The three-argument constructor also turns the icon into a small
 * Base64-encoded JPEG string. Only the name and package name go into and come out of a parcel, so
 * a copy rebuilt through CREATOR has neither an icon string nor a drawable.
 */
package com.landeto.modelobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class InstalledAppInfo implements Parcelable {
    /**
     * Base64 text of the icon's JPEG bytes; it stays null when no drawable was given and is empty
     * when encoding failed.
     */
    private String appIcon;
    private String appName;
    private String packageName;
    private Drawable appIconDrawable;

    public InstalledAppInfo() {

    }

    public InstalledAppInfo(String appName, String packageName, Drawable appIconDrawable) {
        this.appName = appName;
        this.packageName = packageName;
        this.appIconDrawable = appIconDrawable;

        if (appIconDrawable != null) {
            try {

                Bitmap bitmap;

                // Non-bitmap drawables are drawn onto a new ARGB_8888 bitmap of their intrinsic
                // size. A drawable that reports no intrinsic size (-1) makes createBitmap throw,
                // and the catch then leaves an empty string.
                if (appIconDrawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) appIconDrawable).getBitmap();
                } else {
                    bitmap = Bitmap.createBitmap(
                            appIconDrawable.getIntrinsicWidth(),
                            appIconDrawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);

                    Canvas canvas = new android.graphics.Canvas(bitmap);
                    appIconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    appIconDrawable.draw(canvas);
                }

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 10 out of 100 gives up image detail to keep the encoded string short.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, byteArrayOutputStream);
                byte[] b = byteArrayOutputStream.toByteArray();

                appIcon = Base64.encodeToString(b, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
                this.appIcon = "";
            }
        }
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the read order in createFromParcel: name first, then package.
        parcel.writeString(appName);
        parcel.writeString(packageName);
    }

    public static final Parcelable.Creator<InstalledAppInfo> CREATOR = new Parcelable.Creator<InstalledAppInfo>() {
        @Override
        public InstalledAppInfo createFromParcel(Parcel parcel) {
            InstalledAppInfo app = new InstalledAppInfo();
            app.appName = parcel.readString();
            app.packageName = parcel.readString();
            return app;
        }

        @Override
        public InstalledAppInfo[] newArray(int i) {
            return new InstalledAppInfo[i];
        }
    };
}
