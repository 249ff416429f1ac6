/*
 * Wraps a bridged object of the runtime type "Configit.Runtime.Value" and reads its properties
 * through inherited getters and NBridgeHelper. Interval, infinity and bound-closure flags are
 * fetched on first call and cached in Boolean fields. The other getters query the bridged object
 * on every call. The static create overloads pass their arguments to the bridged static Create
 * method, and contains does its numeric test on the bridged side after local checks.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NObject;
import com.milaren.configit.runtime.utils.NBridgeHelper;

import java.util.List;

public class VTValue extends VTElement {
	public static final String NType = "Configit.Runtime.Value";

	private final VTType type;
	
	/**
	 * The field initializer runs after super(nobj) has returned, so the property read works; the
	 * name is fetched once and getName returns this copy.
	 */
	private final String name = getStringProperty("Name");
	/**
	 * Null means not yet fetched; each flag's getter fills it on first call and reuses it
	 * afterwards.
	 */
	private Boolean isInterval;
	private Boolean isAnyValue;
	private Boolean isNegativeInfinity;
	private Boolean isPositiveInfinity;
	private Boolean isLowerBoundClosed;
	private Boolean isUpperBoundClosed;

	public VTValue(NObject nobj) {
		super(nobj);
		// Resolved once here; contains compares it to the other value's type by identity.
		this.type = NBridgeHelper.getType(nobj);
	}
	
	public boolean isInterval() {
		Boolean result;
		// Read the property only while the cache is empty, then store and return the same result.
		if (isInterval == null) {
			isInterval = result = getBooleanProperty("IsInterval");
		}
		else {
			result = isInterval;
		}
		return result;
	}
	
	public boolean isAnyValue() {
		Boolean result;
		if (isAnyValue == null) {
			isAnyValue = result = getBooleanProperty("IsAnyValue");
		}
		else {
			result = isAnyValue;
		}
		return result;
	}

	public boolean getBool() {
		return getBooleanProperty("Bool");
	}
	
	public double getFloat() {
		return getFloatProperty("Float");
	}
	
	public int getInt() {
		return getIntProperty("Int");
	}
	
	public String getString() {
		return getStringProperty("String");
	}

	public static VTValue getNoValue() {
		return NBridgeHelper.<VTValue>getProperty(NType, "NoValue", VTValue.class);
	}

	public static VTValue getAnyValue() {
		return NBridgeHelper.<VTValue>getProperty(NType, "AnyValue", VTValue.class);
	}

	public VTValue getEmptyInterval() {
		// Unlike getNoValue and getAnyValue, this reads from this instance's bridged object, not
		// from a static of the type.
		return NBridgeHelper.<VTValue>getProperty(nobj, "EmptyInterval", null, VTValue.class);
	}
	
	public boolean isNegativeInfinity() {
		Boolean result;
		if (isNegativeInfinity == null) {
			isNegativeInfinity = result = getBooleanProperty("IsNegativeInfinity");
		}
		else {
			result = isNegativeInfinity;
		}
		return result;
	}
	
	public boolean isPositiveInfinity() {
		Boolean result;
		if (isPositiveInfinity == null) {
			isPositiveInfinity = result = getBooleanProperty("IsPositiveInfinity");
		}
		else {
			result = isPositiveInfinity;
		}
		return result;
	}
	
	public VTValue getLowerBound() {
		return NBridgeHelper.<VTValue>getProperty(nobj, "LowerBound", null, VTValue.class);
	}
	
	public boolean isLowerBoundClosed() {
		Boolean result;
		if (isLowerBoundClosed == null) {
			isLowerBoundClosed = result = getBooleanProperty("LowerBoundClosed");
		}
		else {
			result = isLowerBoundClosed;
		}
		return result;
	}
	
	public boolean isLowerBoundOpened() {
		// Built on the cached closed flag, so it never queries the bridged object separately.
		return !isLowerBoundClosed();
	}
	
	public VTValue getUpperBound() {
		return NBridgeHelper.<VTValue>getProperty(nobj, "UpperBound", null, VTValue.class);
	}
	
	public boolean isUpperBoundClosed() {
		Boolean result;
		if (isUpperBoundClosed == null) {
			isUpperBoundClosed = result = getBooleanProperty("UpperBoundClosed");
		}
		else {
			result = isUpperBoundClosed;
		}
		return result;
	}
	
	public boolean isUpperBoundOpened() {
		return !isUpperBoundClosed();
	}
	
	public List<VTProperty> getProperties() {
		// The helper returns a wrapper, and getList unwraps it into the Java list.
		return NBridgeHelper.getPropertyAsList(nobj, "Properties", VTProperty.class).getList();
	}

	public boolean hasUsedDefault() {
		// Not cached, so each call reads the bridged property again.
		return getBooleanProperty("UsedDefault");
	}
	
	public VTType getType() {
		return type;
	}
		
	public static VTValue create(boolean value) {
		return invokeCreate(value);
	}

	public static VTValue create(int value) {
		return invokeCreate(value);
	}
	
	public static VTValue create(double value) {
		return invokeCreate(value);
	}
	
	public static VTValue create(String value) {
		return invokeCreate(value);
	}

	public static VTValue create(VTValue value, VTType type) {
		// Passes the raw bridged object and the enum form of the type, not the Java wrappers.
		return invokeCreate(value.getNobj(), type.getNEnum());
	}
	
	public static VTValue create(int lower, int upper, boolean lowerClosed, boolean upperClosed) {
		return invokeCreate(lower, upper, lowerClosed, upperClosed);
	}
	
	public static VTValue create(double lower, double upper, boolean lowerClosed, boolean upperClosed) {
		return invokeCreate(lower, upper, lowerClosed, upperClosed);
	}
	
	public static VTValue create(VTValue lower, VTValue upper, boolean lowerClosed, boolean upperClosed) {
		// Both bounds are unwrapped to their bridged objects before the call, as in the
		// value-and-type overload.
		return invokeCreate(lower.getNobj(), upper.getNobj(), lowerClosed, upperClosed);
	}
	
	/**
	 * The varargs array boxes primitives, so create(int) hands an Integer to the bridged Create.
	 */
	public static VTValue invokeCreate(Object... args) {
		return invokeCreateWithClass(VTValue.class, args);
	}

	public static <T extends VTValue> VTValue invokeCreateWithClass(Class<T> classType, Object... args) {
		// The Class argument sets the Java type of the wrapper built from the result.
		return NBridgeHelper.invokeStaticReturn(NType, "Create", classType, args);
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * The checks run in order and each logs and returns false before any bridged call. For
	 * example, an Int value tested against a Float value stops at the type check. Two String
	 * values stop at the number check.
	 */
	public boolean contains(VTValue value, boolean ignoreLowerBounds, boolean ignoreUpperBounds) {
		if (value == null) {
			logger.error("Value was null.");
			return false;
		}
		VTType valueType = value.getType();
		if (type != valueType) {
			logger.error("Types are incompatible. 'This: {} != That: {}'.", type, valueType);
			return false;
		}
		if (type != VTType.Float && type != VTType.Int) {
			logger.error("Type '{}' is not a number.", type);
			return false;
		}
		return NBridgeHelper.<Boolean>invokeCast(nobj, "Contains", false, value.getNobj(), ignoreLowerBounds, ignoreUpperBounds);
	}

}
