package com.syrofen.cortonaj3d.renderer.core;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Entity that notifies its registered clients.
 *
 * @param <T> Type of clients.
 */
public class Master<T extends Client> {
    /** List of registered clients. */
    private LinkedList<WeakReference<T>> m_clientList = new LinkedList<>();

    /**
     * Adds a client.
     * @param client The client.
     */
    final void addClient(T client) {
        // Clients are held weakly, so registering one does not keep it from being garbage
        // collected.
        m_clientList.add(new WeakReference<>(client));
    }

    /**
     * Removes a client.
     *
     * @param client The client.
     */
    final void removeClient(T client) {
        // Only the first matching entry is removed, and the loop breaks at once because the list
        // changed under the iterator.
        for (WeakReference<T> wr : m_clientList) {
            if (wr.get() == client) {
                m_clientList.remove(wr);
                break;
            }
        }
    }

    /** Notifies all clients. */
    final void notifyClients() {
        // Entries whose client was collected are skipped but stay in the list.
        for (WeakReference<T> wr : m_clientList) {
            T client = wr.get();
            // the client may have been garbage collected
            if (client != null)
                client.notify(this);
        }
    }

}
