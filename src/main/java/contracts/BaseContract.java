package contracts;

/**
 * Base class of the cloud's response contracts.
 */
public class BaseContract {
}
