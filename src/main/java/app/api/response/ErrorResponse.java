/*
 * Gson-mapped generic failure reply that keeps success as a string, plus a code read from the JSON
 * key "error" into errorCode and a message.
 */
package app.api.response;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

   @SerializedName("success")
   public String success;

   @SerializedName("error")
   public String errorCode;

   @SerializedName("errorMessage")
   public String errorMessage;

   // <editor-fold defaultstate="collapsed" desc="toString">

   @Override
   public String toString() {

      // Each absent field prints as the literal "null", for example "success : false, errorCode :
      // null, errorMessage : x".
      StringBuilder stringBuilder = new StringBuilder();

      stringBuilder.append("success : ");
      stringBuilder.append(success);
      stringBuilder.append(", errorCode : ");
      stringBuilder.append(errorCode);
      stringBuilder.append(", errorMessage : ");
      stringBuilder.append(errorMessage);

      return stringBuilder.toString();
   }

   // </editor-fold>
}
