package com.milaren.clientgui.reader;

import java.util.HashMap;
import java.util.Map;

/**
 * Specifies the style of StateShower.
 */
public class StyleStateShowerData extends StyleProto
{
	//IMAGES
	public static final String IMAGE_USERSET_UNLOCK = "userset_unlock_image";
	public static final String IMAGE_NOT_USERSET_UNLOCK = "notuserset_unlock_image";
	public static final String IMAGE_NOT_USERSET_LOCK = "notuserset_lock_image";
	public static final String IMAGE_USERSET_LOCK = "userset_lock_image";
	public static final String IMAGE_UNSET = "unset_image";
	public static final String IMAGE_MISSING = "missing_image";

	//Parameters

	public static final String PARAMETER_ID = "id";
	public static final String PARAMETER_UNSET_ENABLED = "enableUnset";
	public static final String DEFAULT_PROPERTY_NAME = "stateshower";



	///PRIVATE/////

	//FIELDS

	private boolean unsetEnabled = false;

	private String imageUserUL = null;
	private String imageNUserUL = null;
	private String imageNUserL = null;
	private String imageUserL = null;
	private String imageMissing = null;
	private String imageUnset = null;


	/**
	 * Instantiates a new style style data.
	 *
	 * @param id the id
	 */
	public StyleStateShowerData(String id)
	{
		super(StyleData.StyleType.STATESHOWER, id);
	}	

	/**
	 * Return true if unset state is enabled for attribute else false
	 * @return boolean
	 */
	public boolean isUnsetEnabled () {

		return this.unsetEnabled;
	}

	void setUnsetEnabled(boolean enable) {
		this.unsetEnabled = enable;
		return;
	}

	void setImageUserUnLock(String imageUserUnLock) {
		this.imageUserUL = imageUserUnLock;
	}


	void setImageNotUserSetUnLock(String imageNotUserSetUnLock) {
		this.imageNUserUL = imageNotUserSetUnLock;
	}


	void setImageNotUserSetLock(String imageNotUserSetLock) {
		this.imageNUserL = imageNotUserSetLock;
	}


	void setImageUserSetLock(String imageUserSetLock) {
		this.imageUserL = imageUserSetLock;
	}


	void setImageMissing(String imageMissing) {
		this.imageMissing = imageMissing;
	}


	void setImageUnset(String image) {
		this.imageUnset = image;
	}

	/**
	 * This method add images for various states, except match images, in unionTable.
	 * 
	 * @return combined set of image of all states.
	 */
	Map<String, String> addStandardImages(){

		Map<String, String> unionTable = new HashMap<String,String>();
		unionTable.put(IMAGE_MISSING, imageMissing);
		unionTable.put(IMAGE_UNSET, imageUnset);
		unionTable.put(IMAGE_NOT_USERSET_LOCK, imageNUserL);
		unionTable.put(IMAGE_NOT_USERSET_UNLOCK, imageNUserUL);
		unionTable.put(IMAGE_USERSET_LOCK, imageUserL);
		unionTable.put(IMAGE_USERSET_UNLOCK, imageUserUL);
		return unionTable;
	}	
}
