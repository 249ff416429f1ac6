/*
 * Describes one SET or UNSET request on a variable at a priority, carrying its selection.
 */
package com.milaren.configit.vtlogic.api;

/**
 * Operation interface
 */
public interface IOperation {

    String getVariableId();

    int getPriority();

    OperationType getType();

    ISelection getSelection();

    enum OperationType { SET, UNSET }
}
