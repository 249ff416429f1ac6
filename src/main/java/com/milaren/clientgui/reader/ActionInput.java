/*
 * Declares no members, so implementing it adds no methods.
 */
package com.milaren.clientgui.reader;

public interface ActionInput {
}
