package com.milaren.debuggui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.clientgui.GUIController;
import com.milaren.core.Manager;
import com.milaren.core.World;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.saveload.SampleWorld;
import com.milaren.util.debug.DebugController;
import com.milaren.visual.SampleViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import edu.umd.cs.piccolo.PNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The general panel of the debug GUI on the sample model: its geometry part switches the debug
 * visualizers (plugs, motion sensors, GeoUnits) of the viewer and the visual geometry of the world.
 */
class DebugGeneralPanelTest {

	@AfterEach
	void hideGeometryAndStopTheGui() {
		World.SHOW_COLLISION = false;
		// each test starts the GUI on its manager; its listeners would answer the events of the tests that follow
		GUIController.getInstance().cleanUp();
	}

	private static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	private static DebugSubPanel geometry(DebugGeneralPanel panel) {
		for (DebugSubPanel sub : find(panel, DebugSubPanel.class)) {
			if (sub.getBorder() instanceof TitledBorder && "Geometry".equals(((TitledBorder) sub.getBorder()).getTitle()))
				return sub;
		}
		throw new AssertionError("no geometry panel");
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	@Test
	void theGeometryPanelSwitchesTheVisualGeometryAndOffersOnlyTheVisualizersTheViewerHas() throws Exception {
		World world = SampleWorld.emptyWorld();
		Manager manager = world.getManager();
		GUIController gui = GUIController.getInstance();
		gui.init(manager.getSystem(), null, DebugController.getInstance());
		gui.setManager(manager);
		BaseComponent top = world.createComponent("tabletop");
		DebugGeneralPanel panel = new DebugGeneralPanel(new DebugUnit(DebugController.getInstance(), null),
				DebugController.getInstance(), null);
		SwingUtilities.invokeAndWait(panel::init);
		DebugSubPanel geometry = geometry(panel);
		List<JRadioButton> choices = find(geometry, JRadioButton.class);
		assertEquals(9, choices.size());
		assertTrue(choices.stream().allMatch(JRadioButton::isEnabled));

		// The sample runs without a view: its viewer makes no plug, sensor or GeoUnit visuals, so
		// the visualizers, made for the first component shown, leave nothing to choose.
		panel.updateState(top);
		assertTrue(choices.stream().noneMatch(JRadioButton::isEnabled));
		assertEquals(3, choices.stream().filter(JRadioButton::isSelected).count());

		JCheckBox visualGeometry = find(geometry, JCheckBox.class).stream()
				.filter(b -> "Show visual geometry".equals(b.getText())).findFirst().get();
		SwingUtilities.invokeAndWait(visualGeometry::doClick);
		waitFor(() -> World.SHOW_COLLISION);
		assertTrue(World.SHOW_COLLISION);
		SwingUtilities.invokeAndWait(visualGeometry::doClick);
		waitFor(() -> !World.SHOW_COLLISION);
		assertFalse(World.SHOW_COLLISION);
	}

	@Test
	void showingAllPlugsPutsEachMasterPlugInThePiccoloView() throws Exception {
		Manager manager = SampleViewer.start("piccolo2d");
		try {
			BaseComponent top = manager.getConfiguration().getComponent(manager.getConfigAPI().insertComponent("tabletop"));
			GUIController gui = GUIController.getInstance();
			gui.init(manager.getSystem(), null, DebugController.getInstance());
			gui.setManager(manager);
			DebugGeneralPanel panel = new DebugGeneralPanel(new DebugUnit(DebugController.getInstance(), null),
					DebugController.getInstance(), null);
			SwingUtilities.invokeAndWait(panel::init);
			panel.updateState(top);

			// the rows are GeoUnits, Plugs, Motion Sensors; the columns All, Current, Hide
			JRadioButton allPlugs = find(geometry(panel), JRadioButton.class).get(3);
			assertTrue(allPlugs.isEnabled());
			PNode root = (PNode) top.getVisual().getHandle("transform", true).getNode().getNode();
			int before = root.getChildrenCount();
			SwingUtilities.invokeAndWait(allPlugs::doClick);
			waitFor(() -> root.getChildrenCount() > before);
			// the plug hangs below the table top as its picture (svg/maleplug.svg), 20 x 20
			assertEquals(before + 1, root.getChildrenCount());
			assertTrue(picturesBelow(root.getChild(before)).contains(new Rectangle2D.Double(0, 0, 20, 20)));
		} finally {
			SampleViewer.close();
		}
	}

	/** The bounds of the pictures below the node. */
	private static List<Rectangle2D> picturesBelow(PNode node) {
		List<Rectangle2D> bounds = new ArrayList<>();
		if (!node.getBounds().isEmpty())
			bounds.add(node.getBounds().getBounds2D());
		for (int i = 0; i < node.getChildrenCount(); i++)
			bounds.addAll(picturesBelow(node.getChild(i)));
		return bounds;
	}
}
