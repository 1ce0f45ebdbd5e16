/*
 * Unchecked exception that carries a message, a cause or both, so failures can be wrapped without
 * being declared.
 */
package com.galnorel.common.exception;

/*
 * @Description ColaRuntimeException
 */
public class ColaRuntimeException extends RuntimeException {

    public ColaRuntimeException(String message) {
        super(message);
    }

    public ColaRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public ColaRuntimeException(Throwable cause) {
        super(cause);
    }
}
