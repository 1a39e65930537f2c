/*
 * Checked exception that carries a message, a cause, both or neither, each passed straight to
 * Exception's matching constructor.
 */
package jpl.mipl.sxn;

/**
 * 		Exception class for class "Lister"
 *
 */
public class ListerException extends Exception {
	
	
	private static final long serialVersionUID = 1L;

	public ListerException() {
		super();
	}

	public ListerException(String message) {
		super(message);
	}

	public ListerException(String message, Throwable cause) {
		super(message, cause);
	}

	public ListerException(Throwable cause) {
		super(cause);
	}
	
}
