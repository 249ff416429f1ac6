/*
 * Multi-value node field that is also a NodesCollection, adding get and set of the whole node
 * array.
 */
package com.syrofen.cortonaj3d.core.api;

public interface NodeMField extends MField, NodesCollection {
    Node[] getValue();
    void setValue(Node[] value);
}
