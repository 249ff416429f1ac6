/*
 * Holds one entry of a subsystem exchange signature as XML attributes: the variable the value
 * comes from, the variable it goes to, the value as text, a direction and a set type. JAXB fills
 * it through the no-argument constructor and field access. The exchanger builds it with the full
 * constructor and later overwrites only the value.
 */
package com.milaren.core.subsystem;

import com.milaren.core.state.Direction;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "sParam")
@XmlAccessorType(XmlAccessType.FIELD)
public class SignatureParameter {
	public static final String TAG_PARAMETER = "param";
	
	public static final String PARAM_TARGET = "target";
	public static final String PARAM_SOURCE = "source";
	public static final String PARAM_VALUE = "value";
	public static final String PARAM_DIRECTION = "direction";
	public static final String PARAM_SETTYPE = "settype";

	@XmlAttribute
	private String target;
	@XmlAttribute
	private String source;
	@XmlAttribute
	private String value;
	@XmlAttribute
	private Direction direction;
	@XmlAttribute
	private String settype;

	public SignatureParameter() {}

	/**
	 * Arguments come in target-then-source order. The exchanger passes the chained id as target
	 * and the mirrored local variable id as source.
	 */
	public SignatureParameter(String target, String source, String value,
			Direction direction, String settype) {
		super();
		this.source = source;
		this.target = target;
		this.value = value;
		this.direction = direction;
		this.settype = settype;
	}

	public String getTarget() {
		return target;
	}

	public String getSource() {
		return source;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public Direction getDirection() {
		return direction;
	}

	public String getSettype() {
		return settype;
	}

}
