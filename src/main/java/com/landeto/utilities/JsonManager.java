/*
 * Converts between JSON text, Gson JsonObject trees and Java objects, using a new Gson for each
 * call. Both parseFromJSONToObject overloads return null on any failure, while the other two
 * methods let exceptions through.
 */
package com.landeto.utilities;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonManager {
	/**
	 * The caller casts the returned Object to cls. Null comes back on malformed JSON or a type
	 * mismatch.
	 */
	public static Object parseFromJSONToObject(String jsonString,
            Class<?> cls) {
        try {
        	Gson gson = new Gson();
		    return gson.fromJson(jsonString,cls);
        } catch (Exception e) {
           e.printStackTrace();
           return null;
        }
     }
	
	public static Object parseFromJSONToObject(JsonObject jsonObject,
            Class<?> cls) {
        try {
        	Gson gson = new Gson();
		    return gson.fromJson(jsonObject, cls);
        } catch (Exception e) {
        	e.printStackTrace();
            return null;
        }
     }
	
	public static JsonObject parseStringToJSONObject (String jsonStr){
		JsonParser jsonParser = new JsonParser();
		// The cast throws ClassCastException when the text is a JSON array or primitive rather
		// than an object.
		JsonObject jsonObject = (JsonObject) jsonParser.parse(jsonStr);
		return jsonObject;
	}

	public static String parseObjectToJsonString(Object object) {
        Gson gson = new Gson();
        String parsedJson = gson.toJson(object);
        return parsedJson;
	}
}
