/*
 * Declares the calls a logic provider answers. Each call that reads or changes the model returns
 * the resulting model, while close and getShutdownStatus manage the provider's lifetime.
 */
package com.milaren.configit.vtlogic.api;

import com.milaren.configit.vtlogic.serializables.VTLogicSelection;

import java.util.Collection;

/**
 * Service Provider
 */
public interface IServiceProvider<T extends Enum<T>, VAL extends IValue<T>, VAR extends IVariable<T, VAL>, M extends IModel<T, VAL, VAR>> {

    M initialize();

    M updateObservedVariables(Collection<String> variableIds);

    M apply(Collection<IOperation> operations);

    M assign(Collection<VTLogicSelection> selections);

    M unassign(String variableId);

    void close();

    boolean getShutdownStatus();
}
