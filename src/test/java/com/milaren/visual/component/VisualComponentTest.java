/*
 * Uses the invisible viewer's controller, made once, to check how VisualComponent turns VisualData
 * into nodes. One test reads the tabletop visual from the sample model on the class path and
 * checks the root, the offset and sensor, a field handle and placement. Another declares handles
 * out of order, with a relative handle, a sub-handle and a path. The last follows a hidden
 * component as it joins and leaves a parent node. PICKER ignores every call and only supplies the
 * Pickable the constructors take.
 */
package com.milaren.visual.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.proto.HandleData;
import com.milaren.core.proto.ModelData;
import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.VisualDataType;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.util.Pickable;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.GroupingNode;
import com.milaren.visual.TestVisualReader;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualRegistry;
import com.milaren.visual.invisible.InvisibleNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A component's visual data becomes nodes: the main node under a root transform with a sensor,
 * and the handles the data declares, found or made below it.
 */
class VisualComponentTest {

	private static VisualController controller;

	private static final Pickable PICKER = new Pickable() {
		@Override
		public void pick(double timestamp) {
		}

		@Override
		public void mouseOver(boolean isOver, double timestamp) {
		}

		@Override
		public void mousePressed(boolean down, double timestamp) {
		}
	};

	@BeforeAll
	static void viewer() {
		// Every test builds nodes through this controller, which is why the InvisibleNode casts
		// below hold.
		controller = VisualRegistry.loadVisualConnector("invisible").getVisualController(new TestVisualReader("invisible"));
	}

	@Test
	void sampleComponentVisualBecomesNodes() throws Exception {
		ModelData model = new ProtoReader().readModel(getClass().getClassLoader().getResource("sample/sample.3df"));
		VisualData data = (VisualData) model.getProto("tabletop.visual");
		// The node name is the component id followed by :mainnode, the same pattern the second
		// test uses with A.
		VisualNode main = controller.getVisualNode(data, "T1:tabletop.visual:mainnode");
		// The extra vector goes with the offset transform that the assertions below find between
		// the root and the main node.
		VisualComponent visual = new VisualComponent(main, controller, data, "T1:tabletop.visual", PICKER,
				new Vector3f(0, 0.72f, 0));

		GroupingNode root = (GroupingNode) visual.getRootHandle().getNode();
		// an offset transform holding the main node, and the sensor made for the picker
		assertEquals(2, root.numberOfChildren());
		// Child paths are index arrays, and {0} picks the root's first child.
		VisualNode offset = root.getChild(new int[] { 0 });
		assertSame(main, ((GroupingNode) offset).getChild(new int[] { 0 }));
		// The transform handle is the root handle object itself.
		assertSame(visual.getRootHandle(), visual.getHandle("transform", true));

		VisualHandle material = visual.getHandle("material", true);
		// This handle names the appearance field of a node rather than a node of its own.
		assertTrue(material.isField());
		assertEquals("appearance", material.getFieldName());
		// Asking again returns the same object, so handles are kept once made.
		assertSame(material, visual.getHandle("material", true));

		visual.setPosition(new Vector3f(1, 2, 3));
		visual.setRotation(new Rotation(new float[] { 0, 1, 0, 1.5f }));
		CoordSys placed = ((InvisibleNode) root).getCoordinates();
		// The position and rotation land on the root node's coordinates: y is 2 from (1,2,3), and
		// the angle is the 1.5 given about the y axis.
		assertEquals(2f, placed.getPosition().y);
		assertEquals(1.5f, placed.getRotation().angle);
	}

	@Test
	void assemblyHandlesAreMadeRelativeToEachOther() throws Exception {
		VisualData data = new VisualData();
		data.setVisualType(VisualDataType.ASSEMBLY);
		// This sensor id matches no handle, and the assertion below shows that no sensor is then
		// added under the root.
		data.setSensorID("none");
		HandleData offset = new HandleData("offset");
		offset.setFindbyType("create");
		offset.setAutoCreate(true);
		offset.setNodeType("Transform");
		// The offset shifts by -5 in x and y, and the x value is checked on the made node.
		offset.setCoordSys(new CoordSys(new Vector3f(-5, -5, 0), null));
		HandleData picture = new HandleData("picture");
		picture.setFindbyType("create");
		picture.setAutoCreate(true);
		picture.setNodeType("Svg");
		// The picture is to be made under the offset, which is declared after it.
		picture.setRelativeHandle("offset");
		HandleData circle = new HandleData("circle");
		circle.setVisualId("sensor");
		picture.addSubHandle(circle);
		HandleData second = new HandleData("second");
		second.setFindbyType("path");
		second.setPath(new int[] { 0, 1 });
		// The handles are added as path, then picture, then offset, the reverse of how they depend
		// on each other.
		data.addHandle(second);
		data.addHandle(picture);
		data.addHandle(offset);

		VisualNode main = controller.getVisualNode(data, "A:mainnode");
		VisualComponent visual = new VisualComponent(main, controller, data, "A", PICKER);

		// no sensor: only the main node under the root
		assertEquals(1, ((GroupingNode) visual.getRootHandle().getNode()).numberOfChildren());
		// the picture was made under the offset, whatever the order the handles were declared in
		VisualNode offsetNode = visual.getHandle("offset", true).getNode();
		// The offset is the main node's first child, although it was declared last.
		assertSame(offsetNode, ((GroupingNode) main).getChild(new int[] { 0 }));
		assertSame(visual.getHandle("picture", true).getNode(), ((GroupingNode) offsetNode).getChild(new int[] { 0 }));
		assertEquals(-5f, ((InvisibleNode) offsetNode).getCoordinates().getPosition().x);
		// a sub-handle is found below its handle's node
		VisualNode circleNode = visual.getHandle("picture.circle", true).getNode();
		assertSame(circleNode, ((GroupingNode) visual.getHandle("picture", true).getNode()).getChild(new int[] { 0 }));
		// a path counts from the main node
		assertNotNull(visual.getHandle("second", true));

		// With false, a missing handle gives null, both for a top-level name and for a dotted
		// sub-handle name.
		assertNull(visual.getHandle("missing", false));
		assertNull(visual.getHandle("picture.missing", false));
	}

	@Test
	void hiddenVisualLeavesItsParent() {
		VisualData data = new VisualData();
		data.setVisualType(VisualDataType.ASSEMBLY);
		// A transform from the invisible factory serves as a parent node that belongs to no
		// component.
		VisualNode parentNode = controller.getNodeFactory().createTransform(new CoordSys(), "parent");
		VisualHandle parent = new VisualHandle(controller, parentNode, "node");
		VisualComponent visual = VisualComponent.createVisualComponent(controller, data, "P", new CoordSys(), parent);
		// made hidden: not below the parent
		assertEquals(0, ((GroupingNode) parentNode).numberOfChildren());
		// show attaches the component under the parent's node.
		visual.show();
		assertEquals(1, ((GroupingNode) parentNode).numberOfChildren());
		// Showing again still leaves one child, so show does not add a second copy.
		visual.show(true);
		assertEquals(1, ((GroupingNode) parentNode).numberOfChildren());
		// cleanUp detaches the component from the parent again.
		visual.cleanUp();
		assertEquals(0, ((GroupingNode) parentNode).numberOfChildren());
	}
}
