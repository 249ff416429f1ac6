package com.milaren.core.state.logic.array6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.array.runtime.IValue;
import com.array.runtime.models.base.VByte;
import com.array.runtime.models.base.VEnum;
import com.array.runtime.models.base.VInteger;
import com.array.runtime.models.base.VReal;
import com.array.runtime.models.base.VShort;
import com.array.runtime.models.base.Variable;
import com.array.shared.DateTime;
import com.milaren.core.SystemComponent;
import com.milaren.core.api.StateValue;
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
import com.milaren.core.state.ValueStatus;
import com.milaren.core.state.value.StateValueFactory;
import com.milaren.core.state.value.StateValueUtils;
import com.milaren.core.system.io.ResourceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Array rules of the sample model (sample/table.art: a 2000 mm top needs 6 legs) joined to two state
 * variables through ArrayController: legality, conflicts solved automatically, unsetting and refused values.
 */
class ArrayRulesTest {

	private StateVar length;
	private StateVar legs;

	@BeforeEach
	void loadRules() {
		StateVectorImpl state = new StateVectorImpl(new SystemComponent(null, new ComponentType(new ProtoId.Builder("table").build())));
		state.addVariable(new StateVar(state, integerVar("length", "1200", "1600", "2000")));
		state.addVariable(new StateVar(state, integerVar("legs", "4", "6")));

		LogicData logic = new LogicData(new ProtoId.Builder("legrule").build());
		logic.setFileName("table.art");
		logic.setAutoResolution(true);
		logic.addConstraint(constraint("length", "Length"));
		logic.addConstraint(constraint("legs", "Legs"));

		ArrayEngine engine = new ArrayEngineProvider(new ResourceLocator(null), "sample/").get(logic);
		state.addRuleSystem(new RuleSystemHandle(logic, new ArrayController(logic, state, engine)));
		state.initialize();

		length = state.getVar("length");
		legs = state.getVar("legs");
	}

	private static StateData integerVar(String id, String... values) {
		StateData data = new StateData(id, id, StateConstants.ElementType.ET_VAR);
		data.setValueType(StateConstants.ValueType.VAL_INTEGER);
		DomainData domain = new DomainData(id + ".domain", id, Table.ContentType.CT_INTEGER);
		domain.setValueList(new ArrayList<String>(Arrays.asList(values)));
		data.setDomain(domain);
		return data;
	}

	private static ConstraintData constraint(String var, String ruleRef) {
		ConstraintData data = new ConstraintData(new ProtoId.Builder(var).build());
		data.ruleRef = ruleRef;
		data.valueType = StateConstants.ValueType.VAL_INTEGER;
		return data;
	}

	private static List<String> ids(List<StateValue> values) {
		return StateValueUtils.valuesToStrings(values);
	}

	@Test
	void aConflictingChoiceTakesBackTheEarlierOne() {
		length.setValue("2000");

		assertTrue(legs.setValue("4"));

		assertEquals("4", legs.getValue().getID());
		assertEquals(ValueStatus.USER, legs.getValueStatus());
		assertTrue(length.isNone());
		assertEquals(Arrays.asList("1200", "1600"), ids(length.getLegalValues()));
	}

	@Test
	void unsettingTakesAwayTheConsequences() {
		length.setValue("2000");

		length.unsetValue();

		assertTrue(legs.isNone());
		assertEquals(Arrays.asList("4", "6"), ids(legs.getLegalValues()));
	}

	@Test
	void aValueOutsideTheDomainIsRefusedAndChangesNothing() {
		length.setValue("1600");

		assertFalse(length.setValue("1700"));

		assertEquals("1600", length.getValue().getID());
		assertEquals(Arrays.asList("4", "6"), ids(legs.getLegalValues()));
	}

	@Test
	void anIntersectionHoldsEachCommonValueOnce() {
		assertEquals("[2]", ids(new VInteger(new int[] { 2 }).intersection(new VInteger(new int[] { 2, 2 }))));
		assertEquals("[2]", ids(new VInteger(new int[] { 2, 2 }).intersection(new VInteger(new int[] { 2 }))));
		assertEquals("[2]", ids(new VByte(new byte[] { 2 }).intersection((IValue) new VByte(new byte[] { 2, 2 }))));
		assertEquals("[2]", ids(new VShort(new short[] { 2 }).intersection(new VShort(new short[] { 2, 2 }))));
		assertEquals("[2]", ids(new VReal(new double[] { 2, 2 }).intersection(new VReal(new double[] { 2 }))));
		assertEquals("[oak]", ids(new VEnum(new String[] { "oak" }).intersection(new VEnum(new String[] { "oak", "oak" }))));
	}

	private static String ids(IValue value) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < value.length(); i++)
			ids.add(value.getString(i));
		return ids.toString();
	}

	@Test
	void aBooleanMapsOntoARealVariable() {
		Variable real = new Variable(0, new String[] { "Glass" }, 3, 0, new String[] { "" }, new VReal(new double[] { 0, 1 }), null, null);
		ArrayValueMap map = new ArrayValueMap(StateConstants.ValueType.VAL_BOOLEAN, 3, null);

		assertEquals(1.0, map.getArrValue(StateValueFactory.create("true", 6), real).getDouble(0), 1e-9);
		assertEquals(0.0, map.getArrValue(StateValueFactory.create("false", 6), real).getDouble(0), 1e-9);
	}

	@Test
	void addingMonthsCarriesIntoTheYear() {
		DateTime date = new DateTime(2020, 6, 15, 0, 0, 0);
		date.add(0, 12, 0, 0, 0, 0);
		assertEquals(Arrays.asList(2021, 6, 15), Arrays.asList(date.get(null)[0], date.get(null)[1], date.get(null)[2]));
	}
}
