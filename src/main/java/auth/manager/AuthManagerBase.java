package auth.manager;

import app.api.response.ErrorResponse;
import app.codes.ApiErrorCode;
import app.codes.AppCategory;
import app.codes.DeviceType;
import app.util.JsonManager;

import com.landeto.tray.application.Application;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.modelobjects.ServerResponseObject;

/**
 * Base of the auth managers. A manager sends one request through AuthLibraryInterface in
 * execute() or sendRequest() (each overrides one of them) and turns the reply into a
 * ServerResponseObject; AppUploadRequest runs it off the main thread.
 */
public abstract class AuthManagerBase {

    /**
     * The Android device type code, as text.
     */
    protected static final String DEVICE_TYPE = String.valueOf(DeviceType.DEVICE_TYPE_ANDROID.getCode());

    protected static final int PLATFORM_ID = AppCategory.LANDETO_APP.getCode();

    protected final int osType = DeviceType.DEVICE_TYPE_ANDROID.getCode();

    protected String cloudName;
    protected String ziaCloudName;
    protected String maHostName;
    protected int companyId;
    protected int requestType;

    public ServerResponseObject execute() {
        return sendRequest();
    }

    public ServerResponseObject sendRequest() {
        return execute();
    }

    public ServerResponseObject downloadPolicy() {
        return execute();
    }

    /**
     * Null when the reply is null, empty or not JSON of that shape.
     */
    protected <T> T fromJson(String response, Class<T> cls) {
        return cls.cast(JsonManager.fromJson(response, cls));
    }

    protected <T> T parseJson(String response, Class<T> cls) {
        return fromJson(response, cls);
    }

    protected <T> T parseResponse(String response, Class<T> cls) {
        return fromJson(response, cls);
    }

    /**
     * Reads a failure reply {"success":"false","error":"<code>","errorMessage":"..."}. The code
     * stays UNKNOWN_ERROR when the reply has none; a code that is not a number throws.
     */
    protected ServerResponseObject parseError(String response) {
        ServerResponseObject result = new ServerResponseObject(false, ApiErrorCode.UNKNOWN_ERROR.getCode(), "");
        ErrorResponse error = fromJson(response, ErrorResponse.class);
        if (error != null) {
            if (error.errorCode != null && !error.errorCode.isEmpty()) {
                result.setErrorCode(Integer.parseInt(error.errorCode));
            }
            if (error.errorMessage != null) {
                result.setErrorMessage(error.errorMessage);
            }
        }
        return result;
    }

    protected ServerResponseObject handleError(String response) {
        return parseError(response);
    }

    protected ServerResponseObject handleFailure(String response) {
        return parseError(response);
    }

    protected void joinAuthLibThread() {
        Application.joinAuthLibThread();
    }

    /**
     * The mobile admin host of the user's cloud.
     */
    protected String getBaseUrl() {
        return "https://" + AppPreferences.getInstance().getUserObject().getDefaultMaHostName();
    }

    protected String getCloudUrl() {
        return "https://" + maHostName;
    }

    protected String getDeviceId() {
        return AppPreferences.getInstance().getUserObject().getDeviceId();
    }
}
