package jpl.mipl.sxn;

/**
 * The ExampleException is thrown by the example method Example.fail.
 */
public class ExampleException extends Exception {

    /** The serial version uid. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new example exception.
     *
     * @param message the message
     */
    public ExampleException(String message) {
        super(message);
    }
}
