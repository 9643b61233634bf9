package landeto.com.landeto;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "landeto.com.landeto";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "1.8.2.17";
}
