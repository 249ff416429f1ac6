/*
 * The Builder reads each tag parameter, with defaults, into its own fields, and the constructor
 * copies them into final fields. The outline styles and the resource map are held only as
 * reference strings until resolveStyle turns them into objects: outline styles come from the given
 * StyleData and the map comes from the controller's GUI data. Their getters return null until
 * resolveStyle has run and the reference was found with the right type. resolveDoubleClickAction
 * chooses an action id per call, first from the extra-data table keyed by actor type and then from
 * the tag's default reference.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.conf.awt.Decoder;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.proto.ProtoId;
import com.milaren.reader.Tag;
import com.milaren.util.StringUtils;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extension of GUIItemData. Contains parsed information about a tag of type 'imagelayout'.
 *
 */
public class ImageLayoutData extends GUIItemData {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.ImageLayoutData");
	private static final String TOA_DOUBLECLICK_ACTION = "toadoubleclickactionref";

	private final int yDirection;
	private final int offSetX;
	private final int offSetY;
	private final float pixelFactor;
	private final boolean isOutlineVisible;
	private final Fitting fitting;
	private final Collection<UserTransformation> userTransformations;
	private final Color bgColor;
	private final String exporterId;
	private final String outlineRef;
	private final String outlineSelectedRef;
	private final String imageMapRef;
	private final String doubleClickActionRef;
	/**
	 * These three stay null until resolveStyle finds a matching object of the expected type; a
	 * failed lookup leaves the old value.
	 */
	private ResourceMapData imageMap;
	private StyleOutlineData outlineStyle;
	private StyleOutlineData outlineSelectedStyle;

	public ImageLayoutData(Builder b) {
		super(b.protoId);
		yDirection = b.yDirection;
		offSetX = b.offSetX;
		offSetY = b.offSetY;
		pixelFactor = b.pixelFactor;
		isOutlineVisible = b.showOutline;
		fitting = b.fitting;
		// The builder's collection is stored as it is, not copied.
		userTransformations = b.userTransformations;
		bgColor = b.bgColor;
		exporterId = b.exporterId;
		outlineRef = b.outlineRef;
		outlineSelectedRef = b.outlineSelectedRef;
		imageMapRef = b.imageMapRef;
		doubleClickActionRef = b.doubleClickActionRef;
	}

	public int getOffSetX() {
		return offSetX;
	}

	public int getOffSetY() {
		return offSetY;
	}

	public float getPixelFactor() {
		return pixelFactor;
	}

	public int getyDirection() {
		return yDirection;
	}

	@Override
	public String getExporterID() {
		return exporterId;
	}

	public Color getBGColor() {
		return bgColor;
	}

	public boolean isOutlineVisible() {
		return isOutlineVisible;
	}

	public StyleOutlineData getOutlineStyle() {
		return outlineStyle;
	}

	public StyleOutlineData getOutlineSelectedStyle() {
		return outlineSelectedStyle;
	}

	/**
	 * @return What fitting type to use. AUTO is the default value. NONE is never applied if no user transformations have been specified.
	 */
	public Fitting getFitting() {
		return fitting;
	}

	public Collection<UserTransformation> getUserTransformations() {
		return userTransformations;
	}

	public ResourceMapData getResourceMap() {
		return imageMap;
	}

	// Looks up the action for the component's type of actor, falling back to the default double click action.
	public GUIAction resolveDoubleClickAction(BaseComponent component) {
		GUIAction action = null;
		String actionId = null;

		if(component !=null) {
			// The table maps actor-type keys to action ids, and the first key the component
			// matches in iteration order is used.
			Map<String, String> t = getExtraData().getTableAsMap(TOA_DOUBLECLICK_ACTION);
			String toa = null;
			for(String toaKey : t.keySet()) {
				if(component.isTypeOfActor(toaKey)) {
					toa = toaKey;
					break;
				}
			}
			// When no key matches, toa is still null and the lookup is made with a null key; a
			// null result falls through to the default reference below.
			actionId = t.get(toa);
		}
		// This also covers a null component, which skips the table entirely.
		if(actionId == null) {
			actionId = doubleClickActionRef;
		}
		// An unknown or null id gives no ActionData, so the method returns null.
		ActionData data = GUIController.getInstance().getGUIData().getActions().get(actionId);
		if(data != null) {
			action = GUIController.getInstance().getGUIActionManager().getAction(data);
		}
		return action;

	}

	@Override
	public boolean resolveStyle(StyleData styleData) {
		// The superclass result is ignored: this method returns true even when a reference below
		// fails, and it only logs the error.
		super.resolveStyle(styleData);
		if(outlineRef != null) {
			StyleProto style = styleData.getStyle(outlineRef);
			if(style == null) {
				logger.error("specified style not found : {}", outlineRef);
			} else if(!(style instanceof StyleOutlineData)) {
				logger.error("styledata is not an outlinestyle : {}", style);
			} else {
				outlineStyle = (StyleOutlineData) style;
			}
		}
		if(outlineSelectedRef != null) {
			StyleProto style = styleData.getStyle(outlineSelectedRef);
			if(style == null) {
				logger.error("specified style not found : {}", outlineSelectedRef);
			} else if(!(style instanceof StyleOutlineData)) {
				logger.error("styledata is not an outlinestyle : {}", style);
			} else {
				outlineSelectedStyle = (StyleOutlineData) style;
			}
		}
		if(imageMapRef != null){
			// Unlike the outline styles, the resource map is looked up in the controller's global
			// GUI data, not in styleData.
			GUIProto proto = GUIController.getInstance().getGUIData().getResourceMap( imageMapRef);
			if(proto == null) {
				logger.error("specified resourcemap not found : {}", imageMapRef);
			} else if(!(proto instanceof ResourceMapData)) {
				logger.error("reference is not a resourcemap : {}", proto);
			} else {
				imageMap = (ResourceMapData) proto;
			}
		}
		return true;
	}

