/*
 * Immutable key that pairs a peer object with an index. equals compares the peer by identity, not
 * by its equals method, together with the index, and the hash combines the peer's own hash with
 * the index.
 */
package com.syrofen.cortonaj3d.ecmascript;

final class ItemFootprint {
    public final Object peer;
    public final int index;

    ItemFootprint (Object peer, int index) {
        this.peer = peer;
        this.index = index;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ItemFootprint)) {
            return false;
        }
        ItemFootprint that = (ItemFootprint) obj;
        return that.peer == peer && that.index == index;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 97 * hash + this.peer.hashCode();
        hash = 97 * hash + this.index;
        return hash;
    }
}
