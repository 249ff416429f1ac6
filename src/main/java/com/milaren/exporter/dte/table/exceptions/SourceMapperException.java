/*
 * Reports a data source lookup with no matching entry. It formats the source, key column and key
 * value into the message and also exposes each as a public field.
 */
package com.milaren.exporter.dte.table.exceptions;

public class SourceMapperException extends Exception
{
    private static final String MESSAGE = "In datasource=%s: No entry found in column=%s with value=%s";

    public final String dataSource;
    public final String keyColumn;
    public final String keyValue;

    public SourceMapperException(String dataSource, String keyColumn, String keyValue)
    {
        super(String.format(MESSAGE, dataSource, keyColumn, keyValue));
        this.dataSource = dataSource;
        this.keyColumn = keyColumn;
        this.keyValue = keyValue;

    }
}
