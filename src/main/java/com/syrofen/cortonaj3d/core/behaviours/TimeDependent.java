package com.syrofen.cortonaj3d.core.behaviours;

public interface TimeDependent {
		    
	/*
	 * VRML standard start with simple time since beginning of epoch
	 */	
    public void animate(double time);	
    
}
