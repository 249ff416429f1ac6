package com.milaren.configit.vtlogic.api;

import java.util.Collection;

/**
 * State interface
 *
 * @param <T> Logic type
 * @param <V1> Logic value
 * @param <V2> Logic variable
 */
public interface IState<T extends Enum<T>, V1 extends IValue<T>, V2 extends IVariable<T, V1>> {
    /**
     * Returns the variable with this id from this state.
     */
    V2 getVariable(String variableId);

    Collection<V2> getVariables();

    /**
     * Conflicts found in this state.
     */
    Collection<String> getConflicts();
}
