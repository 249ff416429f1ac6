/*
 * Immutable integer pair used as a 2D offset; each add returns a new instance with summed
 * coordinates, and the array constructor reads only the first two elements.
 */
package com.milaren.exporter.cad.schematic;

final class Vec2D {

	final int i;
	final int j;
	public Vec2D() {
		i=0;
		j=0;
	}
	
	public Vec2D(int i, int j) {
		this.i=i;
		this.j=j;
	} 
	
	public Vec2D(int[] coords) {
		i=coords[0];
		j=coords[1];
	} 
	
	public final Vec2D add(Vec2D other) {
		return add(other.i, other.j);
	}
	
	public Vec2D add(int[] offset) {
		return add(offset[0],offset[1]);
	}
	
	public final Vec2D add(int i1, int j1) {
		// Returning the same instance is harmless because both fields are final.
		if(i1==0&&j1==0)return this;		// return this if no change would occur
		return new Vec2D(i+i1, j+j1);
	}
	
}
