/*
 * Abstract loading-progress event that carries a status code, progress, loaded nodes, source URL
 * and last error, and lets the receiver cancel the load.
 */
package com.syrofen.cortonaj3d.api;

import com.syrofen.cortonaj3d.core.api.Node;

public abstract class LoadingEvent extends CortonaEvent {
    /**
     * Status codes returned by getStatus.
     */
    public static final int Success = 0;
    public static final int Warning = 1;
    public static final int Error = 2;
    public static final int Loading = 3;
    public static final int Cancelled = 4;

    public LoadingEvent(Object source) {
        super(source);
    }

    public abstract int getStatus();

    public abstract int getProgress();

    public abstract void cancelLoading();

    public abstract Node[] getNodes();

    public abstract String getUrl();

    public abstract Throwable getLastError();
}
