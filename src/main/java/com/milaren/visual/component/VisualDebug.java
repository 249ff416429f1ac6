package com.milaren.visual.component;

import com.milaren.motion.templates.BVData;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.GroupingNode;
import com.milaren.visual.ShapeNode;
import com.milaren.visual.TransformNode;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualNode;

import java.util.List;

/**
 * Draws debug geometry: bounding volumes as coloured boxes.
 */
final class VisualDebug {

	private VisualDebug() {
	}

	/**
	 * @param parent the node to add the group to, or null to leave it unattached
	 * @return a group holding one box for each bounding volume, placed and sized as it is
	 */
	static VisualNode createVisualGeometryGroup(VisualController visualController, GroupingNode parent,
			List<BVData> volumes, String owner, Vector3f color, float transparency) {
		TransformNode group = visualController.getNodeFactory().createTransform((Vector3f) null, null, null, owner);
		for (BVData volume : volumes) {
			TransformNode place = visualController.getNodeFactory().createTransform(volume.getCoordinates(), owner);
			ShapeNode box = visualController.getNodeFactory().createBox(volume.getSize(), color, transparency);
			if (box != null) {
				place.addChild(box);
			}
			group.addChild(place);
		}
		if (parent != null) {
			parent.addChild(group);
		}
		return group;
	}
}
