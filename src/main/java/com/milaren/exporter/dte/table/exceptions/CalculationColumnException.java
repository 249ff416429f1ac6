/*
 * Column value failure that always carries both a message and a cause.
 */
package com.milaren.exporter.dte.table.exceptions;

public class CalculationColumnException
        extends ColumnValueException
{
    public CalculationColumnException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
