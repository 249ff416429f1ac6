/*
 * Value holder that pairs an effect name and its parameter string with a position, which it
 * exposes through IPos.getPos.
 */
package com.milaren.util.gui.gfx.engine;

import com.milaren.util.IPos;

public class EffectData implements IPos{
	public int pos;
	public String effect;
	public String param;
	public EffectData(int pos,String effect,String param){
		this.pos=pos;
		this.effect=effect;
		this.param=param;
	}
	/* (non-Javadoc)
	 * @see com.milaren.util.IPos#getPos()
	 */
	public int getPos() {
		return pos;
	}
}
