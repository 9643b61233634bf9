/*
 * Gson-mapped session reply in which the JSON "response" key carries the cookie string, alongside
 * success, error code and message.
 */
package app.api.response;

import com.google.gson.annotations.SerializedName;

public class SessionCookieResponse {
   
   @SerializedName("success")
   public String success;

   @SerializedName("error")
   public String errorCode;

   @SerializedName("errorMessage")
   public String errorMessage;

   @SerializedName("response")
   public String responseCookie;

   // <editor-fold defaultstate="collapsed" desc="toString">

   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();

      stringBuilder.append("success : ");
      stringBuilder.append(success);
      stringBuilder.append(", errorCode : ");
      stringBuilder.append(errorCode);
      stringBuilder.append(", errorMessage : ");
      stringBuilder.append(errorMessage);

      // responseCookie will be shown as HIDDEN here
      stringBuilder.append(", responseCookie : ");
      // A non-null value, including an empty one, prints HIDDEN and null prints "null", so the log
      // shows only whether a cookie arrived.
      stringBuilder.append(responseCookie != null ? "HIDDEN" : "null");

      return stringBuilder.toString();
   }

   // </editor-fold>
}
