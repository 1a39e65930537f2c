package jpl.mipl.sxn.util;

/**
 * The CopyException is thrown when SxnFileUtils cannot copy or move a file.
 */
public class CopyException extends Exception {

    /** The serial version uid. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new copy exception.
     *
     * @param message the message
     */
    public CopyException(String message) {
        super(message);
    }
}
