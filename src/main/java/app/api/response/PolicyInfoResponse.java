/*
 * Gson-mapped policy status reply, holding version counters for policy, posture and company
 * config, the aup type and days, the proxy_enabled and zpn_enabled flags as strings, a log fetch
 * timestamp, a list of device OTP SHA-256 strings and IAM migration data. toString logs most of
 * these fields but skips the SHA-256 list. It also writes fixed HIDDEN entries for two
 * service-password labels that this class does not declare as fields.
 */
package app.api.response;

import com.google.gson.annotations.SerializedName;

import com.landeto.tray.business.responsecontracts.IamMigrationInfoContract;

import java.util.List;

public class PolicyInfoResponse {

   @SerializedName("success")
   public String success;

   /**
    * Zero is also a primitive long's default, so a missing version key yields 0 either way, and
    * callers can compare versions without a null check.
    */
   @SerializedName("policyVersion")
   public long policyVersion = 0;

   @SerializedName("postureVersion")
   public long postureVersion = 0;

   @SerializedName("companyConfigVersion")
   public long companyConfigVersion = 0;

   @SerializedName("aup_type")
   public int aupType;

   @SerializedName("aup_days")
   public int aupDays;

   @SerializedName("proxy_enabled")
   public String proxyEnabled;

   @SerializedName("zpn_enabled")
   public String zpnEnabled;

   @SerializedName("error")
   public String errorCode;

   @SerializedName("logFetchTs")
   public long logFetchTs;

   @SerializedName("deviceOtpSha256Array")
   public List<String> deviceOtpSha256Array;

   @SerializedName("iamMigrationInfo")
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
      // This prints through IamMigrationInfoContract.toString, or "null" when absent, while
      // deviceOtpSha256Array is never written.
      stringBuilder.append(", iamMigrationInfo : ");
      stringBuilder.append(iamMigrationInfo);
      

      return stringBuilder.toString();
   }

   // </editor-fold>
}
