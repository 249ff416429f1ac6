/*
 * Checked base failure for computing a column value, with or without an underlying cause.
 */
package com.milaren.exporter.dte.table.exceptions;

public class ColumnValueException extends Exception {
    public ColumnValueException(String message) {
        super(message);
    }

    public ColumnValueException(String message, Throwable cause) {
        super(message, cause);
    }
}
