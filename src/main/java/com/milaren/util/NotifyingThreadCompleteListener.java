/*
 * Callback telling a listener that the given thread has finished.
 */
package com.milaren.util;

public interface NotifyingThreadCompleteListener {
    void notifyOfThreadComplete(final Thread thread);
}
