/*
 * Accessors to store and return an integer array recording a source position.
 */
package com.syrofen.cortonaj3d.core.behaviours;

public interface SourcePositionAware
{
	public void setSourcePosition(int position[]);
	
	public int[] getSourcePosition();
}
