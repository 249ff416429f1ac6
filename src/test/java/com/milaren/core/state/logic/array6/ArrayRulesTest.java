/*
 * Builds a "table" state vector by hand with two integer variables. length takes 1200, 1600 or
 * 2000 and legs takes 4 or 6. Both are joined to the Array rules of table.art through an
 * ArrayController. Before each test the rules are loaded again into a fresh state. Each test sets
 * or unsets one variable and checks the value, status and legal values of the other.
 */
package com.milaren.core.state.logic.array6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
		// The state vector belongs to a system component whose type id is "table".
		StateVectorImpl state = new StateVectorImpl(new SystemComponent(null, new ComponentType(new ProtoId.Builder("table").build())));
		state.addVariable(new StateVar(state, integerVar("length", "1200", "1600", "2000")));
		state.addVariable(new StateVar(state, integerVar("legs", "4", "6")));

		LogicData logic = new LogicData(new ProtoId.Builder("legrule").build());
		logic.setFileName("table.art");
		// Automatic resolution is what lets a conflicting choice clear an earlier value instead of
		// being refused (see aConflictingChoiceTakesBackTheEarlierOne).
		logic.setAutoResolution(true);
		// Each constraint binds a state variable id to a rule name of the Array file: "length" to
		// "Length", "legs" to "Legs".
		logic.addConstraint(constraint("length", "Length"));
		logic.addConstraint(constraint("legs", "Legs"));

		// The engine is read from table.art under the "sample/" prefix, found through the
		// ResourceLocator.
		ArrayEngine engine = new ArrayEngineProvider(new ResourceLocator(null), "sample/").get(logic);
		state.addRuleSystem(new RuleSystemHandle(logic, new ArrayController(logic, state, engine)));
		// initialize is called only after both variables and the rule system are added to the
		// state.
		state.initialize();

		length = state.getVar("length");
		legs = state.getVar("legs");
	}

	/**
	 * Makes an integer variable whose domain is exactly the given values; the id also serves as
	 * the name, and the domain is named "<id>.domain".
	 */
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
		// ruleRef names the Array rule this constraint is tied to.
		data.ruleRef = ruleRef;
		data.valueType = StateConstants.ValueType.VAL_INTEGER;
		return data;
	}

	private static List<String> ids(List<StateValue> values) {
		return StateValueUtils.valuesToStrings(values);
	}

	@Test
	void aConflictingChoiceTakesBackTheEarlierOne() {
		// Length 2000 allows only 6 legs, so legs gets 6 as a consequence.
		length.setValue("2000");

		// 4 legs conflicts with length 2000. Auto resolution keeps the user's new value and unsets
		// length, which leaves 1200 and 1600 as the lengths that fit 4 legs.
		assertTrue(legs.setValue("4"));

		assertEquals("4", legs.getValue().getID());
		assertEquals(ValueStatus.USER, legs.getValueStatus());
		assertTrue(length.isNone());
		assertEquals(Arrays.asList("1200", "1600"), ids(length.getLegalValues()));
	}

	@Test
	void unsettingTakesAwayTheConsequences() {
		length.setValue("2000");

		// Unsetting length also drops its consequence on legs, so legs is empty again with both 4
		// and 6 legal.
		length.unsetValue();

		assertTrue(legs.isNone());
		assertEquals(Arrays.asList("4", "6"), ids(legs.getLegalValues()));
	}

	@Test
	void aValueOutsideTheDomainIsRefusedAndChangesNothing() {
		length.setValue("1600");

		// 1700 is not in length's domain, so setValue returns false. The earlier 1600 and the
		// legal legs 4 and 6 are left unchanged.
		assertFalse(length.setValue("1700"));

		assertEquals("1600", length.getValue().getID());
		assertEquals(Arrays.asList("4", "6"), ids(legs.getLegalValues()));
	}
}
