/*
 * Wraps one installed app's name, package name and icon for passing around the tray, including
 * across a Parcel. The three-argument constructor also turns the icon drawable into a small
 * Base64-encoded JPEG string that getAppIcon returns. Parcelling carries only the name and package
 * name, so an instance rebuilt through CREATOR has a null icon string and no drawable.
 */
package com.landeto.tray.modelobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import errors.ExceptionUtils;

import java.io.ByteArrayOutputStream;

/**
 * Holds info about a single installed app: app name, package name and icon.
 */
public class InstalledAppInfo implements Parcelable {
    /**
     * Per-instance log tag taken from the runtime class name; used only when icon encoding fails.
     */
    private final String TAG = this.getClass().getName();
    private String appName;
    private String packageName;
    private Drawable appIconDrawable;
    /**
     * Base64 text of the JPEG icon: null when no drawable was given or after unparcelling, and an
     * empty string when encoding threw.
     */
    private String appIcon;

    /**
     * Used by CREATOR, which then fills the two parcelled fields directly.
     */
    public InstalledAppInfo() {
    }


    public InstalledAppInfo(String appName, String packageName, Drawable appIconDrawable) {
        this.appName = appName;
        this.packageName = packageName;
        this.appIconDrawable = appIconDrawable;
        Drawable drawable = appIconDrawable;
        if (drawable != null) {
            try {
                // Get bitmap of drawable resource
                Bitmap bitmap;
                // A BitmapDrawable already owns a bitmap, so it is reused instead of being
                // redrawn.
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    // Other drawables are rendered onto a new bitmap of their intrinsic size; a
                    // drawable reporting -1 for no intrinsic size makes createBitmap throw, which
                    // ends in the empty-string branch below.
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
                // Convert bitmap to base64
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 10 out of 100 keeps the string short at the cost of visible artefacts,
                // and JPEG drops any transparency.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // Base64.DEFAULT wraps the output with line breaks every 76 characters.
                appIcon = Base64.encodeToString(byteArray, Base64.DEFAULT);
            } catch (Exception ex) {
                Log.e(TAG, "Exception: " + ExceptionUtils.toLogString(ex));
                appIcon = "";
            }
        }
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in CREATOR must match this write order: name, then package name.
        dest.writeString(appName);
        dest.writeString(packageName);
    }

    public static final Creator<InstalledAppInfo> CREATOR = new Creator<InstalledAppInfo>() {
        @Override
        public InstalledAppInfo createFromParcel(Parcel source) {
            InstalledAppInfo app = new InstalledAppInfo();
            app.appName = source.readString();
            app.packageName = source.readString();
            return app;
        }

        @Override
        public InstalledAppInfo[] newArray(int size) {
            return new InstalledAppInfo[size];
        }
    };
}
