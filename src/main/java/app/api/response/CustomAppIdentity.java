/*
 * Gson-mapped description of one custom app, holding its name, active flag, editor fields, a
 * numeric id read from JSON "id", and separate IPv4 and IPv6 endpoint lists, with the IPv4 list
 * read from the JSON key "appData".
 */
package app.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomAppIdentity {

   @SerializedName("active")
   public boolean active;

   @SerializedName("appData")
   public List<IpEndpoint> appDataV4;

   @SerializedName("appDataV6")
   public List<IpEndpoint> appDataV6;

   @SerializedName("appName")
   public String appName;

   @SerializedName("createdBy")
   public String createdBy;

   @SerializedName("editedBy")
   public String editedBy;

   /**
    * This is a primitive, so a missing key leaves 0 rather than null; the same holds for active,
    * which stays false, and appId, which stays 0.
    */
   @SerializedName("editedTimestamp")
   public long editedTimestamp;
   
   @SerializedName("id")
   public int appId;

   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();

      stringBuilder.append("active : ");
      stringBuilder.append(active);
      // The lists print through List.toString, which calls IpEndpoint.toString for each element,
      // and a null list prints "null".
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
