package com.milaren.core.state.domain;

import com.milaren.core.api.StateValue;
import com.milaren.core.proto.DomainData;
import com.milaren.core.proto.Table;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateElement;
import com.milaren.core.state.StateValueSet;
import com.milaren.core.state.value.StateValueFactory;
import com.milaren.core.state.value.StateValueUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The values a state element can take, made from the domain data of the model.
 */
public abstract class StateDomain {

	private static final Logger logger = LoggerFactory.getLogger(StateDomain.class);

	private final StateElement element;
	private StateValueSet valueSet;

	protected StateDomain(StateElement element, StateValueSet valueSet) {
		this.element = element;
		this.valueSet = valueSet;
	}

	/**
	 * Creates the domain of an element.
	 *
	 * @param canBeNone a dynamic domain then always holds NONE
	 * @param compliant a dynamic domain then accepts any value it is asked about (as does compliant domain data)
	 */
	public static StateDomain createDomain(DomainData data, StateElement element, boolean canBeNone, boolean compliant) {
		List<StateValue> values = new ArrayList<StateValue>();
		List<?> given = data.getValueList();
		if (given != null) {
			for (Object each : given) {
				if (each instanceof StateValue)
					values.add((StateValue) each);
				else if (each != null)
					values.add(translate(each.toString(), element.getValueType()));
			}
		}
		boolean discrete = true;
		for (StateValue each : values) {
			if (StateValueUtils.isInterval(each))
				discrete = false;
		}
		StateValueSet set = new StateValueSet(values, discrete);
		if (data.isDynamic())
			return new DynamicDomain(element, set, canBeNone, compliant || data.isCompliant());
		return new DiscreteDomain(element, set);
	}

	/**
	 * Maps a value type to the content type of model tables.
	 */
	public static Table.ContentType valueType2contentType(StateConstants.ValueType type) {
		switch (type) {
			case VAL_BOOLEAN:
				return Table.ContentType.CT_BOOLEAN;
			case VAL_INTEGER:
				return Table.ContentType.CT_INTEGER;
			case VAL_FLOAT:
			case VAL_INTERVAL:
				return Table.ContentType.CT_FLOAT;
			default:
				return Table.ContentType.CT_STRING;
		}
	}

	static StateValue translate(String text, StateConstants.ValueType type) {
		if (text.equalsIgnoreCase("none"))
			return StateValue.NONE;
		if (type == StateConstants.ValueType.VAL_FLOAT && (text.startsWith("[") || text.startsWith("(")))
			return StateValueFactory.interval(text);
		int seltype = StateValueUtils.valuetype2seltype(type);
		// protos not found in the domain are kept by their id
		return StateValueFactory.create(text, seltype == 1 || seltype == 8 ? 2 : seltype);
	}

	public StateElement getElement() {
		return element;
	}

	public StateConstants.ValueType getValueType() {
		return element.getValueType();
	}

	public StateValueSet getValueSet() {
		return valueSet;
	}

	protected void setValueSet(StateValueSet valueSet) {
		this.valueSet = valueSet;
	}

	public List<StateValue> getList() {
		return valueSet.getList();
	}

	public boolean isDiscrete() {
		return valueSet.isDiscrete();
	}

	public boolean isDynamic() {
		return false;
	}

	public boolean isCompliant() {
		return false;
	}

	/**
	 * Replaces the values of a dynamic domain; a fixed domain keeps its values.
	 */
	public void reinit(List<? extends StateValue> newList) {
		logger.error("the domain of {} is not dynamic", element);
	}

	public boolean isInDomain(StateValue value) {
		return StateValueSet.isIn(value, getList());
	}

	/**
	 * @return the domain value written as the text, or null
	 */
	public abstract StateValue findValue(String text);

	/**
	 * @return the domain value equal to the value, or null
	 */
	public abstract StateValue findValue(StateValue value);

	/**
	 * Makes a value of the domain's value type from its text.
	 */
	protected StateValue translateValue(String text) {
		return translate(text, getValueType());
	}

	@Override
	public String toString() {
		return "Domain(" + element + ")" + valueSet;
	}
}
