package com.milaren.core.proto;

import com.milaren.core.state.Direction;
import com.milaren.core.state.StateConstants;

/**
 * A constraint of a rule system: it ties the state variable of its id to the rule variable it
 * refers to (ruleRef), with the value type, the direction, and a dictionary table that translates
 * values between the two.
 */
public class ConstraintData extends Proto {

	/** the variable of the rule system */
	public String ruleRef;
	/** the dictionary translates by the domain's ids */
	public boolean referenceDomain = false;
	public StateConstants.ValueType valueType;

	private Direction direction;
	private Table dictionary;
	private boolean intersectLegals = false;

	/**
	 * A constraint made by the program rather than read from the model.
	 */
	public ConstraintData() {
		super(TYPE_CONSTRAINT);
	}

	public ConstraintData(ProtoId protoId) {
		super(protoId, TYPE_CONSTRAINT);
	}

	/**
	 * @return the direction, or null when not given
	 */
	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	/**
	 * @return the dictionary table, or null
	 */
	public Table getDictionary() {
		return dictionary;
	}

	public void setDictionary(Table dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * @return true if the legal values the rule gives are intersected with those the variable has
	 */
	public boolean isIntersectLegals() {
		return intersectLegals;
	}

	public void setIntersectLegals(boolean intersectLegals) {
		this.intersectLegals = intersectLegals;
	}
}
