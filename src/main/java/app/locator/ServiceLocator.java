package app.locator;

/**
 * The process-wide locator StateProvider hands out.
 */
public class ServiceLocator {

    private static final ServiceLocator instance = new ServiceLocator();

    public static ServiceLocator getInstance() {
        return instance;
    }
}
