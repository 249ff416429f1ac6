package com.milaren.visual.cortonaj3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.milaren.core.proto.ModelData;
import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.reader.ProtoReader;
import com.syrofen.cortonaj3d.core.api.Node;
import com.syrofen.cortonaj3d.vrml.fields.SFColor;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;
import com.milaren.visual.FeatureEffectSetter;
import com.milaren.visual.GroupingNode;
import com.milaren.visual.TestVisualReader;
import com.milaren.visual.VisualConnector;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualRegistry;
import com.milaren.visual.component.VisualComponent;

import java.awt.Window;
import java.awt.image.RenderedImage;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The 3D viewer (viewer=cortonaj3d) loads its world and shows the sample model as VRML nodes.
 * Needs a display (Xvfb).
 */
class CortonaViewerTest {

	private static VrmlController controller;
	private static ModelData model;

	@BeforeAll
	static void showViewer() throws Exception {
		// Without OpenGL the viewer tells the user it draws in software; the user presses OK.
		Thread user = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						SwingUtilities.invokeLater(w::dispose);
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "user");
		user.setDaemon(true);
		user.start();
		VisualConnector connector = VisualRegistry.loadVisualConnector("cortonaj3d");
		assertNotNull(connector);
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame("cortona");
			frame.add(connector.getVisualProvider().getVisualizer());
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
		controller = (VrmlController) connector.getVisualController(new TestVisualReader("cortonaj3d"));
		assertNotNull(controller);
		model = new ProtoReader().readModel(CortonaViewerTest.class.getClassLoader().getResource("sample/sample.3df"));
	}

	/**
	 * The place components are put in, found through the model's world visual as the program does.
	 */
	private static VisualHandle worldHandle() {
		VisualData worldData = (VisualData) model.getProto("world");
		VisualComponent world = new VisualComponent(controller.getVisualNode(worldData, "world:mainnode"), controller,
				worldData, "world", null);
		return world.getHandle("node", true);
	}

	@Test
	void sampleComponentAppearsAsVrmlNodes() throws Exception {
		GroupingNode worldNode = (GroupingNode) worldHandle().getNode();
		int before = worldNode.numberOfChildren();

		VisualData data = (VisualData) model.getProto("tabletop.visual");
		VisualNode main = controller.getVisualNode(data, "T1:mainnode");
		VisualComponent visual = new VisualComponent(main, controller, data, "T1", null);
		visual.addToNode(worldHandle());

		assertEquals(before + 1, worldNode.numberOfChildren());
		assertEquals("Shape", ((Node) controller.getNamedNode("top").getNode()).getTypeName());
	}

	@Test
	void pickColourReachesTheShape() throws Exception {
		VisualData data = (VisualData) model.getProto("tabletop.visual");
		VisualComponent visual = new VisualComponent(controller.getVisualNode(data, "T3:mainnode"), controller, data,
				"T3", null);
		visual.addToNode(worldHandle());
		// what a select cursor's colour item does when its component is picked
		VisualHandle handle = visual.getHandle("material", true);
		new FeatureEffectSetter(handle).setFeature(model.getFeature("highlight"));

		Node shape = (Node) handle.getNode().getNode();
		Node appearance = ((SFNode) shape.getField("appearance")).getValue();
		Node material = ((SFNode) appearance.getField("material")).getValue();
		float[] colour = ((SFColor) material.getField("diffuseColor")).getValue();
		assertEquals(1f, colour[0], 0.01f);
		assertEquals(200 / 255f, colour[1], 0.01f);
		assertEquals(0f, colour[2], 0.01f);
	}

	@Test
	void screenshotOfTheView() {
		RenderedImage image = controller.screenshot(120, 90);
		assertNotNull(image);
		assertEquals(120, image.getWidth());
	}
}
