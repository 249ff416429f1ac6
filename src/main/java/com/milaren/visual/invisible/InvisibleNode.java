/*
 * Lets code written against a real scene run against a plain in-memory tree. getChild and
 * findNamed create the children they are asked for, which InvisibleController relies on when it
 * resolves named sub-nodes. Placement, one value slot, a field per name and a single viewpoint
 * listener are stored; drawing and picking calls are accepted and dropped.
 */
package com.milaren.visual.invisible;

import com.milaren.util.Pickable;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.Dragable;
import com.milaren.visual.LightNode;
import com.milaren.visual.SensorNode;
import com.milaren.visual.ShapeNode;
import com.milaren.visual.SwitchNode;
import com.milaren.visual.TransformNode;
import com.milaren.visual.ViewpointListener;
import com.milaren.visual.ViewpointNode;
import com.milaren.visual.VisualChangeListener;
import com.milaren.visual.VisualFeature;
import com.milaren.visual.VisualField;
import com.milaren.visual.VisualNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the invisible viewer. It is every kind of node at once and keeps what is set on it
 * (children, placement, fields, features) without drawing anything, so a model runs the same as
 * with a view. Children asked for by number or by name that it does not hold are made empty.
 */
public class InvisibleNode implements TransformNode, SwitchNode, SensorNode, ShapeNode, LightNode, ViewpointNode {

	private final String name;
	private final List<VisualNode> children = new ArrayList<VisualNode>();
	private final Map<String, InvisibleField> fields = new HashMap<String, InvisibleField>();
	/**
	 * Starts at a zero position and default rotation; setters replace its parts, and
	 * getCoordinates hands out this same object.
	 */
	private final CoordSys coord = new CoordSys(new Vector3f(), new Rotation());
	private float fieldOfView = 0.785398f;
	private ViewpointListener viewpointListener = null;
	/**
	 * One slot shared by setAppearance, setTexture, setField and setFeature, so the last of them
	 * wins; getAppearance returns it only if it is a ShapeNode, even when it came from setTexture.
	 */
	private VisualNode fieldValue = null;

	public InvisibleNode(String name) {
		this.name = name;
	}

	@Override
	public Object getNode() {
		return this;
	}

	@Override
	public void release() {
	}

	@Override
	public String nodeInfo() {
		return "invisible: " + name;
	}

	@Override
	public String toString() {
		return nodeInfo();
	}

	/*
	 * Grouping
	 */

	@Override
	public synchronized void addChild(VisualNode child) {
		// Duplicates are skipped, so repeated adds of the same node, including through
		// setGeometry, leave one entry.
		if (!children.contains(child)) {
			children.add(child);
		}
	}

	@Override
	public synchronized void removeChild(VisualNode child) {
		children.remove(child);
	}

	@Override
	public synchronized VisualNode getChild(int[] indices) {
		VisualNode node = this;
		for (int index : indices) {
			// Every node walked through must be an InvisibleNode, else the cast throws.
			InvisibleNode group = (InvisibleNode) node;
			// Pads with empty nodes named after the parent and their position: from an empty node
			// A, index 2 adds A/0, A/1 and A/2 and returns A/2; the path 2, 0 goes on to A/2/0.
			while (group.children.size() <= index) {
				group.children.add(new InvisibleNode(group.name + "/" + group.children.size()));
			}
			node = group.children.get(index);
		}
		return node;
	}

	@Override
	public synchronized int numberOfChildren() {
		return children.size();
	}

	/**
	 * @return the node with the given name below this one, made empty under this one when missing
	 */
	synchronized InvisibleNode findNamed(String childName) {
		// A missing name is added as a direct child of this node, so a second lookup of the same
		// name finds it.
		InvisibleNode found = findNamedOrNull(childName);
		if (found == null) {
			found = new InvisibleNode(childName);
			children.add(found);
		}
		return found;
	}

