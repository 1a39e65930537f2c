package jpl.mipl.sxn;

/**
 * The ApplicationFactoryException is an exception thrown from the application factory
 * if there are issues retrieving an application.
 *
 */
public class ApplicationFactoryException extends Exception{
    
    /** The serial version uid. */
    private static final long serialVersionUID = 1L;
    
    /**
     * Instantiates a new application factory exception.
     */
    public ApplicationFactoryException() {
        // This is a checked exception, so callers of get must catch or declare it; list() catches
        // it and skips the application.
        super();
    }
    
    /**
     * Instantiates a new application factory exception.
     *
     * @param message the message
     */
    public ApplicationFactoryException(String message) {
        super(message);
    }
    
    /**
     * Instantiates a new application factory exception.
     *
     * @param message the message
     * @param cause the cause
     */
    public ApplicationFactoryException(String message, Throwable cause) {
    	super(message, cause);
    }
    
    /**
     * Instantiates a new application factory exception.
     *
     * @param cause the cause
     */
    public ApplicationFactoryException(Throwable cause) {
    	super(cause);
    }
}
