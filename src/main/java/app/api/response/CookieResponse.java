package app.api.response;

public class CookieResponse {

   @w3.c_2("success")
   public String success;

   /**
    * cookie carries the annotation value "response".
    */
   @w3.c_2("response")
   public String cookie;

   @w3.c_2("errorCode")
   public String errorCode;

   @w3.c_2("errorMessage")
   public String errorMessage;

   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();

      stringBuilder.append("success : ");
      stringBuilder.append(success);

      // cookie will be shown as HIDDEN here
      stringBuilder.append(", cookie : ");
      // Only presence is logged: a set cookie prints HIDDEN, a null one prints "null".
      stringBuilder.append(cookie != null ? "HIDDEN" : "null");
      stringBuilder.append(", errorCode : ");
      stringBuilder.append(errorCode);
      stringBuilder.append(", errorMessage : ");
      stringBuilder.append(errorMessage);

      return stringBuilder.toString();
   }
}
