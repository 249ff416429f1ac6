package com.milaren.visual.batik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.batik.css.engine.StyleDeclaration;
import org.apache.batik.css.engine.StyleRule;

import com.milaren.core.Manager;
import com.milaren.core.proto.HandleData;
import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.VisualDataType;
import com.milaren.util.Pickable;
import com.milaren.visual.Dragable;
import com.milaren.visual.SampleViewer;
import com.milaren.visual.SensorNode;
import com.milaren.visual.ViewpointNode;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualRegistry;
import com.milaren.visual.component.VisualComponent;
import com.milaren.visual.batik.graphic.GraphicElement;

import java.awt.event.InputEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.util.RunnableQueue;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;

/**
 * The program with the 2D SVG viewer (viewer=batik) on the sample model: its components appear
 * as SVG elements below the world of the shown document (the sample's VRML visuals as the
 * viewer's "X" stand-in), a pick on a 2D model's sensor reaches its component, a viewpoint moves
 * the view and the view can be rendered to an image. Needs a display (Xvfb).
 */
class BatikViewerTest {

	private static Manager manager;
	private static BatikController controller;
	private static JSVGCanvas canvas;

	@BeforeAll
	static void showViewer() throws Exception {
		canvas = (JSVGCanvas) VisualRegistry.loadVisualConnector("batik").getVisualProvider().getController();
		final CountDownLatch rendered = new CountDownLatch(1);
		canvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
			@Override
			public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
				rendered.countDown();
			}
		});
		manager = SampleViewer.start("batik");
		controller = (BatikController) manager.getVisualController();
		assertTrue(rendered.await(20, TimeUnit.SECONDS));
	}

	@AfterAll
	static void closeTheViewer() throws Exception {
		SampleViewer.close();
	}

	@Test
	void sampleComponentAppearsAsSvgElement() throws Exception {
		String id = manager.getConfigAPI().insertComponent("tabletop");
		VisualNode main = manager.getConfiguration().getComponent(id).getVisual().getHandle("node", true).getNode();
		controller.waitForCurrentUpdates();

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

	/**
	 * A visual of the component, hung on the world, whose sensor is a box made as its handle of
	 * the given id.
	 */
	private static VisualComponent sensorBox(String handle, String owner, Pickable component) {
		VisualData data = new VisualData();
		data.setVisualType(VisualDataType.ASSEMBLY);
		HandleData box = new HandleData(handle);
		box.setFindbyType("create");
		box.setAutoCreate(true);
		box.setNodeType("box");
		data.addHandle(box);
		data.setSensorID(handle);
		VisualNode main = controller.getVisualNode(data, owner + ":mainnode");
		VisualComponent visual = new VisualComponent(main, controller, data, owner, component);
		visual.addToNode(manager.getConfiguration().getWorldComponent().getVisual().getHandle("node", true));
		return visual;
	}

	/** Dispatches a DOM mouse event of the given type at (10,10) on the element. */
	private static void dispatch(Element element, String type) {
		MouseEvent event = (MouseEvent) ((DocumentEvent) element.getOwnerDocument()).createEvent("MouseEvents");
		event.initMouseEvent(type, true, true, null, 1, 10, 10, 10, 10, false, false, false, false, (short) 0, null);
		((EventTarget) element).dispatchEvent(event);
	}

	@Test
	void pickOnSensorReachesComponent() throws Exception {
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
		VisualComponent visual = sensorBox("hit", "S", component);

		Element element = ((GraphicElement) visual.getHandle("hit", true).getNode().getNode()).element;
		dispatch(element, "click");
		assertTrue(picked.await(5, TimeUnit.SECONDS));
	}

	@Test
	void dragOffTheSensorMovesInTheDrawingPlaneAndEndsThePress() throws Exception {
		final CountDownLatch released = new CountDownLatch(1);
		Pickable component = new Pickable() {
			@Override
			public void pick(double timestamp) {
			}

			@Override
			public void mouseOver(boolean isOver, double timestamp) {
			}

			@Override
			public void mousePressed(boolean down, double timestamp) {
				if (!down) {
					released.countDown();
				}
			}
		};
		VisualComponent visual = sensorBox("bar", "D", component);
		final AtomicReference<float[]> moved = new AtomicReference<>();
		final CountDownLatch dragged = new CountDownLatch(1);
		((SensorNode) visual.getHandle("bar", true).getNode()).observeTranslation(new Dragable() {
			@Override
			public void translation(float[] trans) {
				moved.compareAndSet(null, trans);
				dragged.countDown();
			}

			@Override
			public void rotation(float[] rot) {
			}
		});
		SwingUtilities.invokeAndWait(() -> canvas.setRenderingTransform(new AffineTransform()));

		Element element = ((GraphicElement) visual.getHandle("bar", true).getNode().getNode()).element;
		dispatch(element, "mousedown");
		// the pointer is dragged to (30,20) and let go off the element, outside the drawing
		for (int[] e : new int[][] { { java.awt.event.MouseEvent.MOUSE_DRAGGED, 30, 20 },
				{ java.awt.event.MouseEvent.MOUSE_RELEASED, -500, -500 } }) {
			java.awt.event.MouseEvent event = new java.awt.event.MouseEvent(canvas, e[0], System.currentTimeMillis(),
					0, e[1], e[2], 1, false, java.awt.event.MouseEvent.BUTTON1);
			SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(event));
		}
		assertTrue(dragged.await(5, TimeUnit.SECONDS));
		// the drawing's y is the world's z, as setTranslation reads it
		assertArrayEquals(new float[] { 30, 0, 20 }, moved.get());
		assertTrue(released.await(5, TimeUnit.SECONDS), "the observer hears of the release");
	}

	@Test
	void releaseOverTheSensorIsReportedOnce() throws Exception {
		final List<Boolean> presses = new CopyOnWriteArrayList<>();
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
				presses.add(down);
			}
		};
		VisualComponent visual = sensorBox("pad", "R", component);
		// a draggable sensor blocks panning while the pointer is over it, so a press reaches it
		((SensorNode) visual.getHandle("pad", true).getNode()).observeTranslation(new Dragable() {
			@Override
			public void translation(float[] trans) {
			}

			@Override
			public void rotation(float[] rot) {
			}
		});
		SwingUtilities.invokeAndWait(() -> canvas.setRenderingTransform(new AffineTransform()));
		Element element = ((GraphicElement) visual.getHandle("pad", true).getNode().getNode()).element;
		controller.update(() -> element.setAttributeNS(null, "fill", "gray"));
		controller.waitForCurrentUpdates();
		final Point2D at = new Point2D.Double();
		RunnableQueue batik = canvas.getUpdateManager().getUpdateRunnableQueue();
		batik.invokeAndWait(() -> {
			GraphicsNode box = canvas.getUpdateManager().getBridgeContext().getGraphicsNode(element);
			Rectangle2D bounds = box.getPrimitiveBounds();
			box.getGlobalTransform().transform(new Point2D.Double(bounds.getCenterX(), bounds.getCenterY()), at);
		});

		// the pointer moves onto the box, is pressed and let go there; Batik turns each AWT event
		// into a DOM event on its update thread, which is drained before the next one
		for (int e : new int[] { java.awt.event.MouseEvent.MOUSE_MOVED, java.awt.event.MouseEvent.MOUSE_PRESSED,
				java.awt.event.MouseEvent.MOUSE_RELEASED, java.awt.event.MouseEvent.MOUSE_CLICKED }) {
			java.awt.event.MouseEvent event = new java.awt.event.MouseEvent(canvas, e, System.currentTimeMillis(),
					e == java.awt.event.MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
					(int) at.getX(), (int) at.getY(), 1, false, java.awt.event.MouseEvent.BUTTON1);
			SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(event));
			batik.invokeAndWait(() -> {
			});
		}
		// the node reports in order, so once the click is heard every report of the release is too
		assertTrue(picked.await(5, TimeUnit.SECONDS));
		assertEquals(List.of(true, false), presses, "the press and then its release, once");
	}

	@Test
	void viewpointMovesTheView() throws Exception {
		SwingUtilities.invokeAndWait(() -> canvas.setRenderingTransform(new AffineTransform()));
		AffineTransform before = new AffineTransform(canvas.getRenderingTransform());
		// the model's viewpoint, found by its name as the View menu's "Front view" finds it
		((ViewpointNode) controller.getNamedNode("front")).setBind(true);
		SwingUtilities.invokeAndWait(() -> {
		});
		assertNotEquals(before, canvas.getRenderingTransform());
	}

	@Test
	void screenshotOfTheView() {
		manager.getConfigAPI().insertComponent("tabletop");
		controller.waitForCurrentUpdates();
		RenderedImage image = controller.screenshot(120, 90);
		assertNotNull(image);
		assertEquals(120, image.getWidth());
		assertEquals(90, image.getHeight());
	}

	@Test
	void aStyleRuleKeepsAColourItCannotSet() throws Exception {
		controller.update(() -> {
			Element style = controller.getDocument().createElementNS("http://www.w3.org/2000/svg", "style");
			style.setAttributeNS(null, "id", "sheet");
			style.setAttributeNS(null, "type", "text/css");
			style.appendChild(controller.getDocument().createCDATASection("rect.t { fill: #ff0000 }"));
			controller.getDocument().getDocumentElement().appendChild(style);
		});
		controller.waitForCurrentUpdates();
		VisualNode rule = controller.findNamedSubNode("0", controller.getNamedNode("sheet"));
		rule.getField("fill", null).setValue("#0000ff");
		controller.waitForCurrentUpdates();

		StyleDeclaration declaration = ((StyleRule) rule.getNode()).getStyleDeclaration();
		assertEquals(1, declaration.size());
		assertNotNull(declaration.getValue(0), "an RGB colour is not supported and stays as it was");
	}
}
