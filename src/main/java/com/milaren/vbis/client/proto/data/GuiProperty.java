/*
 * Describes one element of an action's dialog, such as the title, buttons or result messages,
 * through its Type, id, text, image path and enabled flag. The Type enum maps the XML type names
 * to keys and supplies a default text and image for each. Icons are resolved from the image path
 * only when asked for, through getIcon, which checks the Swing names first, then the bundled
 * progress image, then an ImageCache.
 */
package com.milaren.vbis.client.proto.data;

import com.milaren.core.system.io.ImageCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class GuiProperty {
	
	private static final String DEFAULT_PROGRESS_ICON = "progress_indicator_32.gif";
	
	private Type type;
	private String id;
	private String text;
	private String image;
	private boolean enabled;
	
	/**
	 * Swing look-and-feel icon keys, fetched through UIManager instead of being loaded as files.
	 */
	private static Set<String> javaIcons = new HashSet<String>();
	/**
	 * Images loaded as class-path resources rather than through ImageCache.
	 */
	private static Set<String> projectIcons = new HashSet<String>();
	
	static {
		
		javaIcons.add("OptionPane.errorIcon");
		javaIcons.add("OptionPane.questionIcon");
		javaIcons.add("OptionPane.informationIcon");
		javaIcons.add("OptionPane.warningIcon");
		
		projectIcons.add(DEFAULT_PROGRESS_ICON);
	}
	
	public GuiProperty(Type key, String id, String text, String image, boolean enabled) {
		type = key;
		this.id = id;
		this.text = text;
		// A null image falls back to the type's default, which may be the empty string; text and
		// enabled are kept as given.
		if (image == null) {
			this.image = key.defaultImage;
		} else {
			this.image = image;
		}
		this.enabled = enabled;
	}
	
	/**
	 * Default used by ActionData.getGuiProperty: empty id, the type's default text and image, and
	 * enabled set to true.
	 */
	public GuiProperty(Type key) {
		this.type = key;
		this.id = "";
		this.text = key.getDefaultText();
		this.image = key.getDefaultImagePath();
		this.enabled = true;
	}
	
	public Type getKey() {
		return type;
	}
	
	public String getId() {
		return id;
	}
	
	public String getText() {
		return text;
	}
	
	public Icon getIcon(ImageCache imageCache) {
		return getIcon(image, imageCache);
	}
	
	public String getImagePath() {
		return this.image;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "[type='" + type.getXmlTypeName() +
		       "', id='" + this.id +
		       "', image='" + this.image +
		       "', enabled='" + this.enabled +
		       "', text='" + this.text +
		       "']";
	}
	
	/**
	 * For example, "OptionPane.errorIcon" returns UIManager's icon and "progress_indicator_32.gif"
	 * loads through the class loader. Any other path, including "", is passed to imageCache.
	 */
	private static Icon getIcon(final String path, final ImageCache imageCache) {
		if (javaIcons.contains(path)) {
			return UIManager.getIcon(path);
		}
		if (projectIcons.contains(path)) {
			return new ImageIcon(GuiProperty.class.getClassLoader().getResource(path));
		}
		return imageCache.getImageIcon(path);
	}
	
	public enum Type {
		
		DIALOG_TITLE("dialogtitle", "Remote Configuration Service Dialog",
		             "com/milaren/customization/configurator.ico"),
		
		MESSAGES("messages", "Messages", ""),
		
		BUTTON_FIRE("buttonfire", "Execute", ""),
		BUTTON_CLOSE("buttonclose", "Close", ""),
		
		PROGRESS("progress", "In progress...", DEFAULT_PROGRESS_ICON),
		
		FAILURE("fail", "Failed executing action", "OptionPane.errorIcon"),
		SUCCESS("success", "Successfully executed action", "OptionPane.informationIcon");
		
		/**
		 * Filled after all constants exist. getByString returns null for an unknown or null name,
		 * which the reader logs as an invalid dialog tag.
		 */
		private static final Map<String, Type> stringToKey;
		
		static {
			stringToKey = new HashMap<String, Type>();
			for (Type k : Type.values()) {
				stringToKey.put(k.getXmlTypeName(), k);
			}
		}
		
		private String type;
		private String defaultText;
		private String defaultImage;
		
		Type(String type, String defaultText, String defaultImage) {
			this.type = type;
			this.defaultText = defaultText;
			this.defaultImage = defaultImage;
		}
		
		public String getDefaultText() {
			return this.defaultText;
		}
		
		public String getDefaultImagePath() {
			return this.defaultImage;
		}
		
		public Icon getDefaultImage(final ImageCache imageCache) {
			return getIcon(this.defaultImage, imageCache);
		}
		
		public String getXmlTypeName() {
			return this.type;
		}
		
		public static Type getByString(String s) {
			return stringToKey.get(s);
		}
	}
}
