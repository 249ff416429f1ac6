package com.milaren.util.graph;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Nodes and the edges between them; nodes keep the order they were added in.
 */
public class DirectedGraph<T>
{
	private final Map<T, Set<T>> edges = new LinkedHashMap<T, Set<T>>();

	/**
	 * @return false when the node was already in the graph
	 */
	public boolean addNode(T node)
	{
		if (edges.containsKey(node))
			return false;
		edges.put(node, new LinkedHashSet<T>());
		return true;
	}

	/**
	 * Adds the edge from -> to; both nodes must be in the graph.
	 */
	public void addEdge(T from, T to)
	{
		if (!edges.containsKey(from) || !edges.containsKey(to))
			throw new IllegalArgumentException("Both nodes must be in the graph: " + from + " -> " + to);
		edges.get(from).add(to);
	}

	public Set<T> nodes()
	{
		return Collections.unmodifiableSet(edges.keySet());
	}

	/**
	 * The nodes that node has an edge to.
	 */
	public Set<T> edgesFrom(T node)
	{
		return Collections.unmodifiableSet(edges.get(node));
	}
}
