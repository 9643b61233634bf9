package app.api.response;

import com.landeto.tray.business.responsecontracts.IamMigrationInfoContract;

import java.util.List;

public class PolicyInfoResponse {

   @w3.c_2("success")
   public String success;

   /**
    * The three versions start at 0, as long primitives would anyway, so a missing version and a
    * reported 0 look the same.
    */
   @w3.c_2("policyVersion")
   public long policyVersion = 0;

   @w3.c_2("postureVersion")
   public long postureVersion = 0;

   @w3.c_2("companyConfigVersion")
   public long companyConfigVersion = 0;

   /**
    * aupType and aupDays are ints and stay 0 when absent.
    */
   @w3.c_2("aup_type")
   public int aupType;

   @w3.c_2("aup_days")
   public int aupDays;

   @w3.c_2("proxy_enabled")
   public String proxyEnabled;

   @w3.c_2("zpn_enabled")
   public String zpnEnabled;

   @w3.c_2("error")
   public String errorCode;

   @w3.c_2("logFetchTs")
   public long logFetchTs;

   /**
    * deviceOtpSha256Array is left out of toString, so its hashes never reach the log text.
    */
   @w3.c_2("deviceOtpSha256Array")
   public List<String> deviceOtpSha256Array;

   @w3.c_2("iamMigrationInfo")
   public IamMigrationInfoContract iamMigrationInfo;

   // <editor-fold defaultstate="collapsed" desc="toString">

   @Override
   public String toString() {

      StringBuilder stringBuilder = new StringBuilder();

      stringBuilder.append("success : ");
      stringBuilder.append(success);
      stringBuilder.append(", policyVersion : ");
      stringBuilder.append(policyVersion);
      stringBuilder.append(", postureVersion : ");
      stringBuilder.append(postureVersion);
      stringBuilder.append(", companyConfigVersion : ");
      stringBuilder.append(companyConfigVersion);

      // servicePasswordSha2 and servicePasswordSalt will be shown as
      // HIDDEN here
      stringBuilder.append(", servicePasswordSha2 : HIDDEN");
      // Both HIDDEN entries are fixed text printed on every call. This class has no fields behind
      // them.
      stringBuilder.append(", servicePasswordSalt : HIDDEN");

      stringBuilder.append(", aupType : ");
      stringBuilder.append(aupType);
      stringBuilder.append(", aupDays : ");
      stringBuilder.append(aupDays);
      stringBuilder.append(", proxyEnabled : ");
      stringBuilder.append(proxyEnabled);
      stringBuilder.append(", zpnEnabled : ");
      stringBuilder.append(zpnEnabled);
      stringBuilder.append(", errorCode : ");
      stringBuilder.append(errorCode);
      stringBuilder.append(", logFetchTs : ");
      stringBuilder.append(logFetchTs);
      stringBuilder.append(", iamMigrationInfo : ");
      stringBuilder.append(iamMigrationInfo);
      

      return stringBuilder.toString();
   }

   // </editor-fold>
}
