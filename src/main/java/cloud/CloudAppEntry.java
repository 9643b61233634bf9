package cloud;

import com.google.gson.annotations.SerializedName;

/**
 * One Mobile Admin cloud found by OneID discovery: its name, its host and its service id.
 */
public class CloudAppEntry {
    @SerializedName("name")
    public String name;

    @SerializedName("hostname")
    public String hostname;

    @SerializedName("serviceId")
    public String serviceId;
}
