/*
 * File path criterion for device posture.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class PostureProfileFilePathContract {

    @SerializedName("path")
    public String path;

    /**
     * Lets code build an entry straight from a path; Gson parsing fills path from the path key.
     */
    public PostureProfileFilePathContract(String path) {
        this.path = path;
    }
}
