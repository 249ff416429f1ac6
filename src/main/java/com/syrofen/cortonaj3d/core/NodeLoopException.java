/*
 * Thrown when a node is re-entered during a traversal, and carries the node at which the loop was
 * found.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.api.CoreException;

public final class NodeLoopException extends CoreException {

  private final Node m_node;

  public NodeLoopException(Node node) {
    super("A loop in the grouping node hierarchy has been detected. All nodes have been removed from the scene.");
    m_node = node;
  }

  public Node getNode() {
    return m_node;
  }
}
