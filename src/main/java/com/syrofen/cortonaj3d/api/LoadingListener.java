/*
 * Callback receiving LoadingEvent updates, as passed to Cortona.createVrmlFromUrl.
 */
package com.syrofen.cortonaj3d.api;

public interface LoadingListener {
    public void onProgressChanged(LoadingEvent event);
}
