/*
 * Holds one parsed action entry: its action class and resolved type, value, sort order, extra
 * dataset, clause value, reference id and a list of nested actions. Reader code in the same
 * package fills it through the package-private setters, and consumers read it through the public
 * getters. setActionType turns a string into a type through the action class, and sortActions
 * orders the nested actions once they are added. toString calls classType, which reads the type,
 * so setActionType must have run before it.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.actions.ActionClassType;
import com.milaren.clientgui.actions.ActionType;
import com.milaren.core.api.Dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <action actiontype="1" id="loadchar" order="1"
 * actionvalue=":sett1.char3" />
 * <action actiontype="4" id="modalgoto" order="2" actionvalue=":4" />
 */
public class ActionData extends GUIProto {

	private static final Logger logger = LoggerFactory.getLogger(ActionData.class.getName());

	public static final String PARAMETER_ACTIONTYPE = "actiontype";
	public static final String PARAMETER_ACTIONVALUE = "actionvalue";
	public static final String PARAMETER_ORDER = "order";

	private final ActionClassType actionClass;
	private ActionType type;
	private String actionValue = null;

	public ActionClassType getActionClass() {
		return actionClass;
	}

	public ActionData(ActionClassType actionClass) {
		super(GuiProtoType.GUI_ACTION);
		this.actionClass = actionClass;
	}

	/**
	 * The no-argument form fixes the action class to ITEM, which decides how setActionType
	 * resolves strings.
	 */
	public ActionData() {
		this(ActionClassType.ITEM);
	}

	public ActionType getActionType() {
		return type;
	}

	public void setActionType(String actionType) {
		// The lookup goes through the action class given at construction. A null result and
		// UNKNOWN both end as UNKNOWN, so after this call getActionType does not return null.
		ActionType type = actionClass.getActionType(actionType);
		if (type == null || type == ActionType.UNKNOWN) {
			logger.error("setActionType - actiontype '{}' unrecognized", actionType);
			type = ActionType.UNKNOWN;
		}
		setActionType(type);
	}
	private void setActionType(ActionType type) {
		this.type = type;
	}

	public String getActionValue() {
		return actionValue;
	}

	void setActionValue(String actionValue) {
		this.actionValue = actionValue;
	}

	private Dataset extraData = null;

	void setExtraData(Dataset data) {
		extraData = data;
	}

	public Dataset getExtraData() {
		return extraData;
	}

	/**
	 * Order of the action, used when sorting the actions.
	 */
	private int order = 0;

	void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}
	private final ActionData itemaction = null;

	public ActionData getItemAction() {
		return itemaction;
	}
	private final List<ActionData> actions = new ArrayList<ActionData>();

	void addAction(ActionData action) {
		actions.add(action);
	}

	public Iterable<ActionData> getActions() {
		return actions;
	}

	/**
	 * Sort actions by their order
	 */
	void sortActions() {

		// An empty or one-element list is already ordered and is left untouched.
		if (actions.size() < 2) {
			return;
		}
		Comparator<ActionData> cmp = new Comparator<ActionData>() {

			@Override
			public int compare(ActionData o1, ActionData o2) {
				int n1 = o1.getOrder();
				int n2 = o2.getOrder();
				// Compares directly instead of subtracting, so extreme order values such as
				// Integer.MIN_VALUE against 1 cannot overflow into the wrong sign.
				return n1 < n2 ? -1 : (n1 == n2 ? 0 : 1);
			}
		};

		// Collections.sort is stable, so actions with equal order keep the order in which
		// addAction received them.
		Collections.sort(actions, cmp);
	}

	/**
	 * Value of the clause; the id is used when none is set
	 */
	private String clausevalue = null;

	public void setClauseValue(String clausevalue) {
		this.clausevalue = clausevalue;
	}

	public String getClauseValue() {
		// With no clause value set, the action's id stands in as the clause value.
		if (clausevalue == null) {
			return this.getID();
		}
		return clausevalue;
	}

	private String refid = null;

	public void setReferenceID(String refid) {
		this.refid = refid;
	}

	public String getReferenceID() {
		return refid;
	}

	@Override
	public String toString() {
		// The "[id]" part appears only when an id is set, and the "-value" part only when an
		// action value is set.
		return "Action(" + (getID() != null ? "[" + getID() + "]" : "") + classType()
				+ (getActionValue() != null ? "-" + getActionValue() : "") + ")";
	}

	private final String classType() {
		String ac = actionClass.toString();
		String at = type.toString();
		return at == null ? ac : ac + ":" + at;
	}
}
