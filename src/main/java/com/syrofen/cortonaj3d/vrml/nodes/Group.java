package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.GroupingNode;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

public final class Group extends GroupingNode
{

	//---------------- FIELDS ----------------

	/** FIELD "bboxCenter" (field) */
	public final SFVec3f bboxCenter = new SFVec3f(0, 0, 0, 0);

	/** FIELD "bboxSize" (field) */
	public final SFVec3f bboxSize = new SFVec3f(0, -1, -1, -1);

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
	 * Standart constructor. Creates <code>Group</code> node.
	 *
	 * @param context backreference to the context
	 */
	public Group(Context context)
	{
		super(context);
	}

	/**
	 * Called by parent grouping node when running update traversal.
	 * Wraps the children in an empty (null) transform.
	 */
	protected void whenSceneGraphChanged(GraphValidatorState state)
	{
		// The children are wrapped in a null transform; the push and pop must stay paired around
		// the superclass traversal.
		state.robLayer.pushTransform(null);
		super.whenSceneGraphChanged(state);
		state.robLayer.popTransform();
	}

	//---------------- AUXILIARY SECTION ----------------

	public Field field(String name) {
		Field f = null;
		String X = null;
		switch(name.length()) {
			default:
				break;
			case  8: {
				// children, addChildren and removeChildren are inherited from GroupingNode and
				// share this lookup.
				int c = name.charAt(0);
				if (c == 'b') {
					X = "bboxSize";
					f = bboxSize;
				} else if (c == 'c') {
					X = "children";
					f = children;
				}
			}	break;
			case 10:
				X = "bboxCenter";
				f = bboxCenter;
				break;
			case 11:
				X = "addChildren";
				f = addChildren;
				break;
			case 14:
				X = "removeChildren";
				f = removeChildren;
				break;
		}
		// Names that match only in length are rejected here.
		if (X != null && X != name && !X.equals(name))
		  f = null;
		return f;
	};
}
