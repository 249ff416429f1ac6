/*
 * A node collection of one bindable kind, named by getType using the four constants below. It has
 * a single active node that can be read or set, and setActive reports with a boolean whether it
 * succeeded.
 */
package com.syrofen.cortonaj3d.core.api;

public interface BindableNodesCollection extends NodesCollection {
    public static final int Background = 0;
    public static final int Fog = 1;
    public static final int NavigationInfo = 2;
    public static final int Viewpoint = 3;

    int getType();

    Node getActive();

    boolean setActive(Node node);
}
