/*
 * Gson-mapped reply whose JSON "response" key fills the cookie field, next to success and error
 * fields, and whose toString prints every field except the cookie value.
 */
package app.api.response;

import com.google.gson.annotations.SerializedName;

public class CookieResponse {

   @SerializedName("success")
   public String success;

   @SerializedName("response")
   public String cookie;

   @SerializedName("errorCode")
   public String errorCode;

   @SerializedName("errorMessage")
   public String errorMessage;

   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();

      stringBuilder.append("success : ");
      stringBuilder.append(success);

      // cookie will be shown as HIDDEN here
      stringBuilder.append(", cookie : ");
      // Only presence is logged: any non-null cookie, even an empty one, prints HIDDEN, so the
      // cookie text never appears in this string.
      stringBuilder.append(cookie != null ? "HIDDEN" : "null");
      stringBuilder.append(", errorCode : ");
      stringBuilder.append(errorCode);
      stringBuilder.append(", errorMessage : ");
      stringBuilder.append(errorMessage);

      return stringBuilder.toString();
   }
}
