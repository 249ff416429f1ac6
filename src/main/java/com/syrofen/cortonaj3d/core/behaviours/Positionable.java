package com.syrofen.cortonaj3d.core.behaviours;

/**
 * Implemented by nodes whose world position comes from the transforms of their parents.
 */
public interface Positionable {

	/*
	 * 
	 * Returns x y z (note - array[3]) position coordinates dependands on its
	 * parents whichich has zero level in parameter returns result in
	 * workingtranslation array - 3 floats for each translation
	 */
	public void getPosition(final float[] modelViewMat, float[] result);
	
	
	/**
	 * Check if translations depend on model view matrix
	 * @return true if any translation in the hierarchy depends on model view matrix
	 */
	public boolean isViewPositionDependent();
	

}
