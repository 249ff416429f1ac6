/*
 * Resolves a component's handle ids to scene nodes and tracks where its root node hangs. getHandle
 * checks the cache, resolves any parent or relative handle through itself, then hands the
 * declaration to findNode. Only successes are cached, so a failing id is retried and logged again
 * on each call. parentHandle, attachedNode and visible are shared by addToNode, show, hide and
 * cleanUp, which change the scene only through attach and detach.
 */
package com.milaren.visual.component;

import com.milaren.core.proto.HandleData;
import com.milaren.core.proto.VisualData;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.CoordSys;
import com.milaren.visual.GroupingNode;
import com.milaren.visual.TransformNode;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The visual of a model object: its main node and the handles its visual data declares, found or
 * made on first use and kept. A handle is found relative to the node of its relative handle (or
 * the main node): by its path of child numbers, by its visual id, as a field of that node, or made
 * new by the node factory and added there. A name not found below that node is looked up in the
 * whole scene. The handle "node" is the main node, unless the visual data declares it.
 */
public class VisualSourceImpl implements VisualSource {

	private static final Logger logger = LoggerFactory.getLogger(VisualSourceImpl.class);

	/** The handle id of the main node. */
	public static final String MAIN_HANDLE = "node";

	private final VisualNode mainNode;
	private final VisualController visualController;
	private final VisualData data;
	private final String name;
	private final Map<String, VisualHandle> handles = new HashMap<String, VisualHandle>();

	private VisualHandle parentHandle = null;
	private VisualNode attachedNode = null;
	private boolean visible = true;

	public VisualSourceImpl(VisualNode mainNode, VisualController visualController, VisualData data, String name) {
		this.mainNode = mainNode;
		this.visualController = visualController;
		this.data = data;
		this.name = name;
		// When the data declares its own "node" handle, that declaration is resolved like any
		// other on first use, instead of this default.
		if (data == null || data.getHandle(MAIN_HANDLE) == null) {
			cacheHandle(new VisualHandle(visualController, mainNode, MAIN_HANDLE));
		}
	}

	public String getName() {
		return name;
	}

	protected void cacheHandle(VisualHandle handle) {
		handles.put(handle.getID(), handle);
	}

	/**
	 * Makes the handles that are made with the visual.
	 */
	protected void createAuto(Iterable<HandleData> autos) {
		if (autos == null) {
			return;
		}
		for (HandleData auto : autos) {
			// Looked up as required, so a missing one is logged as a model error; the handle is
			// wanted only so that it is made and cached.
			getHandle(auto.getID(), true);
		}
	}

	@Override
	public VisualHandle getHandle(String id, boolean required) {
		VisualHandle handle = handles.get(id);
		if (handle != null) {
			return handle;
		}
		// The last dot splits, so "a.b.c" has parent "a.b" and sub-handle "c", and the parent is
		// itself resolved through this method.
		int dot = id.lastIndexOf('.');
		HandleData handleData;
		VisualNode relative;
		if (dot < 0) {
			handleData = data == null ? null : data.getHandle(id);
			if (handleData == null) {
				return missing(id, required, "not declared");
			}
			String relativeId = handleData.getRelativeHandle();
			if (relativeId == null) {
				relative = mainNode;
			} else {
				// The relative handle is resolved with the same required flag, so its own failure
				// is logged at the same level.
				VisualHandle relativeHandle = getHandle(relativeId, required);
				if (relativeHandle == null) {
					return missing(id, required, "relative handle '" + relativeId + "' not found");
				}
				relative = relativeHandle.getNode();
			}
		} else {
			VisualHandle parent = getHandle(id.substring(0, dot), required);
			handleData = parent == null ? null : findSubHandle(id.substring(0, dot), id.substring(dot + 1));
			if (handleData == null) {
				return missing(id, required, "not declared");
			}
			relative = parent.getNode();
		}
		VisualNode node = findNode(handleData, relative);
		if (node == null) {
			return missing(id, required, "node not found");
		}
		// The field name rides on the handle; for a field handle the node is the relative node
		// itself.
		handle = new VisualHandle(visualController, node, id, handleData.isField() ? handleData.getFieldName() : null);
		cacheHandle(handle);
		return handle;
	}

	private HandleData findSubHandle(String parentId, String subId) {
		int dot = parentId.lastIndexOf('.');
		// Walks the declarations from the top: for ("a.b", "c") it finds "a" in the data, then its
		// sub-handle "b", then b's sub-handle "c".
		HandleData parent = dot < 0 ? data.getHandle(parentId) : findSubHandle(parentId.substring(0, dot), parentId.substring(dot + 1));
		if (parent == null || parent.getSubHandles() == null) {
			return null;
		}
		for (HandleData sub : parent.getSubHandles()) {
			if (subId.equals(sub.getID())) {
				return sub;
			}
		}
		return null;
	}

