/*
 * Gson-mapped result of a log upload, holding a success flag, an error string and the URL of the
 * uploaded log.
 */
package app.api.response;

import com.google.gson.annotations.SerializedName;

public class LogUploadResponse {

   @SerializedName("success")
   public boolean success;

   /**
    * Both booleans in this class default to false when their keys are missing, and toString then
    * prints false for them rather than null.
    */
   @SerializedName("errorMessage")
   public boolean errorMessage;

   @SerializedName("error")
   public String error;

   @SerializedName("logUrl")
   public String logUrl;

   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();

      stringBuilder.append("success : ");
      stringBuilder.append(success);
      stringBuilder.append(", errorMessage : ");
      stringBuilder.append(errorMessage);
      stringBuilder.append(", error : ");
      stringBuilder.append(error);
      stringBuilder.append(", logUrl : ");
      stringBuilder.append(logUrl);

      return stringBuilder.toString();
   }
}
