/*
 * Exception type for JPA-layer errors, built from a message, a message and a cause, or a cause
 * alone.
 */
package com.galnorel.jpa.exception;

import com.galnorel.common.exception.ColaRuntimeException;

/*
 * @Description CloaJpaException
 */
public class CloaJpaException extends ColaRuntimeException {
    public CloaJpaException(String message) {
        super(message);
    }

    public CloaJpaException(String message, Throwable cause) {
        super(message, cause);
    }

    public CloaJpaException(Throwable cause) {
        super(cause);
    }
}
