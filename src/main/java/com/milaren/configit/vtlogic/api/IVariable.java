package com.milaren.configit.vtlogic.api;

import java.util.Collection;

/**
 * Variable interface
 *
 * @param <T> Logic type
 * @param <V> Logic value
 */
public interface IVariable<T extends Enum<T>, V extends IValue<T>> {

    String getName();

    T getType();

    /**
     * Full domain; getLegalValues is the subset still allowed.
     */
    Collection<V> getDomain();

    Collection<V> getLegalValues();

    /**
     * Values currently assigned to this variable.
     */
    Collection<V> getAssignedValues();
}
