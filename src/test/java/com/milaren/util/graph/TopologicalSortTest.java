/*
 * Checks TopologicalSort.sort on a DirectedGraph of strings: every edge runs forward in the
 * result, nodes free of incoming edges keep their add order, and a cycle is refused.
 */
package com.milaren.util.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TopologicalSortTest {

	/**
	 * Nodes are added in the given order, which the expected sort order depends on.
	 */
	private static DirectedGraph<String> graph(String... nodes) {
		DirectedGraph<String> g = new DirectedGraph<>();
		for (String n : nodes)
			g.addNode(n);
		return g;
	}

	@Test
	void everyEdgeRunsForwardAndFreeNodesKeepTheirOrder() {
		// Columns as the tableizer adds them: total uses price and count, price uses rate.
		DirectedGraph<String> g = graph("total", "count", "price", "rate", "note");
		// An edge from price to total means price must come before total.
		g.addEdge("price", "total");
		g.addEdge("count", "total");
		g.addEdge("rate", "price");

		List<String> sorted = TopologicalSort.sort(g);

		// Trace: count, rate and note have no incoming edge and come first in add order; rate
		// frees price, and price then frees total, whose edge from count is already gone.
		assertEquals(Arrays.asList("count", "rate", "note", "price", "total"), sorted);
		assertTrue(sorted.indexOf("rate") < sorted.indexOf("price"));
		assertTrue(sorted.indexOf("price") < sorted.indexOf("total"));
	}

	@Test
	void aCycleOrAnEdgeToAnUnknownNodeIsRefused() {
		DirectedGraph<String> g = graph("a", "b", "c");
		g.addEdge("a", "b");
		g.addEdge("b", "c");
		g.addEdge("c", "a");
		// The cycle a, b, c leaves no node free, so sort throws.
		assertThrows(IllegalArgumentException.class, () -> TopologicalSort.sort(g));

		// Adding an edge to a node never added is refused at once.
		assertThrows(IllegalArgumentException.class, () -> g.addEdge("a", "missing"));
		// A repeated edge counts once.
		DirectedGraph<String> h = graph("x", "y");
		h.addEdge("x", "y");
		h.addEdge("x", "y");
		// Despite the repeated edge, both nodes come out, x first.
		assertEquals(Arrays.asList("x", "y"), TopologicalSort.sort(h));
	}
}
