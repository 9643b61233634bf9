/*
 * Gson-mapped network endpoint of address, protocol and port, all kept as strings, so nothing here
 * checks that the port is numeric or in range.
 */
package app.api.response;

import com.google.gson.annotations.SerializedName;

public class IpEndpoint {

   @SerializedName("port")
   public String port;
   
   @SerializedName("proto")
   public String proto;
   
   @SerializedName("ipaddr")
   public String ipaddr;

   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();

      stringBuilder.append("ipAddr : ");
      stringBuilder.append(ipaddr);
      stringBuilder.append("port : ");
      stringBuilder.append(port);
      stringBuilder.append("proto : ");
      stringBuilder.append(proto);

      return stringBuilder.toString();
   }
}
