package request;

import com.google.gson.annotations.SerializedName;

/**
 * The OneID ZPA registration request: the device's ZPN id and the certificate signing request
 * made for it.
 */
public class ZpaRegistrationRequest {
    @SerializedName("zpn_id")
    public String zpnId;

    @SerializedName("csr")
    public String csr;
}
