package com.milaren.configit.vtlogic.api;

/**
 * Value interface
 *
 * @param <T> Logic type
 */
public interface IValue<T extends Enum<T>> {

    T getType();

    String getName();

    /**
     * Marks a value that stands for an interval.
     */
    boolean isInterval();

    /**
     * Marks a value that stands for any value.
     */
    boolean isAnyValue();

    String getState();
}
