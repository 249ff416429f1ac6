package com.milaren.core.state.legal;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.InsertControl;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.TypicalInsertControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds what can be inserted into a component: the legal values of its insert controls and of its empty roles.
 * The extra data may name, in the list "insertcontrols", the only controls to look at.
 */
public class LegalFinderProvider {

	private static final String LIST_CONTROLS = "insertcontrols";

	private final Dataset extradata;

	public LegalFinderProvider() {
		this(null);
	}

	public LegalFinderProvider(Dataset extradata) {
		this.extradata = extradata;
	}

	/**
	 * @return the insertable values of all insert controls and empty roles of the component
	 */
	public LegalMap getInsertMap(BaseComponent component) {
		if (component == null)
			return LegalMap.emptyMap();
		LegalMap result = new LegalMap();
		for (StateControl each : component.getStateVector().getPublicList()) {
			if (!takesInserts(each) || !isListed(each))
				continue;
			List<StateValue> values = new ArrayList<StateValue>(each.getLegalValues());
			values.remove(StateValue.NONE);
			result.put(each, values);
		}
		return result;
	}

	/**
	 * @return the insertable values of one control (or role) of the component
	 */
	public LegalMap getInsertMap(BaseComponent component, String control) {
		if (component == null)
			return LegalMap.emptyMap();
		return new SingleFinder(component).legals(control);
	}

	private boolean isListed(StateControl control) {
		if (extradata == null || !extradata.existList(LIST_CONTROLS))
			return true;
		return extradata.getListAsStrings(LIST_CONTROLS).contains(control.getID());
	}

	private static boolean takesInserts(StateControl control) {
		if (control instanceof InsertControl || control instanceof TypicalInsertControl)
			return true;
		return control.getValueType() == StateConstants.ValueType.VAL_COMPONENT && control.isNone();
	}

	/**
	 * The finder of one component.
	 */
	private static class SingleFinder extends SensorLegalFinder {

		SingleFinder(BaseComponent context) {
			super(context);
		}
	}
}
