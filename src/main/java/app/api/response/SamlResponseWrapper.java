/*
 * Gson-mapped envelope whose JSON "response" object becomes a SamlResponseContract, next to the
 * success, error code and message strings.
 */
package app.api.response;

import com.google.gson.annotations.SerializedName;

import com.landeto.tray.business.responsecontracts.SamlResponseContract;

public class SamlResponseWrapper {

   @SerializedName("success")
   public String success;

   @SerializedName("error")
   public String errorCode;

   @SerializedName("errorMessage")
   public String errorMessage;

   @SerializedName("response")
   public SamlResponseContract samlResponse;

   // <editor-fold defaultstate="collapsed" desc="toString">

   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();

      stringBuilder.append("success : ");
      stringBuilder.append(success);
      stringBuilder.append(", samlResponse : ");
      // The nested contract prints through its own toString inside braces, so whatever that method
      // exposes appears in this line; a null contract prints "null".
      stringBuilder.append(samlResponse != null ? "{" + samlResponse + "}" : "null");
      stringBuilder.append(", errorCode : ");
      stringBuilder.append(errorCode);
      stringBuilder.append(", errorMessage : ");
      stringBuilder.append(errorMessage);

      return stringBuilder.toString();
   }

   // </editor-fold>
}
