package com.milaren.core.frame.rack.behaviors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks names read from behavior files against an enum before valueOf is called on them.
 */
class EnumUtility {
	private static final Logger logger = LoggerFactory.getLogger(EnumUtility.class);

	private EnumUtility() {
	}

	/** True if the enum has a constant of that name; else logs the legal names. */
	static <E extends Enum<E>> boolean checkEnumValue(Class<E> enumClass, String name) {
		for (E e : enumClass.getEnumConstants()) {
			if (e.name().equals(name)) {
				return true;
			}
		}
		logger.error("'{}' is not one of {}: {}", name, enumClass.getSimpleName(),
				java.util.Arrays.toString(enumClass.getEnumConstants()));
		return false;
	}
}
