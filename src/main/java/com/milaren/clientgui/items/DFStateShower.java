package com.milaren.clientgui.items;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.GUIProperty;
import com.milaren.clientgui.reader.StateShowerData;
import com.milaren.core.api.StateControl;
import com.milaren.core.state.ValueStatus;
import com.milaren.util.debug.DebugController;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.GuiExecutor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for drawing status images of a statecontrol. It is the only class knowing of all status images,
 * so implementing items don't mix with image logic.
 * 
 * <p>
 * A user set value can be unset through the button, unless the item is locked.
 */
public class DFStateShower extends DFPanelGUIItem {

	private static final Logger logger = LoggerFactory.getLogger(DFStateShower.class);

	/** A user is setting this state control. The only legal setting state to allow unsetting. */
	public static final int STATE_SETTING_USER = 0;

	/** The system is setting this state control. */
	public static final int STATE_SETTING_SYSTEM = 1;

	/** The object missing will be shown if unable to fetch a proper stateControl (or if stateControl is null) */
	public static final int STATE_SETTING_MISSING = 2;

	// Member variable images for all different states the item can be in.
	private final String path_userset_unlocked;
	private final String path_notUserset_unlocked;
	private final String path_notUserset_locked;
	private final String path_userset_locked;
	private final String path_unset;
	private final String path_missing;
	private final boolean unsetEnabled;

