package renviLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.ComponentState;
import com.milaren.core.World;
import com.milaren.core.complete.CompleteController;
import com.milaren.core.complete.MessageHolder;
import com.milaren.core.complete.MessageObject;
import com.milaren.core.complete.Severity;
import com.milaren.core.frame.FrameControllerData;
import com.milaren.core.frame.rack.Position;
import com.milaren.core.frame.rack.RackController;
import com.milaren.core.saveload.SampleWorld;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rack completer of the sample model ("rackcompleter", on the rack type "caserack") run
 * through the manager's complete controller: the rack's "layout" picks a case, whose boxes the
 * completer places.
 */
class RackCompleterTest {

	private World world;
	private CompleteController completers;
	private ComponentState rack;
	private RackController controller;

	@BeforeEach
	void startRack() {
		world = SampleWorld.emptyWorld();
		completers = world.getManager().getCompleteController();
		completers.resetMessages();
		rack = (ComponentState) world.createComponent("caserack");
		controller = (RackController) rack.getFrameController(FrameControllerData.FrameControllerType.RACK);
	}

	private List<Integer> rowsOfBoxes() {
		List<Integer> rows = new ArrayList<>();
		for (ComponentState box : SampleWorld.ofType(world, "box")) {
			rows.add(controller.getNavigator().getPosition(controller.getRackElement(box)).y);
		}
		rows.sort(null);
		return rows;
	}

	@Test
	void theCompleterBuildsTheRackCaseAndReportsThroughTheCompleteController() {
		rack.getStateVector().getVar("layout").setValue("two");

		assertTrue(completers.doComplete("rackcompleter"));

		assertEquals(List.of(1, 3), rowsOfBoxes());
		for (ComponentState box : SampleWorld.ofType(world, "box")) {
			int row = controller.getNavigator().getPosition(controller.getRackElement(box)).y;
			assertEquals(row == 3 ? "black" : "white", box.getStateVector().getVar("boxcolour").getValue().getID());
		}
		MessageHolder result = completers.getResult("rackcompleter");
		assertEquals(1, result.getMessages().size());
		MessageObject message = result.getMessages().iterator().next();
		assertEquals("rackcompleter", message.getSourceId());
		assertEquals(Severity.INFO, message.getSeverity());
	}

	@Test
	void aBoxInsideTheRangesOfItsCaseIsKeptAndTheMissingOneIsAdded() {
		rack.getStateVector().getVar("layout").setValue("two");
		ComponentState box = (ComponentState) world.createComponent("box");
		controller.setRackElement(Position.of(1, 2), box);

		completers.doComplete("rackcompleter");

		assertEquals(List.of(2, 3), rowsOfBoxes());
		assertEquals(Position.of(1, 2), controller.getNavigator().getPosition(controller.getRackElement(box)));
	}

	@Test
	void aRackMatchingNoCaseIsLeftAsItIs() {
		rack.getStateVector().getVar("layout").setValue("none");

		assertTrue(completers.doComplete("rackcompleter"));

		assertEquals(List.of(), rowsOfBoxes());
	}

	@Test
	void aCompleterWithoutItsCasesLeavesTheRackAsItIs() {
		// a completer whose cases were not read, as when its tables are missing from the model
		assertFalse(new RackCompleter().doComplete(rack));

		assertEquals(List.of(), rowsOfBoxes());
	}
}
