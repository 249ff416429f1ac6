/*
 * Chooses which resource map and default image an image lookup uses.
 */
package com.milaren.clientgui.items.util;

public enum ImageState {
	DEFAULT, SELECTED
}
