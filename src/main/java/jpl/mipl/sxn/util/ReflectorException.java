package jpl.mipl.sxn.util;

/**
 * The ReflectorException is thrown when the Reflector cannot parse its arguments or cannot load,
 * build or look up the class and method it is asked to run.
 */
public class ReflectorException extends Exception {

    /** The serial version uid. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new reflector exception.
     *
     * @param message the message
     */
    public ReflectorException(String message) {
        super(message);
    }

    /**
     * Instantiates a new reflector exception.
     *
     * @param cause the cause
     */
    public ReflectorException(Throwable cause) {
        super(cause);
    }
}
