/*
 * Builds one Chain for each chain definition of each given role, binding it to the variable of
 * this component's state vector that the definition names as its reference.
 */
package com.milaren.core.connection.chain;

import com.milaren.core.StateVectorForComponent;
import com.milaren.core.state.RoleVar;
import com.milaren.core.state.StateVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the chains of the roles of a component from their state data.
 */
public class ChainFactory {

	private static final Logger logger = LoggerFactory.getLogger(ChainFactory.class.getName());

	private final StateVectorForComponent state;

	public ChainFactory(StateVectorForComponent state) {
		this.state = state;
	}

	public List<Chain> create(Collection<RoleVar> roles) {
		List<Chain> result = new ArrayList<>();
		for (RoleVar role : roles) {
			for (ChainData data : role.getData().getChains()) {
				StateVar reference = state.getVar(data.refvar);
				// A definition whose reference variable is missing is logged and skipped, so the
				// result can hold fewer chains than there are definitions, or none.
				if (reference == null) {
					logger.error("chain of role '{}': no variable '{}' on {}", role.getID(), data.refvar,
							state.getHolder());
					continue;
				}
				result.add(new Chain(role, reference, data));
			}
		}
		return result;
	}
}
