package app.api.response;

/**
 * Pairs a cloud name with its host name. Either may be null and then prints as "null".
 */
public class CloudInfo {

   @w3.c_2("cloud_name")
   public String cloud;

   @w3.c_2("ma_hostname")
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
