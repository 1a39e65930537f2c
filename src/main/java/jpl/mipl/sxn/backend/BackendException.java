package jpl.mipl.sxn.backend;

/**
 * The BackendException is thrown when a backend is called with wrong arguments or cannot do what
 * it was asked; the service answers it with error type "app".
 */
public class BackendException extends Exception {

    /** The serial version uid. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new backend exception.
     *
     * @param message the message
     */
    public BackendException(String message) {
        super(message);
    }

    /**
     * Instantiates a new backend exception.
     *
     * @param cause the cause
     */
    public BackendException(Throwable cause) {
        super(cause);
    }
}
