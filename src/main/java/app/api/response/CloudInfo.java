/*
 * Gson-mapped pair of a cloud name and the JSON "ma_hostname" value, whose toString prints both
 * and shows "null" for any absent field.
 */
package app.api.response;

import com.google.gson.annotations.SerializedName;

public class CloudInfo {

   @SerializedName("cloud_name")
   public String cloud;

   @SerializedName("ma_hostname")
   public String maHostName;

   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();

      stringBuilder.append("cloud : ");
      stringBuilder.append(cloud);
      stringBuilder.append(", maHostName : ");
      stringBuilder.append(maHostName);

      return stringBuilder.toString();
   }
}
