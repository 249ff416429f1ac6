/*
 * Key built from an id and an image state. equals compares the ids by value and the states by
 * identity. hashCode uses only the id, so equal keys always hash alike. The id must be non-null,
 * because both methods dereference it.
 */
package com.milaren.clientgui.items.selectionbar;

import com.milaren.clientgui.items.util.ImageState;

class ButtonKey {
	String id;
	ImageState state;
	public ButtonKey(String id, ImageState state){
		this.id = id;
		this.state = state;
	}
	
	public boolean equals(Object obj) {
		if(!(obj instanceof ButtonKey))
			return false;
		ButtonKey other = (ButtonKey) obj;
		if(other.id.equals(this.id)&& other.state==this.state)
			return true;
		return false;
	}
	
	public String toString() {
		return "ButtonKey[id="+id+", state="+state+"]";
	}
	
	public int hashCode() {
		return id.toString().hashCode();
	}
	
}
