package com.milaren.visual.batik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.proto.HandleData;
import com.milaren.core.proto.ModelData;
import com.milaren.core.proto.Viewpoint;
import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.VisualDataType;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.util.Pickable;
import com.milaren.visual.TestVisualReader;
import com.milaren.visual.ViewpointNode;
import com.milaren.visual.VisualConnector;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualRegistry;
import com.milaren.visual.component.VisualComponent;
import com.milaren.visual.batik.graphic.GraphicElement;

import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;

/**
 * The 2D SVG viewer (viewer=batik) shows the sample model, tells picks to the component, moves
 * its view to a viewpoint and takes screenshots. Needs a display (Xvfb).
 */
class BatikViewerTest {

	private static BatikController controller;
	private static JSVGCanvas canvas;
	private static ModelData model;

	@BeforeAll
	static void showViewer() throws Exception {
		VisualConnector connector = VisualRegistry.loadVisualConnector("batik");
		canvas = (JSVGCanvas) connector.getVisualProvider().getController();
		final CountDownLatch rendered = new CountDownLatch(1);
		canvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
			@Override
			public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
				rendered.countDown();
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame("batik");
			frame.add(connector.getVisualProvider().getVisualizer());
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
		controller = (BatikController) connector.getVisualController(new TestVisualReader("batik"));
		assertNotNull(controller);
		assertTrue(rendered.await(20, TimeUnit.SECONDS));
		model = new ProtoReader().readModel(BatikViewerTest.class.getClassLoader().getResource("sample/sample.3df"));
	}

	/**
	 * Puts a component of the sample type in the world, as the program does on an insert.
	 */
	private static VisualNode showSample(String owner) {
		VisualData data = (VisualData) model.getProto("tabletop.visual");
		VisualNode main = controller.getVisualNode(data, owner + ":mainnode");
		VisualComponent visual = new VisualComponent(main, controller, data, owner, null);
		visual.addToNode(new VisualHandle(controller, controller.getNamedNode("world"), "node"));
		controller.waitForCurrentUpdates();
		return main;
	}

	@Test
	void sampleComponentAppearsAsSvgElement() throws Exception {
		VisualNode main = showSample("T1");

		Element element = ((GraphicElement) main.getNode()).element;
		assertEquals("http://www.w3.org/2000/svg", element.getNamespaceURI());
		// the component's element hangs in the shown document, below the world
		Element up = element;
		while (up != null && !"world".equals(up.getAttribute("id"))) {
			up = up.getParentNode() instanceof Element ? (Element) up.getParentNode() : null;
		}
		assertNotNull(up);
		assertTrue(up.getOwnerDocument() == controller.getDocument());
	}

	@Test
	void pickOnSensorReachesComponent() throws Exception {
		VisualData data = new VisualData();
		data.setVisualType(VisualDataType.ASSEMBLY);
		HandleData hit = new HandleData("hit");
		hit.setFindbyType("create");
		hit.setAutoCreate(true);
		hit.setNodeType("box");
		data.addHandle(hit);
		data.setSensorID("hit");
		final CountDownLatch picked = new CountDownLatch(1);
		Pickable component = new Pickable() {
			@Override
			public void pick(double timestamp) {
				picked.countDown();
			}

			@Override
			public void mouseOver(boolean isOver, double timestamp) {
			}

			@Override
			public void mousePressed(boolean down, double timestamp) {
			}
		};
		VisualNode main = controller.getVisualNode(data, "S:mainnode");
		VisualComponent visual = new VisualComponent(main, controller, data, "S", component);
		visual.addToNode(new VisualHandle(controller, controller.getNamedNode("world"), "node"));

		Element element = ((GraphicElement) visual.getHandle("hit", true).getNode().getNode()).element;
		MouseEvent click = (MouseEvent) ((DocumentEvent) element.getOwnerDocument()).createEvent("MouseEvents");
		click.initMouseEvent("click", true, true, null, 1, 10, 10, 10, 10, false, false, false, false, (short) 0, null);
		((EventTarget) element).dispatchEvent(click);
		assertTrue(picked.await(5, TimeUnit.SECONDS));
	}

	@Test
	void viewpointMovesTheView() throws Exception {
		Viewpoint front = (Viewpoint) model.getProto("front");
		AffineTransform before = new AffineTransform(canvas.getRenderingTransform());
		ViewpointNode vp = controller.getViewpoint(front, "front");
		vp.setBind(true);
		SwingUtilities.invokeAndWait(() -> {
		});
		assertNotEquals(before, canvas.getRenderingTransform());
	}

	@Test
	void screenshotOfTheView() {
		showSample("T2");
		RenderedImage image = controller.screenshot(120, 90);
		assertNotNull(image);
		assertEquals(120, image.getWidth());
		assertEquals(90, image.getHeight());
	}
}
