package app.api.response;

import java.util.List;

/**
 * Wraps the custom app list with the call outcome. success is a string, so callers compare its
 * text, not a boolean.
 */
public class CustomAppResponse {

   @w3.c_2("customAppIdentities")
   public List<CustomAppIdentity> customAppIdentities;

   @w3.c_2("error")
   public String error;

   @w3.c_2("errorMessage")
   public String errorMessage;

   @w3.c_2("success")
   public String success;

   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("customAppIdentities : ");
      // A null list prints as "null" rather than failing.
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
