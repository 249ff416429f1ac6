/*
 * Shows and edits the X, Y and Z world position of a movable through child PositionFields.
 * updateFromCore first decides, for the given panel component, whether the position comes from the
 * world's current mover, a static measurement or nothing. It then fills each field from that
 * position, or disables and clears the group. sendValues does the reverse on a background worker:
 * it reads the fields into the mover's current position and places the mover. The behaviour and
 * measurement chosen by updateFromCore are kept in fields and read again by sendValues, so a
 * measurement is only available after updateFromCore has found it.
 */
package com.milaren.clientgui.items.input;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.items.GUIItem;
import com.milaren.clientgui.reader.ItemGroupData;
import com.milaren.core.Movable;
import com.milaren.core.TOAMatcher;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.constants.ControlType;
import com.milaren.core.state.measurement.StaticMeasurement;
import com.milaren.core.state.measurement.StaticMeasurementControl;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.Vector3f;
import com.milaren.util.gui.GuiExecutor;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Groups the {@link PositionField}s that show and set the position of a {@link Movable}.<br>
 * The mover can be determined in several ways - see the {@link #behaviour} constants.
 */
public class MoverGroup extends ItemGroup {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.MoverGroup");
	private TOAMatcher behaviours = null;
	private TOAMatcher measurementids = null;
	private static String TABLE_BEHAVIOUR = "behaviours";
	private static String TABLE_MEASUREMENT = "measurements";
	private static final int BEHAVIOUR_NONE = 0;
	private static final int BEHAVIOUR_MOVER = 1;
	private static final int BEHAVIOUR_MEASUREMENT = 2;
	private static final String[] BEHAVIOUR_NAMES = { "none", "mover", "measurement" };

	/**
	 * Scans the names from the end down to index 1, ignoring case, so "Measurement" gives 2 and
	 * "mover" gives 1. "none" and any unknown string both fall through to BEHAVIOUR_NONE, so the
	 * result is always 0, 1 or 2.
	 */
	public static final int behaviour(String str) {
		for (int i = BEHAVIOUR_NAMES.length - 1; i > 0; i--) {
			if (BEHAVIOUR_NAMES[i].equalsIgnoreCase(str)) {
				return i;
			}
		}
		return BEHAVIOUR_NONE;
	}

	private final static int DEFAULT_BEHAVIOUR = BEHAVIOUR_MOVER;
	private int behaviour = DEFAULT_BEHAVIOUR;
	/** Used to store the static measurement if {@link #behaviour} == {@link #BEHAVIOUR_MEASUREMENT} */
	private StaticMeasurement staticMeasurement = null;
	/**
	 * English locale with no grouping and at most three fraction digits, so 1234.5678f is shown as
	 * "1234.568". Parsing also expects '.' as the decimal separator.
	 */
	private static final NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);

	static {
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(3);
		nf.setMinimumFractionDigits(0);
	}


	public MoverGroup(final ItemGroupData groupdata) {
		super(groupdata);
		initExtraData();
	}


	/**
	 * Both tables are optional. If a table is absent its matcher stays null, and findBehaviour
	 * falls back to DEFAULT_BEHAVIOUR.
	 */
	private void initExtraData() {
		final Dataset extraData = getExtraData();
		if (extraData.existTable(TABLE_BEHAVIOUR)) {
			this.behaviours = new TOAMatcher(extraData.getTableAsMap(TABLE_BEHAVIOUR));
		}
		if (extraData.existTable(TABLE_MEASUREMENT)) {
			this.measurementids = new TOAMatcher(extraData.getTableAsMap(TABLE_MEASUREMENT));
		}
	}


	@Override
	public void addChild(final GUIItem item) {
		// Rejecting other item types keeps the unchecked PositionField casts in the child loops
		// below valid.
		if (!(item instanceof PositionField)) {
			logger.error("all 'mover' items MUST be 'PositionFields'. Found {}", item.getClass());
			return;
		}
		final PositionField field = (PositionField)item;
		field.setMoverGroup(this);
		super.addChild(item);
	}


	@Override
	public void update() {
	}


	/**
	 * @return the movable that can move around according to this components behaviour
	 */
	private Movable getMover(final BaseComponent panelComponent) {
		Movable mover = null;

		// Only the measurement case depends on the component and on the state set earlier by
		// updateBehaviours.
		switch (this.behaviour) {
		case BEHAVIOUR_NONE:
			return null;
		case BEHAVIOUR_MOVER:
			mover = GUIController.getInstance().getManager().getWorld().getCurrentMover();
			break;
		case BEHAVIOUR_MEASUREMENT:
			// A measurement is looked up on the component, so without a component there is nothing
			// to move.
			if (panelComponent == null) {
				logger.error("DEVERROR - No component, but 'measurement' mover not yet defined on world");
				return null;
			}
			if (this.staticMeasurement == null) {
				logger.error("DEVERROR - 'Measurement' behaviour, but no measurement found");
				return null;
			}
			if (this.staticMeasurement.isReady() == false) {
				logger.debug(DebugController.INFOOLD, "Found a valid measurement ({}), which is not yet ready. Disabling fields",
						this.staticMeasurement);
				return null;
			}
			mover = this.staticMeasurement;
			break;
		default:
			logger.error("unrecognized behaviour {}", this.behaviour);
			mover = GUIController.getInstance().getManager().getWorld().getCurrentMover();
			break;
		}


		if (mover == null) {
			return null;
		}
		// A mover that cannot move is treated like a missing one, so callers disable and clear the
		// group.
		if (mover.canMove() == false) {
			logger.trace(DebugController.TEST, "found a disabled mover '{}'. Disable group.", mover);
			return null;
		}
		return mover;
	}


	/**
	 * called from text fields.
	 * Identify the mover and command it.<br>
	 *
	 */
	void sendValues(final BaseComponent component) {
		// The work runs on a SwingWorker background thread. A start user action and a stop user
		// action are fired around doSendValues so listeners can bracket the change.
		SimpleSwingWorker doit = new SimpleSwingWorker() {

			@Override
			protected Void doInBackground() {
				UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_START, MoverGroup.this, MoverGroup.this);
				GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);
				doSendValues(component);
				UserAction uastop = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_STOP, MoverGroup.this, MoverGroup.this);
				GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, uastop);
				return null;
			}
		};
		doit.execute();
	}

	private void doSendValues(BaseComponent panelComponent) {
		final Movable mover = getMover(panelComponent);
		if (mover == null) {
			setNoMover();
			logger.error("DEVERROR - no mover, but fields not disabled");
			return;
		}

		// Reached only when a usable mover exists. Enabling here undoes an earlier setNoMover.
		setEnabledOnGroup(true);

		// Starting from the current position lets fields that are absent keep their coordinate.
		// For example, with only an X field holding "5", the mover is placed at (5, y, z).
		final float[] pos = mover.getWorldPosition();
		Iterator<GUIItem> iterator = super.getChildren();
		while (iterator.hasNext()) {
			PositionField cm = (PositionField)iterator.next();

			final String value = cm.getText();
			// value can be null or an empty string
			if (value == null || value.equals("")) {
				// An empty field stops the whole send, so the mover is not placed even if the
				// other fields hold values.
				return;
			}


			float floatVal = 0f;
			try {
				// NumberFormat.parse reads from the start of the text and may stop early, so
				// "12.5abc" yields 12.5. A ParseException is thrown only when no number begins the
				// text.
				floatVal = MoverGroup.nf.parse(value).floatValue();
			} catch (final ParseException ex) {
				logger.error("written number invalid : " + value, ex);
				// An invalid number also stops the send before place is called.
				return;
			}

			final int moverType = cm.getType();
			if (moverType == PositionField.TYPE_XMOVER) {
				pos[0] = floatVal;
			}else if (moverType == PositionField.TYPE_YMOVER) {
				pos[1] = floatVal;
			}else if (moverType == PositionField.TYPE_ZMOVER) {
				pos[2] = floatVal;
			}
		}
		// All edited coordinates are applied together in one place call.
		mover.place(new Vector3f(pos));
	}

	public void updateFromCore(BaseComponent panelComponent) {
		// The behaviour must be resolved first, because doUpdate reads it through getMover.
		updateBehaviours(panelComponent);
		doUpdate(panelComponent);
	}


	private void doUpdate(BaseComponent panelComponent) {
		if (panelComponent == null) {
			logger.error("DEVERROR - no current component set while updating ");
			return;
		}

		final Movable mover = getMover(panelComponent);
		if (mover == null) {
			setNoMover();
			logger.trace(DebugController.TEST, "no current mover for component {}", panelComponent);
			return;
		}


		// Indices 0, 1 and 2 hold X, Y and Z. Fields of any other type are left unchanged.
		final float[] f = mover.getWorldPosition();

		setEnabledOnGroup(true);
		Iterator<GUIItem> iterator = getChildren();
		while (iterator.hasNext()) {
			PositionField m = (PositionField)iterator.next();

			final int type = m.getType();
			if (type == PositionField.TYPE_XMOVER) {
				m.displayText(MoverGroup.nf.format(f[0]));
			}else if (type == PositionField.TYPE_YMOVER) {
				m.displayText(MoverGroup.nf.format(f[1]));
			}else if (type == PositionField.TYPE_ZMOVER) {
				m.displayText(MoverGroup.nf.format(f[2]));
			}
		}
	}


	private void setNoMover() {
		setEnabledOnGroup(false);
		clearValues();
	}

	private void clearValues() {
		// Clearing the texts is handed to GuiExecutor rather than done directly on the calling
		// thread.
		Runnable doit = new Runnable() {

			@Override
			public void run() {
				Iterator<GUIItem> iterator = getChildren();
				while (iterator.hasNext()) {
					PositionField m = (PositionField)iterator.next();
					m.clearDisplayText();
				}
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}


	/**
	 * Updates the behaviour (and measurement) associated with the given panel component.
	 *
	 */
	private void updateBehaviours(BaseComponent panelComponent) {
		this.behaviour = findBehaviour(panelComponent);
		// Any behaviour other than measurement drops a measurement left over from an earlier
		// component.
		if (this.behaviour != BEHAVIOUR_MEASUREMENT) {
			this.staticMeasurement = null;
			return;
		}

		this.staticMeasurement = findStaticMeasurement(panelComponent);
		if (this.staticMeasurement == null) {
			logger.error("encountered a 'measurement' behaviour, but the associated measurement was not found : "
					+ panelComponent);
			// Falling back to BEHAVIOUR_NONE makes getMover return null, so the group is disabled
			// instead of using a missing measurement.
			this.behaviour = BEHAVIOUR_NONE;
			this.staticMeasurement = null;
		}
	}


	/**
	 * Based on input from a TOA, read the value associated with the component given.
	 *
	 * @param panelComponent
	 *            The 'main component' given from the dataparagraph
	 */
	private int findBehaviour(BaseComponent panelComponent) {
		if (this.behaviours == null) {
			return DEFAULT_BEHAVIOUR;
		}
		// The component is matched against the behaviours table. If there is no match, a warning
		// is logged and the default mover behaviour is used.
		String behstr = this.behaviours.tryMatch(panelComponent);
		if (behstr == null) {
			logger.warn("component not matched : {}", panelComponent);
			return DEFAULT_BEHAVIOUR;
		}

		int beh = MoverGroup.behaviour(behstr);
		if (beh < 0) {
			return DEFAULT_BEHAVIOUR;
		}
		// Downgrading to NONE here guarantees that findStaticMeasurement is only reached when
		// measurementids is not null.
		if (beh == BEHAVIOUR_MEASUREMENT && this.measurementids == null) {
			logger.error("encountered a 'measurement' behaviour, but the 'measurements' table was not set");
			return BEHAVIOUR_NONE;
		}
		return beh;
	}


	/**
	 * Should only be called if the behaviour is measurement.
	 */
	private StaticMeasurement findStaticMeasurement(final BaseComponent panelComponent) {
		String measid = this.measurementids.tryMatch(panelComponent);
		if (measid == null) {
			logger.error("No measurement id assigned to '{}' ", panelComponent);
			return null;
		}
		// The id from the measurements table names a control in the component's state vector. Its
		// type is checked before the cast to StaticMeasurementControl.
		StateControl control = panelComponent.getStateVector().getControl(measid);
		if (control == null || control.getControlType() != ControlType.MEASUREMENT) {
			logger.error("Wrong name of measurement : {}.{}", panelComponent, measid);
			return null;
		}
		return ((StaticMeasurementControl)control).getMeasurement();
	}
}
