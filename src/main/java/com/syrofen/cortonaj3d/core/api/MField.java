/*
 * Base of the multi-value fields: the item count can be read or set, and all items can be removed.
 */
package com.syrofen.cortonaj3d.core.api;

public interface MField extends Field {
    int getItemCount();

    void setItemCount(int count);

    void removeAllItems();
}
