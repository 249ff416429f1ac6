package com.syrofen.cortonaj3d.core.behaviours;

import com.syrofen.cortonaj3d.core.Node;

/**
 * Applicable ot the nodes which contain adjustible set of child nodes (e.g. Lod, Switch)
 */
public interface Branchable {
	/**
	 * Child that is active for the given level, as in a Lod or Switch.
	 */
	public Node getActiveBranch(int level);

	/**
	 * Index of that same active child.
	 */
	public int getActiveBranchIndex(int level);
}
