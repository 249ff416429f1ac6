/*
 * Adds two integer settings, whichChoice and mode, to Position; both start at -1 and are stored
 * and returned without any checking.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobTransform;

public class Transform extends Position implements RobTransform {
	private int m_whichChoice = -1;
	private int m_mode = -1;

	protected Transform() {
	}

	public void setWhichChoice(int value) {
		m_whichChoice = value;
	}

	public final int whichChoice() {
		return m_whichChoice;
	}

	public void setMode(int value) {
		m_mode = value;
	}

	public final int mode() {
		return m_mode;
	}
}
