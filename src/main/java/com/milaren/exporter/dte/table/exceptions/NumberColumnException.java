/*
 * Number column failure as a ColumnValueException, always built with a message and a cause.
 */
package com.milaren.exporter.dte.table.exceptions;

public class NumberColumnException
        extends ColumnValueException
{
    public NumberColumnException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
