/*
 * Writes a small JSON model into a temporary folder and builds a state vector with Color and Size.
 * A VTLogicController reads the model through a VTLogicProvider rooted at that folder. The tests
 * check how assigning and unassigning a value propagates, and that a refused assignment is taken
 * back. The controller is built anew for each test, and cleanUp is called after each one.
 */
package com.milaren.configit.vtlogic.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.SystemComponent;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.proto.ConstraintData;
import com.milaren.core.proto.DomainData;
import com.milaren.core.proto.LogicData;
import com.milaren.core.proto.ProtoId;
import com.milaren.core.proto.StateData;
import com.milaren.core.proto.Table;
import com.milaren.core.state.RuleSystemHandle;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.StateVectorImpl;
import com.milaren.core.state.value.StateValueUtils;
import com.milaren.core.system.io.ResourceLocator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The VT logic connector's round trip: state variables assigned and unassigned through VTLogicController, the
 * service proxy and its socket, to the logic service (the stand-in from stubs/ on loopback, started by NBridge).
 */
class VTLogicConnectorTest {

	/**
	 * The rules list the allowed pairs: red-small, green-small, green-large, blue-large. So red
	 * permits only small, blue only large, and green both.
	 */
	private static final String MODEL = "{\"variables\":{\"Color\":[\"red\",\"green\",\"blue\"],\"Size\":[\"small\",\"large\"]},"
			+ "\"rules\":[{\"Color\":\"red\",\"Size\":\"small\"},{\"Color\":\"green\",\"Size\":\"small\"},"
			+ "{\"Color\":\"green\",\"Size\":\"large\"},{\"Color\":\"blue\",\"Size\":\"large\"}]}";

	/**
	 * JUnit gives each test method its own folder.
	 */
	@TempDir
	Path dir;

	private VTLogicController controller;
	private StateVar color;
	private StateVar size;

	@BeforeEach
	void connect() throws Exception {
		// The logic names its model "shirt", while the file on disk is shirt.vtz.
		Files.write(dir.resolve("shirt.vtz"), MODEL.getBytes(StandardCharsets.UTF_8));

		StateVectorImpl state = new StateVectorImpl(new SystemComponent(null, new ComponentType(new ProtoId.Builder("shirt").build())));
		state.addVariable(new StateVar(state, stringVar("Color", "red", "green", "blue")));
		state.addVariable(new StateVar(state, stringVar("Size", "small", "large")));

		LogicData logic = new LogicData(new ProtoId.Builder("shirtrules").build());
		logic.setFileName("shirt");
		logic.addConstraint(constraint("Color"));
		logic.addConstraint(constraint("Size"));

		ResourceLocator locator = new ResourceLocator(dir.toUri().toURL());
		controller = new VTLogicController(logic, state, new VTLogicProvider(locator, ""), new VTLogicConnector());
		state.addRuleSystem(new RuleSystemHandle(logic, controller));
		// initialize comes only after both variables and the rule system have been added.
		state.initialize();

		color = state.getVar("Color");
		size = state.getVar("Size");
	}

	@AfterEach
	void close() {
		controller.cleanUp();
	}

	private static StateData stringVar(String id, String... values) {
		StateData data = new StateData(id, id, StateConstants.ElementType.ET_VAR);
		data.setValueType(StateConstants.ValueType.VAL_STRING);
		DomainData domain = new DomainData(id + ".domain", id, Table.ContentType.CT_STRING);
		domain.setValueList(new ArrayList<String>(Arrays.asList(values)));
		data.setDomain(domain);
		return data;
	}

	private static ConstraintData constraint(String id) {
		ConstraintData data = new ConstraintData(new ProtoId.Builder(id).build());
		data.ruleRef = id;
		data.valueType = StateConstants.ValueType.VAL_STRING;
		return data;
	}

	@Test
	void assignAndUnassignGoThroughTheService() {
		// red allows only small, and the controller reports red as Color's assigned value.
		assertTrue(color.setValue("red"));
		assertEquals(Arrays.asList("small"), StateValueUtils.valuesToStrings(size.getLegalValues()));
		assertEquals("red", controller.getAssignedValues("Color").iterator().next().getName());

		// Unsetting leaves no assigned Color, and both sizes are legal again.
		color.unsetValue();

		assertTrue(controller.getAssignedValues("Color").isEmpty());
		assertEquals(Arrays.asList("small", "large"), StateValueUtils.valuesToStrings(size.getLegalValues()));
	}

	@Test
	void anAssignmentTheServiceRefusesIsTakenBack() {
		color.setValue("red");

		// red with large appears in no rule, so setValue returns false.
		assertFalse(size.setValue("large"));

		// The refused value is dropped: Size stays unset, Color keeps red, and small is still the
		// only legal size.
		assertTrue(size.isNone());
		assertEquals("red", color.getValue().getID());
		assertTrue(controller.getAssignedValues("Size").isEmpty());
		assertEquals(Arrays.asList("small"), StateValueUtils.valuesToStrings(size.getLegalValues()));
	}
}
