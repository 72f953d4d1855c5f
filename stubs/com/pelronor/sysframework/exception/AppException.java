/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.exception;

/** A business error with a message for the user, and the offending input field where there is one. */
public class AppException extends RuntimeException {
    public AppException(String message) {
        super(message);
    }

    public AppException(String message, String field) {
        super(message + " (" + field + ")");
    }
}
