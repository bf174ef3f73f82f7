package edu.melnovex.cs.purposeful.common.assertion;

/**
 * Unchecked exception of the purposeful code: failed checks and wrapped checked exceptions.
 */
public class PurposefulBaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PurposefulBaseException(String message) {
        super(message);
    }

    /**
     * Throwable sets the message to cause.toString(), or to null when cause is null.
     */
    public PurposefulBaseException(Throwable cause) {
        super(cause);
    }

    public PurposefulBaseException(String message, Throwable cause) {
        super(message, cause);
    }

}
