package app.api.response;

/**
 * Carries three error codes (errorCode, smcaErrorCode, zpaErrorCode) alongside errorMessage and
 * zpaErrorMessage. Every field, including zpaEnabledForUser, is a string.
 */
public class ZpaStatusResponse {

   @w3.c_2("success")
   public String success;

   @w3.c_2("error")
   public String errorCode;

   @w3.c_2("errorMessage")
   public String errorMessage;

   @w3.c_2("smca_error")
   public String smcaErrorCode;

   @w3.c_2("zpa_error")
   public String zpaErrorCode;

   @w3.c_2("zpa_error_message")
   public String zpaErrorMessage;

   @w3.c_2("zpaEnabledForUser")
   public String zpaEnabledForUser;

   // <editor-fold defaultstate="collapsed" desc="toString">

   @Override
   public String toString() {

      // Every field here is logged as it stands. None is masked, unlike the cookie and SAML
      // responses.
      StringBuilder stringBuilder = new StringBuilder();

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
