package com.milaren.core.state.measurement;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Dataset;
import com.milaren.core.constants.ControlType;
import com.milaren.core.proto.StateData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the static measurements that the model defines on a component type, each wrapped in a
 * control for the component's state vector. A definition gives, as constants of its extra data,
 * the role and plug of each end: "from", "fromplug", "to", "toplug" (role "me" is the component
 * itself).
 */
public class StaticMeasurementsCreator {
	private static final Logger logger = LoggerFactory.getLogger(StaticMeasurementsCreator.class);

	private final ComponentState owner;
	private final Collection<StateData> definitions;

	public StaticMeasurementsCreator(ComponentState owner, Collection<StateData> definitions) {
		this.owner = owner;
		this.definitions = definitions == null ? Collections.emptyList() : definitions;
	}

	public Collection<StaticMeasurementControl> createMeasurementsWrappedInControls() {
		Collection<StaticMeasurementControl> result = new ArrayList<>();
		for (StateData d : definitions) {
			Dataset ends = d.getSupData();
			if (ends == null || !ends.existConstant("fromplug") || !ends.existConstant("toplug")) {
				logger.error("Static measurement '{}' of {} lacks its plugs", d.getID(), owner);
				continue;
			}
			StaticMeasurement m = new StaticMeasurement(d.getID(), owner, constant(ends, "from"),
					ends.getConstantValue("fromplug"), constant(ends, "to"), ends.getConstantValue("toplug"));
			d.setControlType(ControlType.MEASUREMENT);
			result.add(new StaticMeasurementControl(owner.getStateVector(), d, m));
		}
		return result;
	}

	private static String constant(Dataset data, String name) {
		return data.existConstant(name) ? data.getConstantValue(name) : StaticMeasurement.ME;
	}
}
