package com.milaren.util.graph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders the nodes of a directed graph so that every edge runs from an earlier node to a later
 * one. Among nodes that are free at the same time the order they were added in is kept.
 */
public final class TopologicalSort
{
	private TopologicalSort()
	{
	}

	/**
	 * @throws IllegalArgumentException when the graph has a cycle
	 */
	public static <T> List<T> sort(DirectedGraph<T> graph)
	{
		Map<T, Integer> inDegree = new HashMap<T, Integer>();
		for (T node : graph.nodes())
			inDegree.put(node, 0);
		for (T node : graph.nodes())
			for (T to : graph.edgesFrom(node))
				inDegree.put(to, inDegree.get(to) + 1);

		Deque<T> free = new ArrayDeque<T>();
		for (T node : graph.nodes())
			if (inDegree.get(node) == 0)
				free.add(node);

		List<T> result = new ArrayList<T>(inDegree.size());
		while (!free.isEmpty()) {
			T node = free.poll();
			result.add(node);
			for (T to : graph.edgesFrom(node)) {
				int d = inDegree.get(to) - 1;
				inDegree.put(to, d);
				if (d == 0)
					free.add(to);
			}
		}
		if (result.size() != inDegree.size())
			throw new IllegalArgumentException("The graph has a cycle; sorted only " + result);
		return result;
	}
}