	private VisualNode findNode(HandleData handleData, VisualNode relative) {
		// A component named "arm" and a handle "grip" give the owner "arm:grip".
		String owner = name + ":" + handleData.getID();
		switch (handleData.getFindbyType()) {
			case HandleData.FINDBY_CREATE: {
				VisualNode node = visualController.getNodeFactory().createNodeType(handleData.getNodeType(), handleData, owner);
				if (node == null) {
					return null;
				}
				// Without a group to add it to, the new node is dropped and the handle fails.
				if (!(relative instanceof GroupingNode)) {
					logger.error("Cannot add the node of handle '{}' to {}", handleData.getID(), relative);
					return null;
				}
				((GroupingNode) relative).addChild(node);
				return node;
			}
			case HandleData.FINDBY_FIELD:
				return relative;
			case HandleData.FINDBY_PATH:
				return childAt(handleData, relative, owner);
			case HandleData.FINDBY_NAME:
				// A name handle with a path but no visual id is found by path instead.
				if (handleData.getVisualId() == null && handleData.getPath() != null) {
					return childAt(handleData, relative, owner);
				}
				// The search below the relative node comes first; only then is the whole scene
				// searched.
				VisualNode named = visualController.findNamedSubNode(handleData.getVisualId(), relative);
				return named != null ? named : visualController.getNamedNode(handleData.getVisualId());
			default:
				logger.error(DebugController.MODEL, "Handle '{}' on {}: find-by type {} is not supported",
						handleData.getID(), name, handleData.getFindbyType());
				return null;
		}
	}

	private VisualNode childAt(HandleData handleData, VisualNode relative, String owner) {
		if (!(relative instanceof GroupingNode) || handleData.getPath() == null) {
			logger.error("No child path for handle '{}' on {}", handleData.getID(), relative);
			return null;
		}
		try {
			// getChild may return null for an out-of-range number, which getHandle reports as node
			// not found.
			return ((GroupingNode) relative).getChild(handleData.getPath());
		} catch (Exception e) {
			logger.error("Could not follow the path of handle '{}' on {}", handleData.getID(), owner, e);
			return null;
		}
	}

	private VisualHandle missing(String id, boolean required, String why) {
		// Always returns null, so callers return its result directly; required only picks the log
		// level.
		if (required) {
			logger.error(DebugController.MODEL, "Handle '{}' on {}: {}", id, name, why);
		} else {
			logger.debug("Handle '{}' on {}: {}", id, name, why);
		}
		return null;
	}

	@Override
	public VisualHandle getRootHandle() {
		// Not required: the constructor caches the main handle unless the data declares it, and a
		// declared one may fail.
		return getHandle(MAIN_HANDLE, false);
	}

	public void setCoordinates(CoordSys coord) {
		if (!(mainNode instanceof TransformNode)) {
			logger.error("Cannot place {}: the main node is not a transform", name);
			return;
		}
		((TransformNode) mainNode).setCoordinates(coord);
	}

	/**
	 * Hangs the root node below the node of the given handle; it shows there while the visual is
	 * visible.
	 */
	public void addToNode(VisualHandle parent) {
		// Detaching first keeps the root from hanging under the old and the new parent at once.
		removeFromParentNode();
		parentHandle = parent;
		if (visible) {
			attach();
		}
	}

	public void removeFromParentNode() {
		detach();
		parentHandle = null;
	}

	public void show() {
		show(true);
	}

	public void hide() {
		show(false);
	}

	public void show(boolean flag) {
		visible = flag;
		if (flag) {
			attach();
		} else {
			detach();
		}
	}

	/**
	 * Records the visibility of a visual whose owner attaches and detaches it itself.
	 */
	public void externalSetVisible(boolean flag) {
		// Only the flag changes; the next addToNode attaches only if it is true.
		visible = flag;
	}

	private void attach() {
		// A set attachedNode means the root already hangs there, so repeated shows add it once.
		if (attachedNode != null || parentHandle == null || getRootHandle() == null) {
			return;
		}
		if (!(parentHandle.getNode() instanceof GroupingNode)) {
			logger.error("Cannot add {} to {}", name, parentHandle);
			return;
		}
		attachedNode = getRootHandle().getNode();
		((GroupingNode) parentHandle.getNode()).addChild(attachedNode);
	}

	private void detach() {
		// attachedNode is set only after the parent proved a grouping node, and parentHandle is
		// cleared only after detach, so the cast below holds.
		if (attachedNode == null) {
			return;
		}
		((GroupingNode) parentHandle.getNode()).removeChild(attachedNode);
		attachedNode = null;
	}

	public void cleanUp() {
		removeFromParentNode();
		handles.clear();
		mainNode.release();
	}

	@Override
	public String toString() {
		return name;
	}
}
