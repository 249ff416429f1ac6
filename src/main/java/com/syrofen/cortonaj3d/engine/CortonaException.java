/*
 * Abstract checked base for engine errors; each constructor only forwards its message and cause to
 * Exception.
 */
package com.syrofen.cortonaj3d.engine;

public abstract class CortonaException extends Exception
{
    public CortonaException()
    {
    }

    public CortonaException(String message)
    {
        super(message);
    }

    public CortonaException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CortonaException(Throwable cause)
    {
        super(cause);
    }
}
