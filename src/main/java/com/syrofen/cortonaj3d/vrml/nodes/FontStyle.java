package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.vrml.fields.MFString;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFString;

public final class FontStyle extends Node
{

	//---------------- FIELDS ----------------

	/** FIELD "family" (field) */
	public final MFString family = new MFString(0, "SERIF");

	/** FIELD "horizontal" (field) */
	public final SFBool horizontal = new SFBool(0, true);

	/** FIELD "justify" (field) */
	public final MFString justify = new MFString(0, "BEGIN");

	/** FIELD "language" (field) */
	public final SFString language = new SFString(0);

	/** FIELD "leftToRight" (field) */
	public final SFBool leftToRight = new SFBool(0, true);

	/** FIELD "size" (field) */
	public final SFFloat size = new SFFloat(0, 1.0f);

	/** FIELD "spacing" (field) */
	public final SFFloat spacing = new SFFloat(0, 1.0f);

	/** FIELD "style" (field) */
	public final SFString style = new SFString(0, "PLAIN");

	/** FIELD "topToBottom" (field) */
	public final SFBool topToBottom = new SFBool(0, true);

	//---------------- ATTRIBUTES ----------------

	private static NodeTypeInfo _ti;

	//---------------- JAVACLASS METHODS ----------------

	public void initFixedTypeInfo()
	{
		_ti = new NodeTypeInfo(this);
	}

	public NodeTypeInfo getTypeInfo()
	{
		return _ti;
	}

	/**
	 * Standart constructor. Creates <code>FontStyle</code> node.
	 *
	 * @param context backreference to the context
	 */
	public FontStyle(Context context)
	{
		super(context);
	}

	/**
	 * Called by event engine, when fired whatever value to any of
	 * field fields.
	 *
	 * Requests a redraw.
	 */
	public void whenFieldChanged(Field field)
	{
		// Every field change, whatever the field, asks for a redraw before the superclass
		// handling.
		setNeedRedraw();
		super.whenFieldChanged(field);
	}

	//---------------- AUXILIARY SECTION ----------------

	public Field field(String name) {
		Field f = null;
		String X = null;
		switch(name.length()) {
			default:
				break;
			case  4:
				X = "size";
				f = size;
				break;
			case  5:
				X = "style";
				f = style;
				break;
			case  6:
				X = "family";
				f = family;
				break;
			case  7: {
				// Fields of equal length are told apart by their first character.
				int c = name.charAt(0);
				if (c == 'j') {
					X = "justify";
					f = justify;
				} else if (c == 's') {
					X = "spacing";
					f = spacing;
				}
			}	break;
			case  8:
				X = "language";
				f = language;
				break;
			case 10:
				X = "horizontal";
				f = horizontal;
				break;
			case 11: {
				// leftToRight and topToBottom have the same length and differ in their first
				// character.
				int c = name.charAt(0);
				if (c == 'l') {
					X = "leftToRight";
					f = leftToRight;
				} else if (c == 't') {
					X = "topToBottom";
					f = topToBottom;
				}
			}	break;
		}
		// A name whose length and first character match but whose text differs returns null.
		if (X != null && X != name && !X.equals(name))
		  f = null;
		return f;
	};
}
