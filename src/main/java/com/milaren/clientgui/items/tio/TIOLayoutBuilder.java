/*
 * The strategy that arranges a TIOComponent's sub-items inside it; TIOComponent calls it while
 * initialising.
 */
package com.milaren.clientgui.items.tio;

public interface TIOLayoutBuilder {
	void buildLayout(TIOComponent tioComponent);
}
