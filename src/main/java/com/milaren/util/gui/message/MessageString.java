/*
 * Wraps one message string so table cells of this type have their own class.
 */
package com.milaren.util.gui.message;

public class MessageString {
    private final String message;

    public MessageString(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }
}