	/**
	 * Runs on the Swing event thread when the button is clicked; canUnset is checked again because
	 * the state may have changed since the button was enabled.
	 */
	private final ActionListener unsetListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			if (canUnset()) {
				unset();
			}
			else {
				logger.error(DebugController.DEV, "Tried to perform unset action, but control could not be unset. "
						+ "Action should not have been fired.");
			}
		}

		private void unset() {
			logger.info("Unsetting variable '" + stateControl.getID() + "'");
			// Event 21 with codes 1,1 before and 1,2 after the unset frame the change, so
			// listeners see the value both before and after it.
			UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_START, DFStateShower.this, stateControl);
			GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);

			stateControl.unsetValue();

			ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_STOP, DFStateShower.this, stateControl);
			GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);
		}

	};

	// icons cached per url, shared instead of loading one image per use.
	private final Map<URL, ImageIcon> icons = new HashMap<URL, ImageIcon>();

	private JButton stateButton = new JButton();

	// all fields upon which the icon state is decided.
	private int itemState = STATE_SETTING_SYSTEM;
	private boolean locked = false;
	private StateControl stateControl;

	public DFStateShower(StateShowerData data) {
		// The image paths must be set before initGui, which reads them through getImageName.
		path_missing = initPath(data, "missing_image");

		path_unset = initPath(data, "unset_image");

		path_notUserset_unlocked = initPath(data, "notuserset_unlock_image");

		path_notUserset_locked = initPath(data, "notuserset_lock_image");

		path_userset_unlocked = initPath(data, "userset_unlock_image");

		path_userset_locked = initPath(data, "userset_lock_image");

		unsetEnabled = data.isUnsetEnabled();
		initGui();
	}

	private String initPath(StateShowerData data, String imageType) {
		String path = data.getImagePath(imageType);
		if (path != null) {
			return path;
		}

		// A missing style image falls back to the default property "stateshower_" plus the image
		// type, for example "stateshower_unset_image".
		String defaultProperty = GUIProperty.getDefaultProperty("stateshower_" + imageType);
		logger.warn("The image='{}' is not defined for the stateshowerstyle. Please correct this in the model file. "
				+ "Default image will be loaded : {}", imageType, defaultProperty);
		return defaultProperty;

	}

	private void initGui() {

		setLayout(new DFXYLayout());

		// The initial state is system and unlocked, so the panel size comes from the not-user-set
		// unlocked image; all state images are assumed to share that size.
		BufferedImage img = GUIController.getInstance().getImage(getImageName());
		Dimension d = new Dimension(img.getWidth(), img.getHeight());
		setSize((int) d.getWidth(), (int) d.getHeight());

		setupButton(d);
		updateButton();
		add(stateButton);
		setOpaque(false);
	}

	private void setupButton(Dimension size) {
		ImageIcon unset = getImageIcon(path_unset);

		stateButton.setRolloverIcon(unset);
		stateButton.setPressedIcon(unset);

		stateButton.setPreferredSize(size);
		stateButton.setBorderPainted(false);
		stateButton.setFocusPainted(false);
		stateButton.setContentAreaFilled(false);
		stateButton.setOpaque(false);
		// Colour 0 with alpha gives a fully transparent background.
		stateButton.setBackground(new Color(0, true));

		stateButton.setMargin(new Insets(0, 0, 0, 0));
		stateButton.setFocusable(false);
		stateButton.addActionListener(unsetListener);

	}

	private void updateButton() {
		ImageIcon stateImg = getImageIcon(getImageName());
		stateButton.setIcon(stateImg);
		// The disabled icon is the same image, so a disabled button still shows the state rather
		// than a greyed icon.
		stateButton.setDisabledIcon(stateImg);

		// The button is clickable only when the style allows unsetting and the value was set by a
		// user while unlocked.
		stateButton.setEnabled(unsetEnabled && canUnset());
		if (stateButton.isEnabled()) {
			stateButton.setToolTipText("Unset variable");
		} else {
			stateButton.setToolTipText(null);
		}
	}

	private ImageIcon getImageIcon(String path) {
		URL url = GUIController.getInstance().getResourceUrl(path);
		// A missing resource gives a null icon; the button then shows no image, and nothing is
		// cached for it.
		if (url == null) {
			logger.error("Could not find image for stateshower: " + path);
			return null;
		}
		ImageIcon icon = icons.get(url);
		if (icon == null) {
			icon = new ImageIcon(url);
			icons.put(url, icon);
		}
		return icon;
	}

	private static final int translateValueStatusToItemState(ValueStatus vs) {
		switch (vs) {
		case CONSEQUENCE:
		case DEFAULT:
		case INIT:
		case GROUP:
		case SELECTED:
		case SYSTEM:
			return STATE_SETTING_SYSTEM;
		case USER:
			return STATE_SETTING_USER;
		// Any status not listed maps to missing, shown with the missing image and never
		// unsettable.
		default:
			return STATE_SETTING_MISSING;
		}
	}

	/**
	 * Sets the state control to show and the lock state.
	 * 
	 * @param stateControl the control to show, may be null.
	 * @param lock whether the item is locked.
	 */
	public void setState(StateControl stateControl, boolean lock) {
		// The fields are written on the calling thread, while the button is refreshed later
		// through the gui executor.
		if (stateControl == null) {
			itemState = STATE_SETTING_MISSING;
		} else {
			itemState = DFStateShower.translateValueStatusToItemState(stateControl.getValueStatus());
		}
		locked = lock;
		this.stateControl = stateControl;
		update();
	}

	@Override
	public void update() {
		Runnable doit = new Runnable() {
			@Override
			public void run() {
				updateButton();
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}

	private boolean canUnset() {
		return itemState == STATE_SETTING_USER && !locked && stateControl != null;
	}

	/**
	 * get the matching image for the current item state.
	 * 
	 * @return the image path to be used for the gui creation.
	 */
	private String getImageName() {
		switch (itemState) {
		case STATE_SETTING_USER:
			return locked ? path_userset_locked : path_userset_unlocked;
		case STATE_SETTING_SYSTEM:
			return locked ? path_notUserset_locked : path_notUserset_unlocked;
		default:
			return path_missing;
		}
	}

	@Override
	public void reset() {
		// Do not react on reset.
	}

	@Override
	public void showIllegal(boolean illegal) {
		// do nothing.
	}

}