	private synchronized InvisibleNode findNamedOrNull(String childName) {
		for (VisualNode child : children) {
			if (child instanceof InvisibleNode) {
				InvisibleNode node = (InvisibleNode) child;
				// Searches depth first in child order, checking a child's own name before its
				// subtree, so the first match wins when names repeat; children of other node types
				// are skipped.
				InvisibleNode found = childName.equals(node.name) ? node : node.findNamedOrNull(childName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/*
	 * Transform
	 */

	@Override
	public void setTranslation(Vector3f pos) {
		coord.setPosition(new Vector3f(pos));
	}

	@Override
	public void setRotation(Rotation r) {
		coord.setRotation(new Rotation(r));
	}

	@Override
	public void setRotation(float angle) {
		// Changes only the angle of the current rotation, in place, keeping its axis.
		coord.getRotation().angle = angle;
	}

	@Override
	public void setCenter(Vector3f center) {
		coord.setCenter(new Vector3f(center));
	}

	@Override
	public void setCoordinates(CoordSys c) {
		// Null parts of c leave the matching part of this node unchanged.
		if (c.getPosition() != null) {
			setTranslation(c.getPosition());
		}
		if (c.getRotation() != null) {
			setRotation(c.getRotation());
		}
		if (c.getCenter() != null) {
			setCenter(c.getCenter());
		}
	}

	/**
	 * Nothing is drawn, so scale, choice, text and light settings are not kept.
	 */
	@Override
	public void setScale(Vector3f scale) {
	}

	/**
	 * @return the placement set on this node
	 */
	public CoordSys getCoordinates() {
		return coord;
	}

	/*
	 * Switch
	 */

	@Override
	public void switchOn(int number) {
	}

	/*
	 * Sensor: without a view nobody points at the node, so observers are never told.
	 */

	@Override
	public void observeTouchTime(Pickable obs) {
	}

	@Override
	public void observeIsOver(Pickable obs) {
	}

	@Override
	public void observeTranslation(Dragable obs) {
	}

	@Override
	public void observeRotation(Dragable obs) {
	}

	@Override
	public void removeListening() {
	}

	/*
	 * Shape
	 */

	@Override
	public void setAppearance(ShapeNode app) {
		fieldValue = app;
	}

	@Override
	public ShapeNode getAppearance() {
		return fieldValue instanceof ShapeNode ? (ShapeNode) fieldValue : null;
	}

	@Override
	public void setGeometry(ShapeNode geometry) {
		// Geometry is kept as a child, so getChild, numberOfChildren and findNamed see it.
		addChild(geometry);
	}

	@Override
	public void setTexture(ShapeNode texture) {
		fieldValue = texture;
	}

	@Override
	public void setText(String text) {
	}

	/*
	 * Light
	 */

	@Override
	public void setOn(boolean flag) {
	}

	@Override
	public void setColor(Vector3f color) {
	}

	@Override
	public void setDirection(Vector3f direction) {
	}

	@Override
	public void setIntensity(float intensity) {
	}

	/*
	 * Viewpoint
	 */

	@Override
	public void setBind(boolean flag) {
		// The field is read once, so the null check and the call use the same listener; the time
		// is passed in seconds since the epoch.
		ViewpointListener listener = viewpointListener;
		if (listener != null) {
			listener.setBound(flag, System.currentTimeMillis() / 1000.0, null);
		}
	}

	@Override
	public Rotation getOrientation() {
		return coord.getRotation();
	}

	@Override
	public void setOrientation(Rotation rot) {
		setRotation(rot);
	}

	@Override
	public Vector3f getPosition() {
		return coord.getPosition();
	}

	@Override
	public void setPosition(Vector3f pos) {
		setTranslation(pos);
	}

	@Override
	public float getFieldOfView() {
		return fieldOfView;
	}

	@Override
	public void setFieldOfView(float fov) {
		fieldOfView = fov;
	}

	@Override
	public void observeViewpoint(ViewpointListener observer) {
		viewpointListener = observer;
	}

	@Override
	public void removeListener(ViewpointListener observer) {
		viewpointListener = null;
	}

	/*
	 * Fields and features
	 */

	@Override
	public synchronized VisualField getField(String fieldName, String fieldType) {
		// One field per name, made on first request and then reused, so values and listeners stay;
		// fieldType is not used.
		InvisibleField field = fields.get(fieldName);
		if (field == null) {
			field = new InvisibleField(this, fieldName);
			fields.put(fieldName, field);
		}
		return field;
	}

	@Override
	public void setField(VisualNode value) {
		fieldValue = value;
	}

	@Override
	public void setFeature(VisualFeature feature) {
		// Features without a node change nothing; the features InvisibleController hands out
		// always have none.
		if (feature.getNode() != null) {
			setField(feature.getNode());
		}
	}

	/**
	 * Keeps the value set on it and tells its listener.
	 */
	private static final class InvisibleField extends VisualField {

		private String value = null;
		private VisualChangeListener listener = null;

		InvisibleField(VisualNode owner, String name) {
			super(owner, name);
		}

		@Override
		public void setValue(Object newValue) {
			if (newValue instanceof String[]) {
				String[] values = (String[]) newValue;
				// An array stores its first entry, e.g. {"a", "b"} gives a, and an empty array
				// gives ""; other values go through String.valueOf, so null becomes the text null.
				value = values.length == 0 ? "" : values[0];
			} else {
				value = String.valueOf(newValue);
			}
			// The listener hears the stored text, not the raw value passed in.
			VisualChangeListener l = listener;
			if (l != null) {
				l.valuechanged(value);
			}
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		public void listenForChange(VisualChangeListener listener) {
			// Only one listener is kept; a new one replaces the old.
			this.listener = listener;
		}

		@Override
		public void removeListening() {
			listener = null;
		}
	}
}
