package com.milaren.debuggui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.clientgui.GUIController;
import com.milaren.core.Manager;
import com.milaren.core.World;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.saveload.SampleWorld;
import com.milaren.util.Selectable;
import com.milaren.util.debug.DebugController;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules panel of the debug GUI on the table top of the sample model: it lists the top's rule
 * systems, filtered by their type.
 */
class RulesPanelTest {

	private RulesPanel panel;
	private static boolean guiStarted;

	private World world;
	private BaseComponent top;
	private BaseComponent leg;

	@AfterAll
	static void stopTheGui() {
		// the GUI's listeners would answer the events of the tests that follow
		GUIController.getInstance().cleanUp();
	}

	@BeforeEach
	void openPanel() throws Exception {
		world = SampleWorld.emptyWorld();
		Manager manager = world.getManager();
		GUIController gui = GUIController.getInstance();
		if (!guiStarted) {
			gui.init(manager.getSystem(), null, DebugController.getInstance());
			gui.setManager(manager);
			guiStarted = true;
		}
		top = world.createComponent("tabletop");
		leg = world.createComponent("leg");
		panel = new RulesPanel(new DebugUnit(DebugController.getInstance(), null));
		SwingUtilities.invokeAndWait(panel::init);
	}

	private void show(BaseComponent c) throws Exception {
		panel.updateState(c);
		// the panel fills its lists on the event thread
		SwingUtilities.invokeAndWait(() -> {
		});
		SwingUtilities.invokeAndWait(() -> {
		});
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

	private DebugSubPanel subPanel(String title) {
		for (DebugSubPanel sub : find(panel, DebugSubPanel.class)) {
			if (sub.getBorder() instanceof TitledBorder && title.equals(((TitledBorder) sub.getBorder()).getTitle()))
				return sub;
		}
		throw new AssertionError("no sub panel " + title);
	}

	private List<String> listedRuleSystems() {
		SelectableComboBox box = find(subPanel("Select Rulesystem"), SelectableComboBox.class).get(0);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < box.getItemCount(); i++)
			ids.add(((Selectable) box.getItemAt(i)).getID());
		return ids;
	}

	private void click(String text) throws Exception {
		for (AbstractButton b : find(subPanel("Select Rulesystem"), AbstractButton.class)) {
			if (text.equals(b.getText())) {
				SwingUtilities.invokeAndWait(b::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	void theRulesPanelListsTheLogicOfTheComponentAndOnRequestItsCalculations() throws Exception {
		show(top);
		assertEquals(List.of("legrule"), listedRuleSystems());

		click("Calculation");
		assertEquals(List.of("legrule", "pricecalc"), listedRuleSystems());

		click("Logic");
		assertEquals(List.of("pricecalc"), listedRuleSystems());
	}

	@Test
	void otherShowsTheFrameControllerOfARackWithItsDebugText() throws Exception {
		show(world.createComponent("rack"));
		click("Other");
		assertEquals(List.of("rack"), listedRuleSystems());
		String text = find(subPanel("RuleSystem Info"), JTextArea.class).get(0).getText();
		assertTrue(text.contains("Initial rack state"), text);
	}

	@Test
	void aComponentWithoutRulesEmptiesTheList() throws Exception {
		show(top);
		show(leg);
		assertEquals(List.of(), listedRuleSystems());
	}
}
