package app.api.response;

import com.google.gson.annotations.SerializedName;

import com.landeto.tray.business.responsecontracts.ZPARedirectAttributeContract;

public class SamlRedirectResponse {

   @SerializedName("success")
   public String success;

   @SerializedName("error")
   public String error;

   @SerializedName("nameid")
   public String nameId;

   @SerializedName("orgId")
   public String orgId;

   @SerializedName("samlassertion")
   public String samlAssertion;

   @SerializedName("cookie")
   public String cookie;

   @SerializedName("server")
   public String server;

   @SerializedName("attributes")
   public ZPARedirectAttributeContract attributeContract;

   /**
    * Of the eight fields, only success, error and server are logged as values. The other five
    * print HIDDEN or "null".
    */
   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();

      stringBuilder.append("success : ");
      stringBuilder.append(success);
      stringBuilder.append(", error : ");
      stringBuilder.append(error);

      // nameId will be shown as HIDDEN here
      stringBuilder.append(", nameId : ");
      stringBuilder.append(nameId != null ? "HIDDEN" : "null");

      // orgId will be shown as HIDDEN here
      stringBuilder.append(", orgId : ");
      stringBuilder.append(orgId != null ? "HIDDEN" : "null");

      // samlAssertion will be shown as HIDDEN here
      stringBuilder.append(", samlAssertion : ");
      stringBuilder.append(samlAssertion != null ? "HIDDEN" : "null");

      // cookie will be shown as HIDDEN here
      stringBuilder.append(", cookie : ");
      stringBuilder.append(cookie != null ? "HIDDEN" : "null");

      stringBuilder.append(", server : ");
      stringBuilder.append(server);

      // attributeContract will be shown as HIDDEN here
      stringBuilder.append(", attributeContract : ");
      // attributeContract is masked as a whole, so none of its own toString output reaches the
      // log.
      stringBuilder.append(attributeContract != null ? "HIDDEN" : "null");

      return stringBuilder.toString();
   }
}
