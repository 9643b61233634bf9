package app.api.response;

import java.util.List;

public class CustomAppIdentity {

   @w3.c_2("active")
   public boolean active;

   /**
    * appDataV4 carries the annotation value "appData", while appDataV6 carries "appDataV6". The
    * two lists are not named in the same way.
    */
   @w3.c_2("appData")
   public List<IpEndpoint> appDataV4;

   @w3.c_2("appDataV6")
   public List<IpEndpoint> appDataV6;

   @w3.c_2("appName")
   public String appName;

   @w3.c_2("createdBy")
   public String createdBy;

   @w3.c_2("editedBy")
   public String editedBy;

   /**
    * active, editedTimestamp and appId are primitives and default to false and 0 when unset, so a
    * zero looks the same as an absent value.
    */
   @w3.c_2("editedTimestamp")
   public long editedTimestamp;
   
   @w3.c_2("id")
   public int appId;

   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();

      stringBuilder.append("active : ");
      stringBuilder.append(active);
      stringBuilder.append("appDataV4 : ");
      stringBuilder.append(appDataV4);
      stringBuilder.append(" appDataV6 : ");
      stringBuilder.append(appDataV6);
      stringBuilder.append(" appName : ");
      stringBuilder.append(appName);
      stringBuilder.append(" createdBy : ");
      stringBuilder.append(createdBy);
      stringBuilder.append(" editedBy : ");
      stringBuilder.append(editedBy);
      stringBuilder.append(" editedTimestamp : ");
      stringBuilder.append(editedTimestamp);
      stringBuilder.append(" appId : ");
      stringBuilder.append(appId);

      return stringBuilder.toString();
   }
}
