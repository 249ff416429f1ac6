/*
 * Creates node instances of one type name and reports whether that type is built in.
 */
package com.syrofen.cortonaj3d.core.api;

public interface NodeFactory {
    String getTypeName();

    boolean isBuiltIn();

    Node createInstance();
}
