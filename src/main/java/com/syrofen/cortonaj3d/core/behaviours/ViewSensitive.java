package com.syrofen.cortonaj3d.core.behaviours;

/**
 * This interface for nodes which have position dependent calculations 
 * Applied to LOD, BILLBOARD, DUPLICATE, SCALE 
 *
 */
public interface ViewSensitive extends PositionAware
{
}
