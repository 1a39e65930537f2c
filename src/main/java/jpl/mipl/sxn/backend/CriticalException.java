package jpl.mipl.sxn.backend;

/**
 * The CriticalException is thrown when a backend or its configuration fails inside the service;
 * the service answers it with error type "internal".
 */
public class CriticalException extends Exception {

    /** The serial version uid. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new critical exception.
     *
     * @param message the message
     */
    public CriticalException(String message) {
        super(message);
    }

    /**
     * Instantiates a new critical exception.
     *
     * @param cause the cause
     */
    public CriticalException(Throwable cause) {
        super(cause);
    }
}