	public static class Builder implements com.milaren.util.Builder<ImageLayoutData> {
		private final ProtoId protoId;
		/**
		 * The constructor overwrites these defaults from the tag.
		 */
		private int yDirection = -1;
		private int offSetX = 0;
		private int offSetY = 0;
		private float pixelFactor = 1.0f;
		private boolean showOutline;
		private Fitting fitting;
		private Collection<UserTransformation> userTransformations;
		private Color bgColor;
		private String exporterId;
		private String outlineRef;
		private String outlineSelectedRef;
		private String imageMapRef;
		private final String doubleClickActionRef;

		public Builder(Tag tag, boolean guiunit) {
			protoId = new ProtoId.Builder(tag).build();
			// A value that cannot be parsed gives 0, not -1: "abc" logs an error and yDirection
			// becomes 0.
			yDirection = parseInt(tag, "ydirection", "-1");
			
			// Decoder splits the offset string into its X and Y parts, so the default "(0,0)"
			// gives 0 and 0.
			String offset = tag.getParameter("offset", "(0,0)");
			offSetX = Decoder.getX(offset);
			offSetY = Decoder.getY(offset);
			
			pixelFactor = parseFloat(tag, "pixelFactor", "1.0");

			bgColor = Decoder.getColor(tag.getParameter("bgcolor", "(255,255,255)"));

			exporterId = tag.getParameter("exporter_id");

			// Outline visibility comes from the "pickable" parameter.
			showOutline = Boolean.parseBoolean(tag.getParameter("pickable", "true"));

			// The default string is "ZOOM,PAN", built from the enum names.
			String s = tag.getParameter("usertransformations", UserTransformation.ZOOM + "," + UserTransformation.PAN);
			userTransformations = UserTransformation.fromStringList(s);

			// The check is case-sensitive and runs on the raw string, so "zoom,none" clears
			// everything. "NONE" does not match here, but it parses to no valid entry, so the set
			// is empty anyway.
			if(s.contains("none"))
				userTransformations.clear();

			// With no transformations, any fitting parameter is ignored. Example:
			// usertransformations="none", fitting="none" gives AUTO.
			if(userTransformations.isEmpty())
				fitting = Fitting.AUTO;
			else
				fitting = Fitting.fromString(tag.getParameter("fitting", Fitting.AUTO.toString()));

			outlineRef = tag.getParameter("outline_reference");
			outlineSelectedRef = tag.getParameter("selectedOutline_reference");

			imageMapRef = tag.getParameter("imagemap", !guiunit);

			doubleClickActionRef = tag.getParameter("doubleclickactionref");
		}

		public Builder(Tag tag) {
			this(tag, false);
		}

		/**
		 * On a parse failure this logs and returns 0, not defVal.
		 */
		private int parseInt(Tag t, String parameter, String defVal) {
			int val = 0;
			String sVal = t.getParameter(parameter, defVal);
			try {
				val = Integer.parseInt(sVal);
			} catch (NumberFormatException nfe) {
				logger.error("Could not parse parameter " + parameter + " as an integer (" + sVal + ").");
			}
			return  val;
		}

		/**
		 * On a parse failure this logs and returns 0.0f, not defVal.
		 */
		private float parseFloat(Tag t, String parameter, String defVal) {
			float val = 0.0f;
			String sVal = t.getParameter(parameter, defVal);
			try {
				val = new Float(sVal);
			} catch (NumberFormatException nfe) {
				logger.error("Could not parse parameter " + parameter + " as a float (" + sVal + ").");
			}
			return val;
		}

		@Override
		public ImageLayoutData build() {
			return new ImageLayoutData(this);
		}

	}

	public enum Fitting {
		NONE, AUTO;

		/**
		 * Matching ignores case, so "auto" gives AUTO; unknown text is logged and also gives AUTO.
		 */
		public static Fitting fromString(String parameter) {
			for(Fitting f : values()) {
				if(f.toString().equalsIgnoreCase(parameter)) return f;
			}
			logger.error("Illegal value of fitting: " + parameter);
			return Fitting.AUTO;
		}
	}

	public enum UserTransformation {
		ZOOM, PAN;

		/**
		 * This same fixed-size list is returned for every null or blank input.
		 */
		private static final Collection<UserTransformation> DEFAULT = Arrays.asList(ZOOM, PAN);

		/**
		 * Otherwise the string is split by StringUtils.toCollection, unknown entries are dropped
		 * and repeats collapse in the set. Example: "zoom,foo,ZOOM" gives {ZOOM} and one logged
		 * error.
		 */
		public static Collection<UserTransformation> fromStringList(String parameter) {
			if(parameter != null) {
				Collection<UserTransformation> transformations = new HashSet<UserTransformation>();
				if(parameter.trim().isEmpty()) return DEFAULT;
				Collection<String> split = StringUtils.toCollection(parameter);
				for(String s : split) {
					UserTransformation t = fromString(s);
					if(t != null) transformations.add(t);
				}
				return transformations;
			}
			return DEFAULT;
		}

		/**
		 * Matching ignores case; an unknown name is logged and gives null, which fromStringList
		 * skips.
		 */
		public static UserTransformation fromString(String parameter) {
			for(UserTransformation t : values()) {
				if(t.toString().equalsIgnoreCase(parameter)) return t;
			}
			logger.error("Illegal value of user transformation: " + parameter);
			return null;
		}
	}
}
