/*
 * Describes the values chosen for one variable at a priority, either single-valued or
 * multi-valued.
 */
package com.milaren.configit.vtlogic.api;

import java.util.Collection;

/**
 * Selection interface
 */
public interface ISelection {

    String getVariableId();

    int getPriority();

    Collection<String> getValues();

    boolean getIsMultiValue();
}
