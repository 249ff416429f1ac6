package com.syrofen.cortonaj3d.core.io;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.ProtosCollection;
import com.syrofen.cortonaj3d.core.util.ArrayT;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Common contract for scene-format readers; initialize must be called before read.
 */
public interface Parser
{
	/**
	 * Initialize context and base URL.
	 * 
	 * @param context
	 *            is a copy of the context which is shared by all nodes during
	 *            the parsing session
	 * @param baseURL
	 *            is used as a base URL for all resolved URLs of the nodes if
	 *            any.
	 */
	void initialize(Context context, String baseURL);

	/**
	 * Parse input stream, optionally take a list of named top-level nodes
	 * (implementation code can eigther reuse or not this list). Not-null list
	 * instance indicate that the input stream should be treated as fragment of
	 * scene graph (typical for INLINE nodes).
	 */
	void read(final InputStream in, final String url, final ArrayT<Node> nodes, ProtosCollection protos);

	/** 
	 * Return collection of named nodes
	 */
	HashMap<String, Node> getNamedNodes();	
}
