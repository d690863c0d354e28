/*
 * A checked exception with three causes: missing pick-up date, missing drop-off date, or a
 * malformed link. The message is the cause's name, and a null type throws at construction.
 */
package net.brasaro.carhire.exceptions;

/** A deep link whose parameters can't make a search. */
public class DeepLinkParametersException extends Exception {
    private static final long serialVersionUID = 1L;

    public enum ErrorType {
        NO_PICK_UP_DATE, NO_DROP_OFF_DATE, DEEP_LINK_MALFORMED
    }

    private final ErrorType errorType;

    public DeepLinkParametersException(ErrorType errorType) {
        super(errorType.toString());
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
