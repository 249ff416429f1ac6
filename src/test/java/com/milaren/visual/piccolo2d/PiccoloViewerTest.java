package com.milaren.visual.piccolo2d;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.proto.ModelData;
import com.milaren.core.proto.Viewpoint;
import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.visual.TestVisualReader;
import com.milaren.visual.VisualConnector;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualRegistry;
import com.milaren.visual.component.VisualComponent;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;

import java.awt.geom.AffineTransform;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The 2D Piccolo viewer (viewer=piccolo2d) shows the sample model as Piccolo nodes and moves its
 * camera to a viewpoint. Needs a display (Xvfb).
 */
class PiccoloViewerTest {

	private static PiccoloController controller;
	private static PCanvas canvas;
	private static ModelData model;

	@BeforeAll
	static void showViewer() throws Exception {
		VisualConnector connector = VisualRegistry.loadVisualConnector("piccolo2d");
		canvas = (PCanvas) connector.getVisualProvider().getController();
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame("piccolo");
			frame.add(connector.getVisualProvider().getVisualizer());
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
		controller = (PiccoloController) connector.getVisualController(new TestVisualReader("piccolo2d"));
		assertNotNull(controller);
		model = new ProtoReader().readModel(PiccoloViewerTest.class.getClassLoader().getResource("sample/sample.3df"));
	}

	@Test
	void sampleComponentAppearsAsPiccoloNode() throws Exception {
		VisualData data = (VisualData) model.getProto("leg.visual");
		VisualNode main = controller.getVisualNode(data, "L1:mainnode");
		VisualComponent visual = new VisualComponent(main, controller, data, "L1", null);
		visual.addToNode(new VisualHandle(controller, controller.getNamedNode("root"), "node"));
		SwingUtilities.invokeAndWait(() -> {
		});
		PNode root = (PNode) visual.getRootHandle().getNode().getNode();
		assertSame(canvas.getLayer(), root.getParent());
		assertTrue(((PNode) main.getNode()).isDescendentOf(canvas.getLayer()));
	}

	@Test
	void viewpointMovesTheCamera() throws Exception {
		AffineTransform before = canvas.getCamera().getViewTransform();
		controller.getViewpoint((Viewpoint) model.getProto("front"), "front").setBind(true);
		SwingUtilities.invokeAndWait(() -> {
		});
		assertNotEquals(before, canvas.getCamera().getViewTransform());
	}
}
