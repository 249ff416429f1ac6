/*
 * Declares the read side of a logic model returned by the service provider: whether it is
 * accepted, SAP flag, conflicts, states keyed by integer, state lookup by end priority, observed
 * variables and current selections.
 */
package com.milaren.configit.vtlogic.api;

import com.milaren.configit.vtlogic.serializables.VTLogicSelection;
import com.milaren.configit.vtlogic.serializables.VTLogicState;
import com.milaren.configit.vtlogic.serializables.VTLogicVariable;

import java.util.Collection;
import java.util.Map;

/**
 * Model interface
 *
 * @param <T> Logic type
 * @param <V1> Logic value
 * @param <V2> Logic variable
 */
public interface IModel<T extends Enum<T>, V1 extends IValue<T>, V2 extends IVariable<T, V1>> {

    boolean isSAP();

    boolean getAccepted();

    IState<T, V1, V2> getState(int endPriority);

    Collection<String> getConflicts();

    Map<Integer, VTLogicState> getStates();

    Collection<VTLogicVariable> getObservedVariables();

    Collection<VTLogicSelection> getSelections();
}
