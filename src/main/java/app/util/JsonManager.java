package app.util;

import android.util.Log;

import com.google.gson.Gson;
import com.landeto.common.Logger.ZLogger;

import errors.ExceptionUtils;

public class JsonManager {

    /**
     * Returns null both on a parse failure and when Gson yields null, for example on empty input.
     */
    public static <T> T fromJson(String jsonString, Class<T> classOfT) {
        try {
            Gson gson =  new Gson();
            return gson.fromJson(jsonString, classOfT);
        } catch (Exception e) {
            ZLogger.e("JsonManager", "Error parsing from Json to Object: " + e.getLocalizedMessage());
            Log.e("JsonManager", "Exception: " + ExceptionUtils.getStackTraceString(e));
            return null;
        }
    }

    public static String toJson(Object object) {
        Gson gson =  new Gson();
        return gson.toJson(object);
    }
}
