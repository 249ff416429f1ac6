/*
 * Routes values for one named field to a Piccolo node. The constructor decides once whether the
 * name is a custom field of a CustomPNode shape or one of the FieldName values. setValue always
 * runs on the AWT event thread, turns the value into a string and sends it either to the shape's
 * setField or to the owning PiccoloNode's setField.
 */
package com.milaren.visual.piccolo2d;

import com.milaren.util.VarargHelper;
import com.milaren.util.debug.DebugController;
import com.milaren.visual.VisualField;
import com.milaren.visual.VisualNode;

import edu.umd.cs.piccolo.PNode;

import java.awt.EventQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A Piccolo2D Field class for 2D View
 */
public class PiccoloField extends VisualField {
	/** Class Logger. */
	private static final Logger	logger	= LoggerFactory.getLogger(PiccoloField.class);
	private final PiccoloNode		owner;			// the owner of this field
	private final FieldName	field;
	/**
	 * For a recognised name exactly one of field and customfield is set; both stay null when the
	 * name is unknown.
	 */
	private final String customfield;

	/** These are the names for the possible fields */
	enum FieldName {
		BOUNDSHEIGHT, BOUNDSWIDTH, TEXT, FONTSIZE, NAME, FILE, COLOR, BGCOLOR, STROKEWIDTH, SCALE, TRANSLATION, ROTATION, SWITCH; 

		/**
		 * Matching ignores case, and the two deprecated names are mapped first, so "fillColor"
		 * resolves to BGCOLOR; unknown names return null.
		 */
		static FieldName parse(String value) {
			if (value.equalsIgnoreCase("STROKECOLOR")) {
				logger.warn(DebugController.DEPRECATED, "Field strokecolor is deprecated. Please use color");
				value = "COLOR";
			}
			if (value.equalsIgnoreCase("FILLCOLOR")) {
				logger.warn(DebugController.DEPRECATED, "Field fillcolor is deprecated. Please use bgcolor");
				value = "BGCOLOR";
			}
			try {
				return valueOf(value.toUpperCase());
			} catch (IllegalArgumentException e) {
				logger.warn("Unknown FieldName {}", value);
				return null;
			}
		}
	}

/**
	 * @param	node		A VisualNode.
	 * @param	name		The name of the field.
	 */
	PiccoloField(final VisualNode node, final String name) {
		super(node, name);
		owner = (PiccoloNode)node;
		// Custom fields take priority: a shape that lists the name in hasField gets it even when
		// the name also matches a FieldName value.
		if (node.getNode() instanceof CustomPNodeFactory.CustomPNode && ((CustomPNodeFactory.CustomPNode)node.getNode()).hasField(name)) {
			customfield = name;
			field = null;
		} else {
			field = FieldName.parse(name);
			customfield = null;
		}
		if (field == null && customfield == null) {
			if (node.getNode() instanceof CustomPNodeFactory.CustomPNode) {
				logger.error("<init> - field '" + name + "' not recognized on custom nodetype '{}'", node.getNode().getClass());
			} else {
				logger.error("<init> - fieldname '" + name + "' not recognized on node : " + node.getNode().getClass());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.milaren.visual.VisualField#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(final Object value) {
		// Calls from other threads requeue the same call on the event thread and return at once,
		// so the change is applied later.
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					setValue(value);
				}
			});
			return;
		}
		if (field == null && customfield == null) {
			// Unrecognised fields were already logged in the constructor and are ignored here.
			return;
		}
		logger.trace("Setting field {}={} on {}", VarargHelper.va(field == null ? customfield : field, value, owner));
		final PNode setnode = owner.node;
		final String svalue;
		if (value instanceof String) {
			svalue = (String)value;
		} else if (value instanceof String[]) {
			// Only the first element of a string array is used.
			svalue = ((String[])value)[0];
		} else {
			svalue = value.toString();
		}
		if (customfield != null) {
			if (setnode instanceof CustomPNodeFactory.CustomPNode) {
				CustomPNodeFactory.CustomPNode cnode = (CustomPNodeFactory.CustomPNode)setnode;
				cnode.setField(customfield, svalue);
			} else {
				logger.error("setValue - unrecognized field but not a custom node");
			}
		} else {
			// Parse and lookup errors from the owner are logged here rather than passed on, so the
			// caller is not told the value was rejected.
			try {
				owner.setField(field, svalue);
			} catch(ClassCastException cce) {
				logger.error("setValue - unexpected parameter : "+svalue, cce);
			} catch(NumberFormatException nfe) {
				logger.error("setValue - unexpected numeric parameter : "+svalue, nfe);
			} catch(NullPointerException npe) {
				logger.error("setValue - event not found '" + getName() + "'", npe);
			} catch(Exception e) {
				logger.error("setValue - unknown problem ", e);
			}	
		}
	}
}
