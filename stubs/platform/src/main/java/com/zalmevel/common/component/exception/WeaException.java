// Stands in for the host platform.
package com.zalmevel.common.component.exception;

/**
 * Stand-in for the host platform: the platform's business exception.
 */
public class WeaException extends RuntimeException {

    public WeaException(String message) {
        super(message);
    }
}
