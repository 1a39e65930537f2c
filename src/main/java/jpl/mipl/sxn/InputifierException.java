/*
 * Checked exception for failures turning input into an Inputifier or a keyed argument map; each
 * constructor passes its message and cause on to Exception.
 */
package jpl.mipl.sxn;

public class InputifierException extends Exception {
    private static final long serialVersionUID = 1L;

    public InputifierException() {
        super();
    }
    
    public InputifierException(String message) {
        super(message);
    }
    
    public InputifierException(String message, Throwable cause) {
    	super(message, cause);
    }
    
    public InputifierException(Throwable cause) {
    	super(cause);
    }
}
