package com.milaren.configit.pmconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.Manager;
import com.milaren.core.SystemComponent;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.proto.ConstraintData;
import com.milaren.core.proto.DomainData;
import com.milaren.core.proto.LogicData;
import com.milaren.core.proto.ProtoId;
import com.milaren.core.proto.StateData;
import com.milaren.core.proto.Table;
import com.milaren.core.saveload.SampleWorld;
import com.milaren.core.state.RuleSystemHandle;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.StateVectorImpl;
import com.milaren.core.state.ValueStatus;
import com.milaren.core.state.logic.LogicConnector;
import com.milaren.core.state.value.StateValueUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The product-model connector's round trip: state variables assigned and unassigned through PMController and the
 * runtime wrappers to the product model (sample/laptop.vtz, read by the runtime stand-in of NBridge), the connector
 * made by the started program for the engine "pm" and the model found on its rule path.
 */
class ProductModelConnectorTest {

	private StateVar cpu;
	private StateVar memory;
	private StateVar screen;

	@BeforeEach
	void connect() {
		SampleWorld.emptyWorld();
		LogicConnector connector = LogicConnector.getConnector("pm", Manager.getInstance(null));
		assertTrue(connector instanceof ProductModelConnector);

		StateVectorImpl state = new StateVectorImpl(new SystemComponent(null, new ComponentType(new ProtoId.Builder("laptop").build())));
		state.addVariable(new StateVar(state, stringVar("CPU", "i5", "i7", "i9")));
		state.addVariable(new StateVar(state, stringVar("Memory", "8GB", "16GB", "32GB")));
		state.addVariable(new StateVar(state, stringVar("Screen", "13in", "15in", "17in")));

		LogicData logic = new LogicData(new ProtoId.Builder("laptoprules").build());
		logic.setFileName("laptop.vtz");
		logic.addConstraint(constraint("CPU"));
		logic.addConstraint(constraint("Memory"));
		logic.addConstraint(constraint("Screen"));
		state.addRuleSystem(new RuleSystemHandle(logic, connector.createLogicCtr(logic, state)));
		state.initialize();

		cpu = state.getVar("CPU");
		memory = state.getVar("Memory");
		screen = state.getVar("Screen");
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
	void assignAndUnassignGoThroughTheProductModel() {
		assertTrue(cpu.setValue("i9"));

		assertEquals(Arrays.asList("32GB"), StateValueUtils.valuesToStrings(memory.getLegalValues()));
		assertEquals("32GB", memory.getValue().getID());
		assertEquals(ValueStatus.CONSEQUENCE, memory.getValueStatus());

		cpu.unsetValue();

		assertTrue(memory.isNone());
		assertEquals(Arrays.asList("8GB", "16GB", "32GB"), StateValueUtils.valuesToStrings(memory.getLegalValues()));
	}

	@Test
	void aConflictingChoiceTakesBackTheEarlierOne() {
		cpu.setValue("i9");

		assertTrue(screen.setValue("13in"));

		assertEquals("13in", screen.getValue().getID());
		assertEquals(ValueStatus.USER, screen.getValueStatus());
		assertEquals("i5", cpu.getValue().getID());
		assertEquals("8GB", memory.getValue().getID());
	}

	@Test
	void beforeAnySavedStateEveryVariableCountsAsChanged() {
		assertEquals(Arrays.asList("cpu"), new ChangeHandler().calculateChangedVariables(Collections.singletonMap("cpu", "fast")));
	}
}
