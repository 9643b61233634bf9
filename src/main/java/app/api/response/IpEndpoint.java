package app.api.response;

/**
 * Holds one endpoint entry. All three values stay strings, so nothing here parses or range-checks
 * the port.
 */
public class IpEndpoint {

   @w3.c_2("port")
   public String port;
   
   @w3.c_2("proto")
   public String proto;
   
   @w3.c_2("ipaddr")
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
