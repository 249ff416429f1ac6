package com.milaren.visual.cortonaj3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.Manager;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.ConfigAPI;
import com.milaren.core.event.PickEvent;
import com.milaren.core.event.PickType;
import com.milaren.core.proto.Feature;
import com.milaren.visual.FeatureEffectSetter;
import com.milaren.visual.GroupingNode;
import com.milaren.visual.SampleViewer;
import com.milaren.visual.ViewpointNode;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualRegistry;
import com.syrofen.cortonaj3d.api.Cortona;
import com.syrofen.cortonaj3d.core.api.Node;
import com.syrofen.cortonaj3d.vrml.fields.SFColor;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program with the 3D viewer (viewer=cortonaj3d) on the sample model: the table tops inserted
 * through the ConfigAPI are VRML shapes in the world the viewer loaded, a click on one picks its
 * component (and the select cursor colours it), the world's named viewpoints and the model's
 * viewpoint move the view, and the view can be rendered to an image. Needs a display (Xvfb).
 */
class CortonaViewerTest {

	private static Manager manager;
	private static VrmlController controller;
	private static ConfigAPI api;

	@BeforeAll
	static void startWithTheViewer() throws Exception {
		manager = SampleViewer.start("cortonaj3d");
		controller = (VrmlController) manager.getVisualController();
		api = manager.getConfigAPI();
	}

	@AfterEach
	void clearTheConfiguration() {
		manager.getConfiguration().componentPicked(null);
		for (BaseComponent each : new ArrayList<>(manager.getConfiguration().getAllComponents()))
			api.deleteComponent(each.getID());
	}

	@AfterAll
	static void closeTheViewer() throws Exception {
		// the engine's frame timer and loader thread end with it
		((Cortona) VisualRegistry.getVisualConnector("cortonaj3d").getVisualProvider().getController()).shutdown();
		SampleViewer.close();
	}

	private static Node material(String id) {
		VisualHandle handle = manager.getConfiguration().getComponent(id).getVisual().getHandle("material", true);
		Node shape = (Node) handle.getNode().getNode();
		assertEquals("Shape", shape.getTypeName());
		return ((SFNode) ((Node) ((SFNode) shape.getField("appearance")).getValue()).getField("material")).getValue();
	}

	private static float[] colour(String id) {
		return ((SFColor) material(id).getField("diffuseColor")).getValue();
	}

	/** Binds a viewpoint of the world by its name, as the set-viewpoint action does. */
	private static void bind(String name) {
		VisualNode viewpoint = controller.getNamedNode(name);
		assertTrue(viewpoint instanceof ViewpointNode, name);
		((ViewpointNode) viewpoint).setBind(true);
	}

	@Test
	void eachTableTopIsItsOwnShapeInTheWorld() {
		GroupingNode world = (GroupingNode) manager.getConfiguration().getWorldComponent().getVisual().getHandle("node", true).getNode();
		int before = world.numberOfChildren();
		String first = api.insertComponent("tabletop");
		String second = api.insertComponent("tabletop");
		assertEquals(before + 2, world.numberOfChildren());
		// both made their top from the same VRML text: each handle is the shape of its own component
		assertNotSame(material(first), material(second));
	}

	@Test
	void clickOnATableTopPicksItsComponent() throws Exception {
		BlockingQueue<PickEvent> picks = new LinkedBlockingQueue<>();
		manager.getConfiguration().addPickedEventListener(picks::add);
		String id = api.insertComponent("tabletop");
		assertEquals(0.55f, colour(id)[1], 0.01f);
		bind("above");

		JComponent view = (JComponent) VisualRegistry.getVisualConnector("cortonaj3d").getVisualProvider().getVisualizer();
		int x = view.getWidth() / 2;
		int y = view.getHeight() / 2;
		Component c = SwingUtilities.getDeepestComponentAt(view, x, y);
		Point at = SwingUtilities.convertPoint(view, x, y, c);
		mouse(c, MouseEvent.MOUSE_ENTERED, at.x, at.y, 0);
		long deadline = System.currentTimeMillis() + 20000;
		PickEvent over = null;
		while (over == null && System.currentTimeMillis() < deadline) {
			mouse(c, MouseEvent.MOUSE_MOVED, at.x, at.y, 0);
			over = picks.poll(300, TimeUnit.MILLISECONDS);
		}
		assertNotNull(over, "the pointer over the table top reaches its component");
		assertEquals(PickType.MOUSEOVER_IN, over.getType());
		mouse(c, MouseEvent.MOUSE_PRESSED, at.x, at.y, 1);
		mouse(c, MouseEvent.MOUSE_RELEASED, at.x, at.y, 1);
		mouse(c, MouseEvent.MOUSE_CLICKED, at.x, at.y, 1);

		PickEvent picked = null;
		while (System.currentTimeMillis() < deadline && (picked == null || picked.getType() != PickType.COMPONENT))
			picked = picks.poll(300, TimeUnit.MILLISECONDS);
		assertNotNull(picked);
		assertEquals(PickType.COMPONENT, picked.getType());
		assertEquals(id, picked.getComponent().getID());
		// the select cursor colours the picked top (oak) with the model's "highlight" (255,200,0)
		assertEquals(200 / 255f, colour(id)[1], 0.01f);
	}

	@Test
	void featureWithoutColourLeavesTheShapeAsItIs() {
		String id = api.insertComponent("tabletop");
		VisualHandle handle = manager.getConfiguration().getComponent(id).getVisual().getHandle("material", true);
		// what a select colour item without an off colour puts on its handle when unpicked
		new FeatureEffectSetter(handle).setFeature(new Feature());
		assertEquals(0.55f, colour(id)[1], 0.01f);
	}

	private static void mouse(Component c, int type, int x, int y, int clicks) throws Exception {
		int button = clicks == 0 ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		int mods = type == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
		MouseEvent e = new MouseEvent(c, type, System.currentTimeMillis(), mods, x, y, clicks, false, button);
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(e));
	}

	@Test
	void modelViewpointMovesTheView() {
		api.insertComponent("tabletop");
		bind("defaultview");
		BufferedImage fromAfar = image(controller.screenshot(160, 120));
		// the View menu's "front" is the sample model's <viewpoint>, not one of the world's
		assertEquals(3f, ((ViewpointNode) controller.getNamedNode("front")).getPosition().z, 0.001f);
		bind("front");
		BufferedImage fromTheFront = image(controller.screenshot(160, 120));
		assertTrue(coloured(fromTheFront) > coloured(fromAfar), coloured(fromTheFront) + " / " + coloured(fromAfar));
	}

	@Test
	void screenshotShowsTheSampleTable() {
		api.insertComponent("tabletop");
		bind("defaultview");
		RenderedImage image = controller.screenshot(160, 120);
		assertEquals(160, image.getWidth());
		assertEquals(120, image.getHeight());
		assertTrue(coloured(image(image)) > 0, "the table top is drawn");
	}

	private static BufferedImage image(RenderedImage image) {
		assertNotNull(image);
		if (image instanceof BufferedImage)
			return (BufferedImage) image;
		BufferedImage b = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		b.createGraphics().drawRenderedImage(image, null);
		return b;
	}

	/** The number of pixels that are not the black background. */
	private static int coloured(BufferedImage image) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xffffff) != 0)
					n++;
		return n;
	}
}
