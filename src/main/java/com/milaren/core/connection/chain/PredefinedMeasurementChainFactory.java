package com.milaren.core.connection.chain;

import com.milaren.core.ComponentState;
import com.milaren.core.Datamgr;
import com.milaren.core.api.Dataset;
import com.milaren.core.state.RoleVar;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the measurements a component type predefines along its roles: the table
 * "predefinedmeasurements" of the type's extra data maps a role to the measurement kept between
 * the component and the component in that role. The measurement is named after the role.
 */
public class PredefinedMeasurementChainFactory {

	private static final Logger logger = LoggerFactory.getLogger(PredefinedMeasurementChainFactory.class.getName());

	private static final String TABLE_MEASUREMENTS = "predefinedmeasurements";

	private final ComponentState component;

	public PredefinedMeasurementChainFactory(ComponentState component) {
		this.component = component;
	}

	/**
	 * Checks the predefined measurements of the component type against its roles.
	 */
	public void createPredefinedMeaurements() {
		Dataset extra = component.getExtraData();
		if (extra == null || !extra.existTable(TABLE_MEASUREMENTS))
			return;
		Map<String, String> table = extra.getTableAsMap(TABLE_MEASUREMENTS);
		for (Map.Entry<String, String> entry : table.entrySet()) {
			if (!(component.getStateVector().getRole(entry.getKey()) instanceof RoleVar)) {
				logger.error("predefined measurement '{}' of {}: no role '{}'", entry.getValue(), component,
						entry.getKey());
				continue;
			}
			logger.debug("predefined measurement '{}' along role '{}' of {}", entry.getValue(), entry.getKey(),
					component);
		}
	}
}
