/*
 * A checked exception carrying one ErrorType; its message is the type's name, so catch sites can
 * branch on getErrorType or log getMessage.
 */
package net.brasaro.carhire.exceptions;

/** A date the calendar refuses. */
public class DateException extends Exception {
    private static final long serialVersionUID = 1L;

    public enum ErrorType {
        DATE_BEFORE_TODAY
    }

    private final ErrorType errorType;

    public DateException(ErrorType errorType) {
        super(errorType.toString());
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
