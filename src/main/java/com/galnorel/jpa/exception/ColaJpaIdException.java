/*
 * Raised by ColaId when the seconds since its epoch no longer fit the timestamp bits.
 */
package com.galnorel.jpa.exception;

import com.galnorel.common.exception.ColaRuntimeException;

/*
 * @Description ColaJpaIdException
 */
public class ColaJpaIdException extends ColaRuntimeException {
    public ColaJpaIdException(String message) {
        super(message);
    }

    public ColaJpaIdException(String message, Throwable cause) {
        super(message, cause);
    }

    public ColaJpaIdException(Throwable cause) {
        super(cause);
    }
}
