/*
 * Gson-mapped status reply with three error channels: the general "error" and "errorMessage" pair,
 * an "smca_error" code, and a "zpa_error" code with its own message, plus a zpaEnabledForUser
 * string.
 */
package app.api.response;

import com.google.gson.annotations.SerializedName;

public class ZpaStatusResponse {

   @SerializedName("success")
   public String success;

   @SerializedName("error")
   public String errorCode;

   @SerializedName("errorMessage")
   public String errorMessage;

   /**
    * Every field is a string, so callers compare text rather than numbers or booleans, and any
    * missing key leaves null, which toString prints as "null".
    */
   @SerializedName("smca_error")
   public String smcaErrorCode;

   @SerializedName("zpa_error")
   public String zpaErrorCode;

   @SerializedName("zpa_error_message")
   public String zpaErrorMessage;

   @SerializedName("zpaEnabledForUser")
   public String zpaEnabledForUser;

   // <editor-fold defaultstate="collapsed" desc="toString">

   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();

      // Fields print in declaration order, comma-separated, for example "success : true, errorCode
      // : null, errorMessage : null, ...".
      stringBuilder.append("success : ");
      stringBuilder.append(success);
      stringBuilder.append(", errorCode : ");
      stringBuilder.append(errorCode);
      stringBuilder.append(", errorMessage : ");
      stringBuilder.append(errorMessage);
      stringBuilder.append(", smcaErrorCode : ");
      stringBuilder.append(smcaErrorCode);
      stringBuilder.append(", zpaErrorCode : ");
      stringBuilder.append(zpaErrorCode);
      stringBuilder.append(", zpaErrorMessage : ");
      stringBuilder.append(zpaErrorMessage);
      stringBuilder.append(", zpaEnabledForUser : ");
      stringBuilder.append(zpaEnabledForUser);

      return stringBuilder.toString();
   }

   // </editor-fold>
}
