package jpl.mipl.sxn;

/**
 * The ConfigException is thrown when an application configuration file cannot be read or lacks a
 * required property.
 */
public class ConfigException extends Exception {

    /** The serial version uid. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new config exception.
     *
     * @param message the message
     */
    public ConfigException(String message) {
        super(message);
    }

    /**
     * Instantiates a new config exception.
     *
     * @param cause the cause
     */
    public ConfigException(Throwable cause) {
        super(cause);
    }
}
