package com.milaren.clientgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.clientgui.actions.system.AboutBoxAction;
import com.milaren.clientgui.measurement.MeasurementEntry;
import com.milaren.clientgui.measurement.MeasurementTable;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.ConfigAPI;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.StateValue;
import com.milaren.core.saveload.SaveLoadManager;
import com.milaren.core.state.measurement.ComponentElement;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.core.state.measurement.PathElement;
import com.milaren.core.state.measurement.PointElement;
import com.milaren.utils.dialog.About;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program started as the README starts it (the Configurator on the sample model, no viewer),
 * under Xvfb: its window shows the GUI the model defines, and the GUI's own items and menus change
 * the configuration.
 */
class ConfiguratorGUITest {

	private static final long WAIT_MS = 30000;

	private static ConfiguratorGUI frame;
	private static ConfigAPI api;
	private static Configuration configuration;

	@BeforeAll
	static void startTheProgram() throws Exception {
		Configurator.main(new String[] { "configfile=sample/configurator.cfg", "datafile=sample/sample.3df",
				"viewer=invisible" });
		frame = waitFor("the configurator window", () -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof ConfiguratorGUI && f.isShowing())
					return (ConfiguratorGUI) f;
			}
			return null;
		});
		api = GUIController.getInstance().getManager().getConfigAPI();
		configuration = GUIController.getInstance().getConfigurationAPI();
	}

	@AfterEach
	void clearTheConfiguration() throws Exception {
		configuration.componentPicked(null);
		for (Measurement each : new ArrayList<>(configuration.getMeasurements()))
			configuration.deleteMeasurement(each);
		for (BaseComponent each : new ArrayList<>(configuration.getAllComponents()))
			api.deleteComponent(each.getID());
	}

	@AfterAll
	static void closeTheWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// the GUI's listeners (its VBIS handler among them) would answer other tests' events
			GUIController.getInstance().cleanUp();
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	void theWindowShowsTheModelsGui() throws Exception {
		// the unpick after the test before reaches the GUI through its event queue
		waitFor("the world panel", () -> onEdt(() -> named(frame, "worldpanel").isShowing() ? frame : null));
		onEdt(() -> {
			assertEquals("Sample table", frame.getTitle());
			assertNotNull(menuItem("File", "Export part list"));
			assertNotNull(menuItem("File", "Exit"));
			assertNotNull(menuItem("Debug", "Show debuggui"));
			// the world panel with its inserter bar, the part table and the measurement table
			assertTrue(named(frame, "worldpanel").isShowing());
			assertTrue(named(frame, "inserter").isShowing());
			assertTrue(named(frame, "parts").isShowing());
			assertTrue(named(frame, "measurements").isShowing());
			return null;
		});
	}

	@Test
	void aStyleWithoutATabsSelectedFontOrWithAnUnknownMenuFontStillResolvesItsOtherFonts() throws Exception {
		com.milaren.clientgui.reader.StyleData style = new com.milaren.clientgui.reader.ProtoReaderGUIStyle()
				.parseStyle(tag("<style id=\"s\"><fonts_style><font id=\"plain\"/></fonts_style>"
						+ "<tabs_style><tab id=\"tabs\" nonSelectedFont_reference=\"plain\"/></tabs_style>"
						+ "<menus_style><submenu id=\"menu\" itemfont_reference=\"missing\" headerfont_reference=\"plain\"/>"
						+ "</menus_style></style>"));
		assertNotNull(((com.milaren.clientgui.reader.StyleTabData) style.getStyle("tabs")).getNonSelectedFont());
		assertNotNull(((com.milaren.clientgui.reader.StyleSubMenuData) style.getStyle("menu")).getHeaderFont());
	}

	@Test
	void aStatusDefinitionWithoutTextShowsTheTypesText() throws Exception {
		com.milaren.clientgui.reader.StatusIndicatorData data = new com.milaren.clientgui.reader.ProtoReaderStatusIndicator()
				.parse(tag("<statusindicator id=\"status\"><statusdef statustype=\"working\"/></statusindicator>"));
		com.milaren.clientgui.reader.StatusIndicatorData.StatusType working = com.milaren.clientgui.reader.StatusIndicatorData.StatusType.WORKING;
		assertEquals("Working", working.getText(data.getStatusData().get(working)));
	}

	@Test
	void aBarKeepsTheImagesOfItsGraphicsMap() throws Exception {
		com.milaren.clientgui.reader.ComponentBarData bar = new com.milaren.clientgui.reader.ComponentBarData.Builder(
				tag("<componentbar id=\"bar\" varid=\"legs\"><table id=\"graphicsmap\">"
						+ "<column><cell>leg</cell></column><column><cell>leg.png</cell></column></table></componentbar>"))
				.build();
		assertEquals("leg.png", bar.getResourceData().map.get("leg"));
	}

	@Test
	void anImageComboBoxWithoutAnImageTableCanBeUpdatedAndLocked() throws Exception {
		com.milaren.clientgui.reader.GUIItemData data = new com.milaren.clientgui.reader.GUIItemData(
				new com.milaren.core.proto.ProtoId.Builder("imagebox").build()) {
			@Override
			public int getLength() {
				return 100;
			}

			@Override
			public int getHeight() {
				return 20;
			}
		};
		onEdt(() -> {
			com.milaren.clientgui.items.combo.DFImageComboBox box = new com.milaren.clientgui.items.combo.DFImageComboBox(data);
			box.setPanel(find(frame, com.milaren.clientgui.panels.CommonItemPanel.class).get(0));
			box.update();
			box.lock();
			return null;
		});
	}

	private static com.milaren.reader.Tag tag(String xml) throws Exception {
		return new com.milaren.reader.DFParser(new java.io.StringReader(xml)).parse().getFirstChild();
	}

	@Test
	void theInserterBarInsertsATableTop() throws Exception {
		// the world's insert control offers the table top: its button is on
		AbstractButton tableTop = waitFor("the enabled table top button", () -> onEdt(() -> {
			for (AbstractButton b : find((Container) named(frame, "inserter"), AbstractButton.class)) {
				if ("Table top".equals(b.getText()) && b.isEnabled())
					return b;
			}
			return null;
		}));
		onEdt(() -> {
			tableTop.doClick();
			return null;
		});
		BaseComponent top = waitFor("a table top in the world", () -> configuration.getAllComponents().isEmpty() ? null
				: configuration.getAllComponents().get(0));
		assertEquals("tabletop", top.getTypeID());
		assertEquals(List.of(top), configuration.getAllComponents());
		// the world's insert control holds the inserted top until it is deleted
		assertEquals(top.getID(), api.getComponentFromRole("world", "insert"));
		assertTrue(api.deleteComponent(top.getID()));
		assertNull(api.getComponentFromRole("world", "insert"));
	}

	@Test
	void theComboBoxSetsTheMaterialAndShowsTheLegalLengths() throws Exception {
		String top = pickNewTable();
		JComboBox<?> material = combo("materialbox");
		JComboBox<?> length = combo("lengthbox");
		assertEquals(List.of("oak", "white", "black"), onEdt(() -> items(material)));
		// four legs: the table rules allow no 2 m top
		assertEquals(List.of("1200", "1600"), onEdt(() -> items(length)));

		onEdt(() -> {
			material.setSelectedIndex(1);
			return null;
		});
		waitFor("material white", () -> "white".equals(api.getValueID(top, "material")) ? top : null);

		JComboBox<?> legs = combo("legsbox");
		onEdt(() -> {
			legs.setSelectedIndex(items(legs).indexOf("6"));
			return null;
		});
		waitFor("six legs", () -> "6".equals(api.getValueID(top, "legs")) ? top : null);
		waitFor("the 2 m top offered", () -> onEdt(() -> items(length).contains("2000")) ? top : null);
		assertEquals("white", onEdt(() -> id(material.getSelectedItem())));
	}

	@Test
	void thePartTableShowsTheComponents() throws Exception {
		pickNewTable();
		JTable parts = onEdt(() -> find((Container) named(frame, "parts"), JTable.class).get(0));
		waitFor("the table top's row", () -> onEdt(() -> {
			for (int row = 0; row < parts.getRowCount(); row++) {
				for (int column = 0; column < parts.getColumnCount(); column++) {
					if ("T-1600".equals(String.valueOf(parts.getValueAt(row, column))))
						return parts;
				}
			}
			return null;
		}));
	}

	@Test
	void theExportMenuWritesThePartList(@TempDir Path dir) throws Exception {
		pickNewTable();
		File target = dir.resolve("parts.csv").toFile();
		JMenuItem export = onEdt(() -> menuItem("File", "Export part list"));
		SwingUtilities.invokeLater(export::doClick);
		JFileChooser chooser = waitFor("the save dialog", () -> onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					List<JFileChooser> found = find(w, JFileChooser.class);
					if (!found.isEmpty())
						return found.get(0);
				}
			}
			return null;
		}));
		onEdt(() -> {
			chooser.setSelectedFile(target);
			chooser.approveSelection();
			return null;
		});
		String csv = waitFor("the part list", () -> target.exists() && target.length() > 0
				? new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8)
				: null);
		assertTrue(csv.contains("T-1600"), csv);
	}

	@Test
	void theMeasurementTableListsAMeasurementBetweenTwoPointsOfTheTop() throws Exception {
		String top = pickNewTable();
		MeasurementTable table = onEdt(() -> find(frame, MeasurementTable.class).get(0));
		assertEquals(0, (int) onEdt(table::getRowCount));
		MeasurementEntry entry = measure(table, top, "left", "right").get(0);
		assertEquals(configuration.getMeasurements(), List.of(entry.getMeasurement()));
		// left (-0.8 0 0) to right (0.8 0 0) of the top
		assertEquals(1.6, entry.getLength(), 1e-6);
	}

	@Test
	void afterALoadTheMeasurementTableListsTheLoadedMeasurementsOnly() throws Exception {
		String top = pickNewTable();
		MeasurementTable table = onEdt(() -> find(frame, MeasurementTable.class).get(0));
		measure(table, top, "left", "right");
		measure(table, top, "left", "front");
		SaveLoadManager saveLoad = GUIController.getInstance().getManager().getSaveLoadManager();
		String scene = saveLoad.getSaveData();
		measure(table, top, "left", "right");

		saveLoad.load(scene, false);
		configuration.componentPicked(configuration.getComponent(top));

		List<MeasurementEntry> rows = waitFor("the loaded rows", () -> onEdt(() -> {
			List<MeasurementEntry> entries = rows(table);
			return entries.size() == 2 && configuration.getMeasurements().contains(entries.get(0).getMeasurement())
					? entries
					: null;
		}));
		// along the front plane's horizontal: left to right 1.6, left to front 0.8
		assertEquals(1.6, rows.get(0).getLength(), 1e-6);
		assertEquals(0.8, rows.get(1).getLength(), 1e-6);
		assertEquals(2, configuration.getMeasurements().size());
	}

	@Test
	void anOrientationChosenWhileCreatingAMeasurementWithNoRowSelectedIsTheNewMeasurementsOrientation()
			throws Exception {
		String top = pickNewTable();
		MeasurementTable table = onEdt(() -> find(frame, MeasurementTable.class).get(0));
		// row 0 is the measurement being created; model column 3 is its orientation
		MeasurementEntry entry = measure(table, top, "left", "right",
				() -> table.getModel().setValueAt(OrientationElement.VERTICAL, 0, 3)).get(0);
		assertEquals(OrientationElement.VERTICAL, entry.getMeasurement().getOrientation());
		// left (-0.8 0 0) to right (0.8 0 0) of the top have no vertical distance
		assertEquals(0.0, entry.getLength(), 1e-6);
	}

	@Test
	void theDebugMenuOpensTheDebugGui() throws Exception {
		JMenuItem show = onEdt(() -> menuItem("Debug", "Show debuggui"));
		onEdt(() -> {
			show.doClick();
			return null;
		});
		Window debug = waitFor("the debug window", () -> onEdt(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && "DebugWindow".equals(f.getTitle()))
					return f;
			}
			return null;
		}));
		onEdt(() -> {
			assertTrue(find(debug, com.milaren.debuggui.DebugUnit.class).size() == 1);
			show.doClick();
			return null;
		});
	}

	@Test
	void theAboutActionOpensTheAboutBox() throws Exception {
		// the action of a menu item <systemaction actiontype="showabout"/>
		SwingUtilities.invokeLater(() -> new AboutBoxAction().execute());
		Window about = waitFor("the about box", () -> onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof About && w.isShowing())
					return w;
			}
			return null;
		}));
		onEdt(() -> {
			assertEquals("About Configurator", ((About) about).getTitle());
			about.dispose();
			return null;
		});
	}

	/**
	 * Inserts a table top and picks it, as a pick in the viewer does; the GUI then shows the
	 * table's panel.
	 */
	private static String pickNewTable() throws Exception {
		String id = api.insertComponent("tabletop");
		assertNotNull(id);
		configuration.componentPicked(configuration.getComponent(id));
		waitFor("the table panel", () -> onEdt(() -> named(frame, "toppanel").isShowing()) ? id : null);
		return id;
	}

	/**
	 * The editor's create button, then the two points of the top as the viewer reports their
	 * picks; waits for the new row.
	 */
	private static List<MeasurementEntry> measure(MeasurementTable table, String top, String from, String to)
			throws Exception {
		return measure(table, top, from, to, () -> {});
	}

	/** As above, running whileCreating on the GUI thread between the create button and the picks. */
	private static List<MeasurementEntry> measure(MeasurementTable table, String top, String from, String to,
			Runnable whileCreating) throws Exception {
		int before = onEdt(table::getRowCount);
		AbstractButton create = onEdt(() -> find((Container) named(frame, "measurements"), AbstractButton.class).get(0));
		onEdt(() -> {
			create.doClick();
			whileCreating.run();
			return null;
		});
		ComponentElement component = new ComponentElement(configuration.getComponent(top));
		GUIController.getInstance().fireGUIEvent(31,
				new MeasurementPointSelection(component, new PathElement("me"), new PointElement(from)));
		GUIController.getInstance().fireGUIEvent(31,
				new MeasurementPointSelection(component, new PathElement("me"), new PointElement(to)));
		return waitFor("the measurement row", () -> onEdt(() -> {
			List<MeasurementEntry> entries = rows(table);
			return entries.size() == before + 1 ? entries : null;
		}));
	}

	private static List<MeasurementEntry> rows(MeasurementTable table) {
		List<MeasurementEntry> entries = new ArrayList<>();
		for (int i = 0; i < table.getModel().getRowCount(); i++) {
			if (table.getModel().getValueAt(i, 0) instanceof MeasurementEntry)
				entries.add((MeasurementEntry) table.getModel().getValueAt(i, 0));
		}
		return entries.size() == table.getRowCount() ? entries : List.of();
	}

	private static JComboBox<?> combo(String itemId) throws Exception {
		return onEdt(() -> find((Container) named(frame, itemId), JComboBox.class).get(0));
	}

	private static List<String> items(JComboBox<?> combo) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < combo.getItemCount(); i++)
			ids.add(id(combo.getItemAt(i)));
		return ids;
	}

	private static String id(Object value) {
		return value instanceof StateValue ? ((StateValue) value).getID() : String.valueOf(value);
	}

	private static JMenuItem menuItem(String menu, String item) {
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			JMenu m = frame.getJMenuBar().getMenu(i);
			if (m == null || !menu.equals(m.getText()))
				continue;
			for (int j = 0; j < m.getItemCount(); j++) {
				if (m.getItem(j) != null && item.equals(m.getItem(j).getText()))
					return m.getItem(j);
			}
		}
		return null;
	}

	private static Component named(Container root, String name) {
		for (Component c : root.getComponents()) {
			if (name.equals(c.getName()))
				return c;
			if (c instanceof Container) {
				Component found = named((Container) c, name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	private static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	/**
	 * Polls until the probe gives a value (not null), or fails after a while.
	 */
	private static <T> T waitFor(String what, Callable<T> probe) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			T value;
			try {
				value = probe.call();
			} catch (NullPointerException e) {
				value = null;
			}
			if (value != null)
				return value;
			Thread.sleep(100);
		}
		throw new AssertionError("waited in vain for " + what);
	}

	@Test
	void theEventQueueGoesOnAfterEventsNobodyTakes() throws Exception {
		// a blocking event while events are still off, then a sensor event without sensor listeners
		com.milaren.clientgui.eventsystem.GUIEventGenerator generator = new com.milaren.clientgui.eventsystem.GUIEventGenerator();
		generator.fireEvent(com.milaren.clientgui.eventsystem.DFGUI.DFGUI_NEW_CURRENT, "before");
		generator.enableEvents(true);
		generator.fireSensorEvent("sensor");
		java.util.concurrent.BlockingQueue<Object> delivered = new java.util.concurrent.LinkedBlockingQueue<>();
		generator.addListener((type, event) -> delivered.add(event));
		generator.fireEvent(com.milaren.clientgui.eventsystem.DFGUI.DFGUI_LOCK, "after");
		assertEquals("after", delivered.poll(WAIT_MS, java.util.concurrent.TimeUnit.MILLISECONDS));
	}

	@Test
	void theControllerLetsGoOfADestroyedPanel() throws Exception {
		// a panel as PanelFactory makes it, then destroyed as a replaced panel is
		java.lang.ref.WeakReference<Object> panel = onEdt(() -> {
			com.milaren.clientgui.panels.DFXYPanel p = new com.milaren.clientgui.panels.DFXYPanel(
					new com.milaren.clientgui.reader.PanelData());
			p.init();
			p.destroy();
			return new java.lang.ref.WeakReference<>(p);
		});
		waitFor("the destroyed panel collected", () -> {
			System.gc();
			return panel.get() == null ? panel : null;
		});
	}

	@Test
	void aTrailingCommaKeepsTheFieldBeforeIt() {
		assertEquals(List.of("a", "b", ""),
				List.of(com.milaren.clientgui.conf.awt.Decoder.readCSV("a,b,")));
	}
}
