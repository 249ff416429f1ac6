/*
 * Field holding a single node reference, with typed get and set accessors.
 */
package com.syrofen.cortonaj3d.core.api;

public interface NodeField extends Field {
    Node getValue();

    void setValue(Node node);
}
