/*
 * Package-private checked engine exception built from a message code, optionally with the Engine
 * and one or more arguments.
 */
package com.syrofen.cortonaj3d.engine;

class CortonaMessageException extends CortonaException
{
    public CortonaMessageException(final String messageCode)
    {
    }

    public CortonaMessageException(final Engine engine, final String messageCode, final String arg)
    {
    }

    public CortonaMessageException(final Engine engine, final String messageCode, final Object[] args)
    {
    }
}
