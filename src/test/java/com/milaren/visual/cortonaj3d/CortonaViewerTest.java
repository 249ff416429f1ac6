package com.milaren.visual.cortonaj3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.GUIFrameController;
import com.milaren.clientgui.units.MenuBarUnit;
import com.milaren.core.ComponentState;
import com.milaren.core.Manager;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.ConfigAPI;
import com.milaren.core.event.PickEvent;
import com.milaren.core.event.PickType;
import com.milaren.core.proto.Feature;
import com.milaren.util.debug.DebugController;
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
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program with the 3D viewer (viewer=cortonaj3d) on the sample model: the table tops inserted
 * through the ConfigAPI are VRML shapes in the world the viewer loaded, a click on one picks its
 * component (and the select cursor colours it), the world's named viewpoints and the model's
 * viewpoint move the view, and the View menu's Screenshot item saves the view as an image. Needs a
 * display (Xvfb).
 */
class CortonaViewerTest {

	private static Manager manager;
	private static VrmlController controller;
	private static ConfigAPI api;
	private static boolean guiStarted;

	@BeforeAll
	static void startWithTheViewer() throws Exception {
		manager = SampleViewer.start("cortonaj3d");
		controller = (VrmlController) manager.getVisualController();
		api = manager.getConfigAPI();
	}

	@AfterEach
	void clearTheConfiguration() {
		if (guiStarted) {
			// the GUI's listeners would answer the events of the tests that follow
			GUIController.getInstance().cleanUp();
			guiStarted = false;
		}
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
	void theDragBoxLeavesATopThatIsNoLongerPicked() {
		ComponentState top = (ComponentState) manager.getConfiguration().getComponent(api.insertComponent("tabletop"));
		GroupingNode node = (GroupingNode) top.getVisualComponent().getRootHandle().getNode();
		int alone = node.numberOfChildren();
		// a click picks the top, and the GUI's multi selection shows it picked once more
		manager.getConfiguration().componentPicked(top);
		top.showPicked(true);
		assertEquals(alone + 1, node.numberOfChildren(), "the select cursor's drag visual hangs on the top");
		manager.getConfiguration().componentPicked(null);
		assertEquals(alone, node.numberOfChildren());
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
	void screenshotMenuItemSavesTheViewWithTheSampleTable(@TempDir Path dir) throws Exception {
		api.insertComponent("tabletop");
		bind("defaultview");
		JComponent view = (JComponent) VisualRegistry.getVisualConnector("cortonaj3d").getVisualProvider().getVisualizer();
		// the GUI on this manager, as the configurator joins it; its frame is the viewer's window
		JFrame window = (JFrame) SwingUtilities.getWindowAncestor(view);
		GUIFrameController frames = (GUIFrameController) Proxy.newProxyInstance(GUIFrameController.class.getClassLoader(),
				new Class<?>[] { GUIFrameController.class }, (proxy, method, args) -> "getFrame".equals(method.getName()) ? window : null);
		GUIController gui = GUIController.getInstance();
		gui.init(manager.getSystem(), frames, DebugController.getInstance());
		guiStarted = true;
		gui.setManager(manager);
		gui.initIOControllers();

		// the sample's View menu item "Screenshot" (a screenshot system action without a file name)
		AtomicReference<JMenuItem> item = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar bar = new MenuBarUnit(gui.getUnitData("mainmenu")).getMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++)
				for (int j = 0; "View".equals(bar.getMenu(i).getText()) && j < bar.getMenu(i).getItemCount(); j++)
					if ("Screenshot".equals(bar.getMenu(i).getItem(j).getText()))
						item.set(bar.getMenu(i).getItem(j));
		});
		assertTrue(item.get().isEnabled());
		SwingUtilities.invokeLater(item.get()::doClick);

		// it asks for the file in a save dialog
		File target = dir.resolve("view.png").toFile();
		AtomicReference<JFileChooser> chooser = new AtomicReference<>();
		long deadline = System.currentTimeMillis() + 20000;
		while (chooser.get() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && SampleViewer.fileChooser(w) != null)
						chooser.set(SampleViewer.fileChooser(w));
			});
		}
		assertNotNull(chooser.get(), "the save dialog");
		SwingUtilities.invokeAndWait(() -> {
			chooser.get().setSelectedFile(target);
			chooser.get().approveSelection();
		});
		// the action writes the file on the event thread once the dialog is closed
		SwingUtilities.invokeAndWait(() -> {
		});

		BufferedImage image = ImageIO.read(target);
		assertNotNull(image, "the screenshot file");
		// no resolution is set in the model: the picture has the size of the view
		assertEquals(view.getWidth(), image.getWidth());
		assertEquals(view.getHeight(), image.getHeight());
		assertTrue(coloured(image) > 0, "the table top is drawn");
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
