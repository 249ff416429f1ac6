package com.syrofen.cortonaj3d.core;

import java.lang.ref.WeakReference;

/**
 * MField is a formal delegate class to hide specific implementations. E.g., current renderer
 * implementation wraps field with more internal interface - RobField but we need an additional
 * implementation of MField for interpolation.
 */
public abstract class MField extends Field
{
    /**
     * Held weakly so the script wrapper can be collected when scripts no longer use it; a new one
     * is made if it was.
     */
    private WeakReference<Object> m_ecmaThing;

    public MField(int category)
    {
        super(category);
    }

    public abstract int size();

    public abstract void resize(int size);

    public abstract void clear();

    public Object getEcmaThing()
    {
        Object thing;
        // The referent is read once into a local so it cannot be cleared between the null check
        // and the return.
        if (m_ecmaThing == null || (thing = m_ecmaThing.get()) == null)
        {
            thing = com.syrofen.cortonaj3d.ecmascript.Runtime.wrapField(this);
            m_ecmaThing = new WeakReference<Object>(thing);
        }
        return thing;
    }

    // ECMAScript internal methods

    public final int getItemCount()
    {
        return size();
    }

    public final void setItemCount(int size)
    {
        resize(size);
    }

    public final void removeAllItems()
    {
        clear();
    }

}
