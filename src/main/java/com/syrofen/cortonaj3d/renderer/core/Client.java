/*
 * Callback target of a Master; AttributeSet triggers it through notifyClients whenever its data is
 * replaced.
 */
package com.syrofen.cortonaj3d.renderer.core;

/// CLIENT

public interface Client {
    void notify(Master master);
}
