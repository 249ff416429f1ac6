/*
 * Unchecked error thrown when no field matches a requested name.
 */
package com.milaren.utils.ico.field;

public class FieldNotFoundException extends RuntimeException {

    public FieldNotFoundException() {
    }

    public FieldNotFoundException(String message) {
        super(message);
    }

}
