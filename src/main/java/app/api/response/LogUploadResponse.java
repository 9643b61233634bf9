package app.api.response;

public class LogUploadResponse {

   /**
    * success is a boolean here, unlike the string success in the other responses. It is false when
    * absent.
    */
   @w3.c_2("success")
   public boolean success;

   @w3.c_2("errorMessage")
   public boolean errorMessage;

   @w3.c_2("error")
   public String error;

   @w3.c_2("logUrl")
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
