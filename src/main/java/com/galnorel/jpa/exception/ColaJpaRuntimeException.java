/*
 * General exception for the JPA module, built from a message, a message with a cause, or a cause.
 */
package com.galnorel.jpa.exception;

import com.galnorel.common.exception.ColaRuntimeException;

/*
 * @Description ColaJpaRuntimeException
 */
public class ColaJpaRuntimeException extends ColaRuntimeException {
    public ColaJpaRuntimeException(String message) {
        super(message);
    }

    public ColaJpaRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public ColaJpaRuntimeException(Throwable cause) {
        super(cause);
    }
}
