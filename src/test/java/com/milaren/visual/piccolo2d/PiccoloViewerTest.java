package com.milaren.visual.piccolo2d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.Manager;
import com.milaren.core.proto.HandleData;
import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.VisualDataType;
import com.milaren.util.Pickable;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.Dragable;
import com.milaren.visual.SampleViewer;
import com.milaren.visual.ShapeNode;
import com.milaren.visual.ViewpointNode;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualRegistry;
import com.milaren.visual.component.VisualComponent;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program with the 2D Piccolo viewer (viewer=piccolo2d) on the sample model: its components
 * appear as Piccolo nodes on the canvas's layer (the sample's VRML visuals as the viewer's "X"
 * stand-in), a click on a 2D model's sensor reaches its component and a viewpoint moves the
 * camera. Needs a display (Xvfb).
 */
class PiccoloViewerTest {

	private static Manager manager;
	private static PiccoloController controller;
	private static PCanvas canvas;

	@BeforeAll
	static void showViewer() throws Exception {
		manager = SampleViewer.start("piccolo2d");
		controller = (PiccoloController) manager.getVisualController();
		canvas = (PCanvas) VisualRegistry.getVisualConnector("piccolo2d").getVisualProvider().getController();
	}

	@AfterAll
	static void closeTheViewer() throws Exception {
		SampleViewer.close();
	}

	@Test
	void sampleComponentAppearsAsPiccoloNode() throws Exception {
		String id = manager.getConfigAPI().insertComponent("tabletop");
		VisualComponent visual = (VisualComponent) manager.getConfiguration().getComponent(id).getVisual();
		SwingUtilities.invokeAndWait(() -> {
		});
		PNode root = (PNode) visual.getRootHandle().getNode().getNode();
		assertSame(canvas.getLayer(), root.getParent());
		assertTrue(((PNode) visual.getHandle("node", true).getNode().getNode()).isDescendentOf(canvas.getLayer()));
	}

	@Test
	void clickOnSensorReachesComponent() throws Exception {
		VisualData data = new VisualData();
		data.setVisualType(VisualDataType.ASSEMBLY);
		HandleData hit = new HandleData("hit");
		hit.setFindbyType("create");
		hit.setAutoCreate(true);
		hit.setNodeType("box");
		hit.setStaticFields(Map.of("size", "40 40"));
		data.addHandle(hit);
		data.setSensorID("hit");
		CountDownLatch picked = new CountDownLatch(1);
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
		visual.addToNode(manager.getConfiguration().getWorldComponent().getVisual().getHandle("node", true));
		PNode box = (PNode) visual.getHandle("hit", true).getNode().getNode();

		// the box is an outline: the click goes on its left edge
		Point2D[] at = new Point2D[1];
		SwingUtilities.invokeAndWait(() -> {
			PBounds bounds = box.getGlobalFullBounds();
			at[0] = canvas.getCamera().viewToLocal(new Point2D.Double(bounds.getX() + 0.5, bounds.getCenterY()));
		});
		int x = (int) at[0].getX();
		int y = (int) at[0].getY();
		for (int type : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
			MouseEvent e = new MouseEvent(canvas, type, System.currentTimeMillis(),
					type == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1);
			SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(e));
		}
		assertTrue(picked.await(5, TimeUnit.SECONDS));
	}

	@Test
	void viewpointMovesTheCamera() throws Exception {
		SwingUtilities.invokeAndWait(() -> canvas.getCamera().setViewTransform(new AffineTransform()));
		AffineTransform before = canvas.getCamera().getViewTransform();
		// the model's viewpoint, found by its name as the View menu's "Front view" finds it
		((ViewpointNode) controller.getNamedNode("front")).setBind(true);
		SwingUtilities.invokeAndWait(() -> {
		});
		assertNotEquals(before, canvas.getCamera().getViewTransform());
		SwingUtilities.invokeAndWait(() -> canvas.getCamera().setViewTransform(before));
	}

	@Test
	void aDragHandleStopsListeningWhenItsCursorLetsGo() {
		PiccoloNode handle = PiccoloNode.wrapNode(new PNode(), controller, "drag handle");
		// the cursor observes its drag handle's translation and whether the mouse is over it
		handle.observeTranslation(new Dragable() {
			@Override
			public void translation(float[] trans) {
			}

			@Override
			public void rotation(float[] rot) {
			}
		});
		handle.observeIsOver(new Pickable() {
			@Override
			public void pick(double timestamp) {
			}

			@Override
			public void mouseOver(boolean isOver, double timestamp) {
			}

			@Override
			public void mousePressed(boolean down, double timestamp) {
			}
		});
		handle.removeListening();
		assertEquals(0, ((PNode) handle.getNode()).getInputEventListeners().length);
	}

	@Test
	void aBoxWithoutTransparencyIsOpaque() {
		ShapeNode box = controller.getNodeFactory().createBox(new Vector3f(40, 40, 0), new Vector3f(1, 0, 0), 0);
		assertEquals(255, ((Color) ((PNode) box.getNode()).getPaint()).getAlpha());
	}

	@Test
	void aSphereIsTwiceItsRadiusWide() {
		ShapeNode sphere = controller.getNodeFactory().createSphere(10, new Vector3f(1, 0, 0), 0);
		assertEquals(new Rectangle2D.Float(0, 0, 20, 20), ((PPath) sphere.getNode()).getPathReference().getBounds2D());
	}

	@Test
	void aFastWheelSpinZoomsOutAndKeepsTheView() throws Exception {
		AffineTransform before = canvas.getCamera().getViewTransform();
		SwingUtilities.invokeAndWait(() -> canvas.getCamera().setViewTransform(new AffineTransform()));
		MouseWheelEvent e = new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 10, 10, 0,
				false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 4);
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(e));
		// four notches at once zoom out four times, as four single notches do
		assertEquals(Math.pow(0.75, 4), canvas.getCamera().getViewScale(), 1e-9);
		SwingUtilities.invokeAndWait(() -> canvas.getCamera().setViewTransform(before));
	}

	@Test
	void polylineSkipsAPointThatIsNotANumber() {
		CustomPNodeFactory.PPolyLine line = new CustomPNodeFactory.PPolyLine();
		line.setField("points", "(0,0) (x,5) (20,10) (40,0)");
		// the pair with "x" is left out and the pairs after it stay pairs
		assertEquals(new Rectangle2D.Float(0, 0, 40, 10), line.getPathReference().getBounds2D());
		line.setField("points", "(x,5)");
		assertEquals(new Rectangle2D.Float(0, 0, 40, 10), line.getPathReference().getBounds2D());
	}
}
