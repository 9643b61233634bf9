/*
 * Gson-mapped holder for a reply carrying a success string and a list of cloud entries, with a
 * toString that builds a log line and wraps each CloudInfo in braces.
 */
package app.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CloudDataResponse {

   @SerializedName("success")
   public String success;

   @SerializedName("cloud_data")
   public List<CloudInfo> cloudData;

   // <editor-fold defaultstate="collapsed" desc="toString">

   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();
      StringBuilder cloudDataBuilder = new StringBuilder();

      // A null list prints "null", while an empty list prints "{}" because the inner builder stays
      // empty; two entries a and b give "{{a}, {b}, }", trailing comma included.
      if (cloudData != null && !cloudData.isEmpty()) {

         for (CloudInfo aCloudData : cloudData) {

            cloudDataBuilder.append("{");
            cloudDataBuilder.append(aCloudData.toString());
            cloudDataBuilder.append("}, ");
         }
      }

      stringBuilder.append("success : ");
      stringBuilder.append(success);
      stringBuilder.append(", cloudData : ");
      stringBuilder.append(cloudData != null ? "{" + cloudDataBuilder + "}" : "null");

      return stringBuilder.toString();
   }

   // </editor-fold>
}
