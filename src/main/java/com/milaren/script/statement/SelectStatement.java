package com.milaren.script.statement;

import com.milaren.core.ComponentState;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Configuration;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Selects a component: by id (1), by type of actor and number (2), by a path of roles from the
 * current component (3), or the current component (4).
 */
public class SelectStatement {

	private static final Logger logger = LoggerFactory.getLogger(SelectStatement.class.getName());

	public static final int SELECT_BY_ID = 1;
	public static final int SELECT_BY_TOA = 2;
	public static final int SELECT_BY_ROLEPATH = 3;
	public static final int SELECT_CURRENT = 4;

	private static final String[] TYPE_NAMES = { "unknown", "id", "toa", "rolepath", "current" };

	/**
	 * @return the number of a select type name, 0 if the name is unknown
	 */
	public static int selectType(String name) {
		for (int i = TYPE_NAMES.length - 1; i > 0; i--) {
			if (TYPE_NAMES[i].equalsIgnoreCase(name))
				return i;
		}
		return 0;
	}

	public static String selectType(int type) {
		if (type <= 0 || type >= TYPE_NAMES.length)
			return TYPE_NAMES[0];
		return TYPE_NAMES[type];
	}

	private final int type;
	private final String value;
	private final int number;

	/**
	 * @param value
	 *            the id, the type of actor or the role path
	 * @param number
	 *            of a type of actor: 1 for the first, -1 for the last
	 */
	public SelectStatement(int type, String value, int number) {
		this.type = type;
		this.value = value;
		this.number = number;
	}

	/**
	 * &lt;select type="id|toa|rolepath|current" value="" number=""/&gt;
	 */
	public static SelectStatement parse(Tag tag) {
		String number = tag.getParameter("number", "1");
		int n = "last".equalsIgnoreCase(number) ? -1 : ParserUtil.parseInt(number, 1);
		return new SelectStatement(selectType(tag.getParameter("type", "id")), tag.getParameter("value"), n);
	}

	/**
	 * @return the selected component, or null if there is none
	 */
	public BaseComponent select(Configuration configuration, BaseComponent current) {
		switch (type) {
		case SELECT_BY_ID:
			return configuration.getStateHolder(value);
		case SELECT_BY_TOA:
			return configuration.getComponentFromToa(value, number);
		case SELECT_BY_ROLEPATH:
			if (current instanceof ComponentState)
				return ((ComponentState) current).navigateRolePath(value, true);
			logger.error("role path '{}' needs a current component", value);
			return null;
		case SELECT_CURRENT:
			return current;
		default:
			logger.error("unsupported select type : {}", selectType(type));
			return null;
		}
	}
}
