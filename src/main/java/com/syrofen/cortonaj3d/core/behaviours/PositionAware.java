package com.syrofen.cortonaj3d.core.behaviours;

import com.syrofen.cortonaj3d.core.util.Frustum;

/**
 * This interface for nodes which have position dependent calculations 
 * Applied to LOD, BILLBOARD, DUPLICATE, SCALE 
 *
 */
public interface PositionAware 
{
	/**
	 * 
	 * @param frustum
	 * @param modelView  
	 * @param flags - carries information about model view transformation matrix status (default, up to date, not available)
	 */	
    public void update(final Frustum frustum, final float modelView[], int flags);    
}
