package com.milaren.visual.cortonaj3d;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.GUIFrameController;
import com.milaren.clientgui.units.MenuBarUnit;
import com.milaren.clientgui.measurement.MeasurementEditor;
import com.milaren.clientgui.measurement.MeasurementEntry;
import com.milaren.clientgui.measurement.MeasurementTable;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.MeasurementEditorData;
import com.milaren.core.ComponentState;
import com.milaren.core.Manager;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.ConfigAPI;
import com.milaren.core.event.PickEvent;
import com.milaren.core.event.PickType;
import com.milaren.core.proto.Feature;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.util.debug.DebugController;
import com.milaren.visual.FeatureEffectSetter;
import com.milaren.visual.GroupingNode;
import com.milaren.visual.SampleViewer;
import com.milaren.visual.ShapeNode;
import com.milaren.visual.ViewpointNode;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualRegistry;
import com.syrofen.cortonaj3d.api.Cortona;
import com.syrofen.cortonaj3d.core.api.Node;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFColor;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;
import com.syrofen.cortonaj3d.vrml.nodes.Appearance;
import com.syrofen.cortonaj3d.vrml.nodes.ImageTexture;

import java.awt.Component;
import java.awt.Container;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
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
	void navigationSpeedFactorScalesTheConfiguredSpeed() {
		Cortona cortona = controller.getCortona();
		try {
			// the order connect applies them in
			controller.setVisualParameter("cortonaj3d_navigation_speed", "2");
			controller.setVisualParameter("cortonaj3d_navigation_speed_factor", "3");
			// the engine's own factor, which scales the speed it navigates with
			assertEquals(3f, cortona.getNavigationSpeedFactor(), 0.001f);
		} finally {
			controller.setVisualParameter("cortonaj3d_navigation_speed", "1");
			controller.setVisualParameter("cortonaj3d_navigation_speed_factor", "1");
		}
	}

	@Test
	void multiFloatFieldTakesSeveralValues() {
		VisualNode interpolator = controller.createNode0("ScalarInterpolator { key [ 0 1 ] keyValue [ 0 1 ] }", "T");
		interpolator.getField("key", "MFFloat").setValue("0 0.5 1");
		assertArrayEquals(new float[] { 0, 0.5f, 1 },
				((MFFloat) ((Node) interpolator.getNode()).getField("key")).getValue());
	}

	@Test
	void textureGoesOnAnAppearanceNode() {
		VisualNode appearance = controller.createNode0("Appearance { texture ImageTexture { url \"a.png\" } }", "T");
		VisualNode texture = controller.createNode0("ImageTexture { url \"b.png\" }", "T");
		((ShapeNode) appearance).setTexture((ShapeNode) texture);
		ImageTexture applied = (ImageTexture) ((Appearance) appearance.getNode()).texture.getValue();
		assertArrayEquals(new String[] { "b.png" }, applied.url.getValue());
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
		GUIController gui = startGui(view);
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

	/** The GUI on this manager, as the configurator joins it; its frame is the viewer's window. */
	private static GUIController startGui(JComponent view) {
		JFrame window = (JFrame) SwingUtilities.getWindowAncestor(view);
		GUIFrameController frames = (GUIFrameController) Proxy.newProxyInstance(GUIFrameController.class.getClassLoader(),
				new Class<?>[] { GUIFrameController.class }, (proxy, method, args) -> "getFrame".equals(method.getName()) ? window : null);
		GUIController gui = GUIController.getInstance();
		gui.init(manager.getSystem(), frames, DebugController.getInstance());
		guiStarted = true;
		gui.setManager(manager);
		return gui;
	}

	@Test
	void clicksOnTheMarkersOfATopMakeAMeasurementInTheTable() throws Exception {
		BlockingQueue<PickEvent> picks = new LinkedBlockingQueue<>();
		manager.getConfiguration().addPickedEventListener(picks::add);
		String id = api.insertComponent("tabletop");
		bind("above");
		JComponent view = (JComponent) VisualRegistry.getVisualConnector("cortonaj3d").getVisualProvider().getVisualizer();
		GUIController gui = startGui(view);
		gui.setInitGuiLatch(new CountDownLatch(1));
		gui.managerIsReadyToDoIt();
		// the sample's measurement table, in the panel of the parts
		AtomicReference<MeasurementEditor> editor = new AtomicReference<>();
		for (GUIItemData item : gui.getUnitData("tablepanel").getPanels().get(0).getItems())
			if (item instanceof MeasurementEditorData)
				SwingUtilities.invokeAndWait(() -> editor.set(new MeasurementEditor(gui, (MeasurementEditorData) item)));
		MeasurementTable table = (MeasurementTable) ((JScrollPane) editor.get().getComponent(1)).getViewport().getView();

		// pick the top, then "+": the top's points are shown as markers
		manager.getConfiguration().componentPicked(manager.getConfiguration().getComponent(id));
		SwingUtilities.invokeAndWait(((AbstractButton) ((Container) editor.get().getComponent(0)).getComponent(0))::doClick);
		int[] shown = shownMarkers(view, m -> m != null);

		// each click after the markers have changed, as a user sees them: the left marker (it turns
		// green, the others go), the top away from its drag handle (the row asks for the
		// to-component; its other markers come back) and the right marker
		click(view, shown[0] + 2, shown[2], picks, PickType.MEASUREMENT_POINT_SELECTED);
		shownMarkers(view, m -> m == null);
		click(view, (3 * shown[0] + shown[1]) / 4, shown[2], picks, PickType.COMPONENT);
		shownMarkers(view, m -> m != null && m[0] > shown[0] + 5);
		click(view, shown[1] - 2, shown[2], picks, PickType.MEASUREMENT_POINT_SELECTED);
		long deadline = System.currentTimeMillis() + 20000;
		AtomicReference<Object> row = new AtomicReference<>();
		while (!(row.get() instanceof MeasurementEntry) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> row.set(table.getRowCount() == 1 ? table.getModel().getValueAt(0, 0) : null));
		}
		Measurement m = ((MeasurementEntry) row.get()).getMeasurement();
		assertEquals("left", m.getFromSelection().getPoint().getId());
		assertEquals("right", m.getToSelection().getPoint().getId());
		assertEquals(1.6, ((MeasurementEntry) row.get()).getLength(), 1e-6);
	}

	/**
	 * Waits until the shown (blue) markers in the view, as their leftmost and rightmost x and a y,
	 * or null for none, are as expected.
	 */
	private static int[] shownMarkers(JComponent view, Predicate<int[]> expected) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			BufferedImage shot = image(controller.screenshot(view.getWidth(), view.getHeight()));
			int[] found = null;
			for (int x = 0; x < shot.getWidth(); x++)
				for (int y = 0; y < shot.getHeight(); y++) {
					int rgb = shot.getRGB(x, y);
					if ((rgb & 0xff) > 200 && (rgb >> 16 & 0xff) < 100 && (rgb >> 8 & 0xff) > 100)
						found = new int[] { found == null ? x : found[0], x, y };
				}
			if (expected.test(found))
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("the markers did not change as expected");
	}

	private static void click(JComponent view, int x, int y, BlockingQueue<PickEvent> picks, PickType expected)
			throws Exception {
		Component c = SwingUtilities.getDeepestComponentAt(view, x, y);
		Point at = SwingUtilities.convertPoint(view, x, y, c);
		mouse(c, MouseEvent.MOUSE_ENTERED, at.x, at.y, 0);
		mouse(c, MouseEvent.MOUSE_MOVED, at.x, at.y, 0);
		mouse(c, MouseEvent.MOUSE_PRESSED, at.x, at.y, 1);
		mouse(c, MouseEvent.MOUSE_RELEASED, at.x, at.y, 1);
		mouse(c, MouseEvent.MOUSE_CLICKED, at.x, at.y, 1);
		PickEvent pick;
		do {
			pick = picks.poll(20, TimeUnit.SECONDS);
		} while (pick != null && pick.getType() != expected);
		assertNotNull(pick, "a " + expected + " pick");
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
