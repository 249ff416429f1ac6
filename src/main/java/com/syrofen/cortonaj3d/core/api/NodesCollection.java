/*
 * Ordered collection of nodes, reached by index or by name. It supports append, insert, replace,
 * and removal by index or by node. removeItem(Node) and containsItem return booleans, and indexOf
 * gives a node's position.
 */
package com.syrofen.cortonaj3d.core.api;

public interface NodesCollection {
    int getCount();

    Node[] toArray();

    Node getItem(int index);

    Node getItem(String name);

    void setItem(int index, Node node);

    void addItem(Node node);

    void addItems(Node[] nodes);

    boolean removeItem(Node node);

    boolean containsItem(Node node);

    void insertItem(int index, Node node);

    void removeItem(int index);

    int indexOf(Node node);
}
