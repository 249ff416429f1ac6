package com.milaren.core.state;

/**
 * Direction of a value between a state variable and a rule system (or a subsystem parameter):
 * IN only into the rules, OUT only from the rules, INOUT both ways.
 */
public enum Direction {
	IN, OUT, INOUT
}
