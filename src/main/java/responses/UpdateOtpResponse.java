package responses;

import com.google.gson.annotations.SerializedName;
import com.landeto.common.business.responsecontracts.oneid.OtpMapContract;
import com.landeto.tray.business.responsecontracts.oneid.OneIdBaseResponseContract;

/**
 * Reply of the OneID OTP update: the new hash of each requested OTP type.
 */
public class UpdateOtpResponse extends OneIdBaseResponseContract {
    @SerializedName("otpMap")
    public OtpMapContract otpMap;
}
