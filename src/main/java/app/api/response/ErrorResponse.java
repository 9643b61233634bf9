package app.api.response;

/**
 * errorCode carries the annotation value "error", not "errorCode". Keep that value when renaming
 * the field.
 */
public class ErrorResponse {

   @w3.c_2("success")
   public String success;

   @w3.c_2("error")
   public String errorCode;

   @w3.c_2("errorMessage")
   public String errorMessage;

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

      return stringBuilder.toString();
   }

   // </editor-fold>
}
