/*
 * Gson-mapped list of CustomAppIdentity entries plus success and error strings, with a toString
 * that nests each identity's own toString.
 */
package app.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomAppResponse {

   @SerializedName("customAppIdentities")
   public List<CustomAppIdentity> customAppIdentities;

   @SerializedName("error")
   public String error;

   @SerializedName("errorMessage")
   public String errorMessage;

   @SerializedName("success")
   public String success;

   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("customAppIdentities : ");
      // StringBuilder.append turns a null list into "null"; a list of two prints as "[a, b]", with
      // CustomAppIdentity.toString used for each element.
      stringBuilder.append(customAppIdentities);
      stringBuilder.append(" error : ");
      stringBuilder.append(error);
      stringBuilder.append(" errorMessage : ");
      stringBuilder.append(errorMessage);
      stringBuilder.append(" success : ");
      stringBuilder.append(success);

      return stringBuilder.toString();
   }
}
