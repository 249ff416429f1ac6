/*
 * Builds GUI prototype data objects from a parsed tag tree. parseDataset handles the top-level
 * "gui" and "guigroups" tags, and parseTag routes each nested tag by name, either to a private
 * parse method or to one of four helper readers (panels, style, actions, locking); any other name
 * falls through to the superclass. Each parse method creates a data object, sets a field only when
 * its parameter is present, and walks the subtags, in places recursively, as with menus inside
 * menus. The helper readers are created once in the constructor and reused for every tag this
 * instance reads.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.api.Dataset;
import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.Table;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.core.proto.reader.ProtoReaderGeneral;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reader responsible for parsing GUI's and associated resources.
 * 
 */
public class ProtoReaderGUI extends ProtoReader {

	/**
	 * Gets the logger by a literal name instead of the class. Unrecognized tags are logged as
	 * warnings, and missing required parameters or unknown subtags as errors; parsing goes on
	 * after each.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger("com.milaren.clientgui.reader.ProtoReaderGUI");

	/**
	 * These helper readers are final, built once per ProtoReaderGUI and shared by every tag it
	 * parses, so any state a helper keeps carries over from one tag to the next.
	 */
	private final ProtoReaderPanels panelReader;
	private final ProtoReaderGUIStyle guiStyleReader;
	private final ProtoReaderActions actionReader;
	private final ProtoReaderLocking lockingReader;

	public ProtoReaderGUI() {
		panelReader = new ProtoReaderPanels();
		guiStyleReader = new ProtoReaderGUIStyle();
		actionReader = new ProtoReaderActions();
		// The flag passed here is fixed for every locking tag this reader handles.
		lockingReader = new ProtoReaderLocking(true);
	}

	/**
	 * Chooses what to build from the top-level tag name: "gui" becomes a GUIData, and "guigroups"
	 * goes to the static dataset parser with this reader passed in. Any other name is logged and
	 * handed to the superclass, so a bad root still returns whatever the superclass makes of it.
	 */
	@Override
	public ProtoDataset parseDataset(final Tag tag) {

		if (tag.nameIs("gui")) {
			return parseGUI(tag);
		}

		if (tag.nameIs("guigroups")) {
			return parseDataset(this, tag);
		}

		logger.warn("Tag not recognized as toplevel-gui tag: {}", tag.getName());
		return super.parseDataset(tag);
	}

	/**
	 * The GUIData keeps a reference to this reader. parseProto with the "gui" key runs first and
	 * the static dataset parse second, both on the same tag.
	 */
	private GUIData parseGUI(final Tag tag) {
		final GUIData data = new GUIData(this);
		parseProto(data, tag, "gui");
		ProtoReader.parseDataset(data, tag);
		return data;
	}

	/**
	 * Routes a nested tag by checking its name against each branch in turn and returning the first
	 * match. "guigroups" is handled here as well as in parseDataset, so a nested group gives the
	 * same result as a top-level one.
	 */
	@Override
	public Proto parseTag(final Tag t) {

		if (t.nameIs("guigroups")) {
			return parseDataset(this, t);
		}

		if (t.nameIs("guiunit")) {
			return parseGUIUnit(t);
		}

		if (t.nameIs("guicontrol")) {
			return parseGUIControl(t);
		}

		if (t.nameIs("locking")) {
			return lockingReader.parseLockHolder(t);
		}

		if (t.nameIs("guiitemshow")) {
			return parseGUIItemShow(t);
		}

		if (t.nameIs("style")) {
			return guiStyleReader.parseStyle(t);
		}

		if (t.nameIs("actiondefinitions")) {
			return actionReader.parseGUIActions(t);
		}

		if (t.nameIs("frame")) {
			return parseFrame(t);
		}

		if (t.nameIs("dialogs")) {
			return parseDialogs(t);
		}

		if (t.nameIs("dialog")) {
			return parseDialog(t);
		}

		if (t.nameIs("resourcemaps")) {
			return parseResourceMaps(t);
		}

		// These four names only skip the warning. Like every other unmatched name, they still
		// reach super.parseTag on the next step.
		if (t.nameIs("list") || t.nameIs("table") || t.nameIs("data")
				|| t.nameIs("constant")) {
			// do nothing, this tag will be parsed below
		} else {
			logger.warn("did not recognize Tag : {}", t.getName());
		}

		return super.parseTag(t);
	}

	/**
	 * Parses attribute guiresourcemaps
	 */
	private ProtoSetData<ResourceMapData> parseResourceMaps(final Tag tag) {
		// Every subtag, whatever its name, becomes one ResourceMapData, built from that subtag and
		// then filled by parseProto. Maps are added in document order.
		final ProtoSetData<ResourceMapData> data = new ProtoSetData<ResourceMapData>(
				GuiProtoType.GUI_RESOURCEMAPSET);
		parseProto(data, tag, "resourcemaps");

		final Iterator<Tag> iter = tag.createSubTagIterator();
		while (iter.hasNext()) {
			final Tag subtag = iter.next();
			final ResourceMapData map = new ResourceMapData.Builder(subtag)
					.build();
			parseProto(map, subtag);
			data.add(map);
		}
		return data;
	}

	private EventHandlerData parseEvents(final Tag tag) {
		// The handler set always gets the fixed name "myevents". Each subtag goes to parseEvent
		// with no name check, and parseEvent falls back to event class 1 for names it does not
		// know.
		final EventHandlerData aset = new EventHandlerData("myevents");
		parseProto(aset, tag, "eventhandlers");
		final Iterator<Tag> iterator = tag.createSubTagIterator();
		while (iterator.hasNext()) {
			final Tag subTag = iterator.next();

			final EventData event = parseEvent(subTag);
			aset.addEvent(event);
		}
		return aset;
	}

	/**
	 * The event class comes from the tag name: oncoreevent 1, onsystemevent 2, onguievent 3,
	 * onvbisevent 4, oncustomevent 5. A generic onevent reads its class from the "eventclass"
	 * parameter through EventData.EVENTCLASS. For example, <onguievent> gives class 3, and an
	 * unknown name is logged and gives class 1.
	 */
	private EventData parseEvent(final Tag tag) {
		// we'll try to determine the eventclass from the tag itself
		int eventclass;
		if (tag.nameIs("oncoreevent"))
			eventclass = 1;
		else if (tag.nameIs("onguievent"))
			eventclass = 3;
		else if (tag.nameIs("onsystemevent"))
			eventclass = 2;
		else if (tag.nameIs("onvbisevent"))
			eventclass = 4;
		else if (tag.nameIs("oncustomevent"))
			eventclass = 5;
		else if (tag.nameIs("onevent")) {
			// otherwise we have a general onevent tag. lets parse the
			// eventclass
			final String eclass = tag.getParameter("eventclass");
			eventclass = EventData.EVENTCLASS(eclass);
		} else {
			logger.error("event not recognized. Creating default event for: {}",
					tag.getName());
			// failsafe. just create a event as default
			eventclass = 1;
		}

		// "eventid" is required, but a missing one is only logged; the event is still returned
		// without an id. The filter type and value are optional and set only when present.
		final EventData data = new EventData(eventclass);
		parseProto(data, tag);
		String eid = tag.getParameter("eventid");
		if (eid != null)
			data.setEventID(eid);
		else {
			logger.error("no 'eventid' found. Required on : {}", data);
		}

		final String filtertype = tag.getParameter("filtertype");
		if (filtertype != null) {
			data.setFilterType(filtertype);
		}

		final String filtervalue = tag.getParameter("filtervalue");
		if (filtervalue != null) {
			data.setFilterValue(filtervalue);
		}

		// An "extradata" subtag becomes the event's dataset. Any other subtag is tried as an
		// action, and each action found is passed to setAction in document order. A subtag that is
		// neither returns null from the action parser and is logged.
		final Iterator<Tag> iter = tag.createSubTagIterator();
		while (iter.hasNext()) {
			final Tag subtag = iter.next();

			if (subtag.nameIs("extradata")) {
				final Dataset dataset = ProtoReader.parseExtraData(subtag);
				data.setExtraData(dataset);
				continue;
			}

			final ActionData action = actionReader.parseActionGeneral(subtag);
			if (action != null) {
				data.setAction(action);
				continue;
			}

			logger.error("unrecognized subtag : {}", subtag);
		}
		return data;
	}

	/**
	 * Parses the attribute guiframe
	 */
	private FrameData parseFrame(final Tag tag) {
		// The frame always gets the name "myframe". The background color is converted by
		// ParserUtil.parseColor, and the icon and title are stored as strings, each only when
		// given.
		final FrameData frame = new FrameData("myframe");
		String tmp = tag.getParameter("backgroundcolor");
		if (tmp != null) {
			frame.setBackgroundColor(ParserUtil.parseColor(tmp));
		}

		tmp = tag.getParameter("icon");
		if (tmp != null) {
			frame.setIcon(tmp);
		}

		tmp = tag.getParameter("title");
		if (tmp != null) {
			frame.setTitle(tmp);
		}

		// Only layout, progressindication and the two system dialog names are handled. Any other
		// subtag is skipped without a log entry.
		final Iterator<Tag> iterator = tag.createSubTagIterator();
		while (iterator.hasNext()) {
			final Tag subTag = iterator.next();

			if (subTag.nameIs("layout")) {
				final GUIUnitData.UnitLayoutData layout = parseUnitLayout(subTag);
				frame.addLayout(layout);
				continue;
			}

			if (subTag.nameIs("progressindication")) {
				final ProgressIndicatorData progress = parseProgressIndicator(subTag);
				frame.setProgressData(progress);
				continue;
			}

			// Both tag names are parsed the same way. "event" defaults to "close" and is compared
			// ignoring case. A dialog with any other event value is parsed but not stored on the
			// frame.
			if (subTag.nameIs("systemeventdialog")
					|| subTag.nameIs("systemdialog")) {
				// The dialog type is read here from the subtag, not inside parseSystemEventDialog,
				// so that method leaves it unset.
				final FrameData.SystemDialogData closedata = parseSystemEventDialog(subTag);
				// dialogtype and event are read from each dialog subtag.
				final String dialogtype = subTag.getParameter("dialogtype");
				if (dialogtype != null) {
					closedata.setDialogType(dialogtype);
				}

				final String event = subTag.getParameter("event", "close");
				if (event.equalsIgnoreCase("close")) {
					frame.setCloseDialog(closedata);
				}
				continue;
			}
		}
		return frame;
	}

	/**
	 * Parses the attribute guisystemdialog
	 */
	private FrameData.SystemDialogData parseSystemEventDialog(final Tag tag) {
		// "enabled" goes through ParserUtil.parseBoolean, while text and title are copied only
		// when present. Of the child tags, only "dialogbutton" is read; the rest are ignored.
		final FrameData.SystemDialogData closeData = new FrameData.SystemDialogData();

		final String enabled = tag.getParameter("enabled");
		if (enabled != null) {
			closeData.setDialogEnabled(ParserUtil.parseBoolean(enabled));
		}

		final String text = tag.getParameter("text");
		if (text != null) {
			closeData.setText(text);
		}

		final String title = tag.getParameter("title");
		if (title != null) {
			closeData.setTitle(title);
		}

		for (final Tag subTag : tag) {
			if (subTag.nameIs("dialogbutton")) {
				final FrameData.DialogButton button = parseDialogButton(subTag);
				closeData.addButton(button);
			}
		}
		return closeData;
	}

	/**
	 * Parses the attribute guidialogbutton
	 */
	private FrameData.DialogButton parseDialogButton(final Tag tag) {
		// "order" defaults to "1" and "text" defaults to "-", so every button has both.
		final FrameData.DialogButton b = new FrameData.DialogButton();
		final int order = ParserUtil.parseInt(tag.getParameter("order", "1"));
		b.setOrder(order);

		final String text = tag.getParameter("text", "-");
		b.setText(text);

		// only the first subtag is taken as the button's action
		final Iterator iterator = tag.iterator();
		if (iterator.hasNext()) {
			final Tag subTag = (Tag) iterator.next();
			final ActionData action = actionReader.parseActionGeneral(subTag);
			b.setActionData(action);
		}
		return b;
	}

	/**
	 * Parses the attribute guiprogressindicator
	 */
	private ProgressIndicatorData parseProgressIndicator(final Tag tag) {
		// Only "animation" and "glasseffect" children are read. If one of them appears more than
		// once, each occurrence is passed to its setter in order.
		final ProgressIndicatorData data = new ProgressIndicatorData();
		for (final Iterator<Tag> subtags = tag.createSubTagIterator(); subtags
				.hasNext();) {
			final Tag subtag = subtags.next();

			if (subtag.nameIs("animation") || subtag.nameIs("glasseffect")) {
				parseProgressEffects(data, subtag);
				continue;
			}
		}
		return data;
	}

	private void parseProgressEffects(final ProgressIndicatorData progdata,
			final Tag tag) {

		// Dispatches on the same two names the caller checked. A null animation from
		// parseProgressAnimation is still passed to setAnimation.
		if (tag.nameIs("animation")) {
			final ProgressIndicatorData.AnimationData anidata = parseProgressAnimation(tag);
			progdata.setAnimation(anidata);
		} else if (tag.nameIs("glasseffect")) {
			final ProgressIndicatorData.GlassEffectData glassdata = parseProgressGlassEffect(tag);
			progdata.setGlassEffect(glassdata);
		}
	}

	/**
	 * Parsing attribute guiprogressanimation subtag of guiprogressindicator.
	 * Returns null if the animationtype is missing or an imagelooper has no
	 * image table.
	 */
	private ProgressIndicatorData.AnimationData parseProgressAnimation(
			final Tag tag) {

		// "animationtype" is required: without it nothing else is read and null is returned.
		// delay, cycletime and steps are parsed as ints. The position is read from the attributes
		// of this same tag, not from a subtag.
		final ProgressIndicatorData.AnimationData anidata = new ProgressIndicatorData.AnimationData();
		String tmp = tag.getParameter("animationtype");
		if (tmp != null) {
			anidata.setAnimationType(tmp);

			tmp = tag.getParameter("delay");
			if (tmp != null) {
				anidata.setDelay(ParserUtil.parseInt(tmp));
			}

			tmp = tag.getParameter("cycletime");
			if (tmp != null) {
				anidata.setCycleTime(ParserUtil.parseInt(tmp));
			}

			tmp = tag.getParameter("steps");
			if (tmp != null) {
				anidata.setSteps(ParserUtil.parseInt(tmp));
			}

			tmp = tag.getParameter("text");
			if (tmp != null) {
				anidata.setText(tmp);
			}

			tmp = tag.getParameter("image");
			if (tmp != null) {
				anidata.setImage(tmp);
			}

			final ProgressIndicatorData.PositionData pd = parseProgressPosition(tag);
			anidata.setPosition(pd);

			Tag subtag = tag.getSubtag("extradata");

			// imagelooper: images are given in a table keyed by their order
			if (anidata.getAnimationType() == ProgressIndicatorData.AnimationData.ANIMATIONTYPE_IMAGESLOOPER) {
				// An image looper needs a "table" subtag. If it is missing, the whole animation is
				// dropped and null is returned, even though its other parameters were already
				// parsed.
				subtag = tag.getSubtag("table");
				if (subtag == null) {
					logger
							.error("no images specified for the imagelooper. Disabling animation");
					return null;
				}

				// Table keys are parsed as integers into a TreeMap, so images come out in numeric
				// order rather than map order. For example, keys "10", "2" and "1" give images 1,
				// 2, 10, where string order would give 1, 10, 2. A non-integer key is logged and
				// stored under 0, and a later put on the same key replaces the earlier image.
				final Table images = parseTable(subtag);

				final Map<String, String> table = images.getTable();
				final SortedMap<Integer, String> sortedImages = new TreeMap<Integer, String>();
				for (final Map.Entry<String, String> each : table.entrySet()) {

					Integer key = null;
					try {
						key = Integer.valueOf(each.getKey());

					} catch (final NumberFormatException e) {
						logger
								.error(
										"encountered a non-integer as the input to an image table : "
												+ each.getKey() + "/"
												+ each.getValue(), e);
						key = 0;
					}

					sortedImages.put(key, each.getValue());
				}

				// values() of the sorted map gives the images in ascending key order.
				anidata.setImages(sortedImages.values());
			}

			return anidata;
		}

		// Reached only when "animationtype" is absent.
		logger
				.error("Invalid animation on progressindicator. Missing animationtype.");
		return null;
	}

	/**
	 * parsing of glasseffect subtag of guiprogressindicator
	 */
	private ProgressIndicatorData.GlassEffectData parseProgressGlassEffect(
			final Tag tag) {

		// opacity and delay are parsed as ints, enabled as a boolean and color through parseColor.
		// Absent parameters leave the GlassEffectData defaults in place.
		final ProgressIndicatorData.GlassEffectData glassdata = new ProgressIndicatorData.GlassEffectData();

		String tmp = tag.getParameter("opacity");
		if (tmp != null) {
			glassdata.setOpacity(ParserUtil.parseInt(tmp));
		}

		tmp = tag.getParameter("delay");
		if (tmp != null) {
			glassdata.setDelay(ParserUtil.parseInt(tmp));
		}

		tmp = tag.getParameter("enabled");
		if (tmp != null) {
			glassdata.setEnabled(ParserUtil.parseBoolean(tmp));
		}

		tmp = tag.getParameter("color");
		if (tmp != null) {
			glassdata.setColor(ParserUtil.parseColor(tmp));
		}
		return glassdata;
	}

	/**
	 * Parse the position-attribute.
	 */
	private ProgressIndicatorData.PositionData parseProgressPosition(
			final Tag tag) {

		// halign and valign are stored as strings, while xposition and yposition are parsed as
		// ints; each is set only when present.
		final ProgressIndicatorData.PositionData data = new ProgressIndicatorData.PositionData();
		String tmp = tag.getParameter("halign");
		if (tmp != null) {
			data.setHalign(tmp);
		}

		tmp = tag.getParameter("valign");
		if (tmp != null) {
			data.setValign(tmp);
		}

		tmp = tag.getParameter("xposition");
		if (tmp != null) {
			data.setXposition(ParserUtil.parseInt(tmp));
		}

		tmp = tag.getParameter("yposition");
		if (tmp != null) {
			data.setYposition(ParserUtil.parseInt(tmp));
		}
		return data;
	}

	/**
	 * Parses the attribute guidialogset
	 */
	private ProtoSetData<DialogData> parseDialogs(final Tag tag) {
		// Every subtag goes to parseDialog. Since parseDialog returns data even for names it does
		// not recognize, each subtag adds one entry to the set.
		final ProtoSetData<DialogData> data = new ProtoSetData<DialogData>(
				GuiProtoType.GUI_DIALOGSET);
		parseProto(data, tag, "dialogs");
		final Iterator<Tag> iter = tag.createSubTagIterator();
		while (iter.hasNext()) {
			final Tag subtag = iter.next();
			final DialogData dialog = parseDialog(subtag);
			data.add(dialog);
		}
		return data;
	}

	/**
	 * Parses the attribute guidialog
	 */
	private DialogData parseDialog(final Tag tag) {

		// The dialog class is set from the tag name, optiondialog or faildialog. For any other
		// name it is logged and this method leaves the class unset. parseProto runs before the
		// class is assigned.
		final DialogData data = new DialogData();
		parseProto(data, tag);

		// identify the class of dialog
		if (tag.nameIs("optiondialog")) {
			data.setDialogClass(DialogData.DIALOG_OPTION);
		} else if (tag.nameIs("faildialog")) {
			data.setDialogClass(DialogData.DIALOG_FAIL);
		} else {
			// failsafe, unknown type of dialog
			logger.error("Encountered unrecognized type of dialog : {}", tag
					.getName());
		}

		String temp = tag.getParameter("title");
		if (temp != null)
			data.setTitle(temp);

		// optiontype
		temp = tag.getParameter("optiontype");
		if (temp != null)
			data.setOptionType(temp);

		// messagelevel
		temp = tag.getParameter("level");
		if (temp != null)
			data.setMessageLevel(temp);

		// A single extradata subtag and a single displayarea subtag are read through getSubtag;
		// both are optional.
		final Tag edatatag = tag.getSubtag("extradata");
		if (edatatag != null) {
			final Dataset dataset = ProtoReader.parseExtraData(edatatag);
			data.setExtraData(dataset);
		}

		final Tag displaytag = tag.getSubtag("displayarea");
		if (displaytag != null) {
			final DialogData.DisplayData display = parseDisplay(displaytag);
			data.setDisplay(display);
		}
		return data;
	}

	/**
	 * Parses the attribute guidisplay
	 */
	private DialogData.DisplayData parseDisplay(final Tag tag) {
		// A missing displaytype is logged, but the display is still returned. If the tag has any
		// subtags, the whole display tag is passed to parseExtraData, so its children become the
		// display's dataset.
		final DialogData.DisplayData display = new DialogData.DisplayData();
		String temp = tag.getParameter("displaytype");
		if (temp != null) {
			display.setDisplayType(temp);
		} else {
			logger.error("missing 'displaytype' on display");
		}

		if (tag.getNumberTags() > 0) {
			final Dataset dataset = ProtoReader.parseExtraData(tag);
			display.setExtraData(dataset);
		}
		return display;
	}

	/**
	 * Parses the attribute guiunit
	 */
	private GUIUnitData parseGUIUnit(final Tag tag) {
		// style_reference and class are set even when absent, so either may be null. unittype
		// defaults to "tabpanel", and "2dviewer" is rewritten to "3dviewer" before it is stored,
		// so a 2D viewer is handled like a 3D one, for example by reading measurementsettings.
		final GUIUnitData data = new GUIUnitData();

		final String styleref = tag.getParameter("style_reference");
		data.setStyleRef(styleref);

		parseProto(data, tag);
		data.setCustomClassName(tag.getParameter("class"));
		String tmp = tag.getParameter("unittype", "tabpanel");
		if (tmp.equals("2dviewer")) {
			tmp = "3dviewer";
		}

		data.setUnitType(tmp);

		// Only one layout subtag is read for a unit, unlike frames, which add one per layout
		// subtag.
		final Tag layoutTag = tag.getSubtag("layout");
		if (layoutTag != null) {
			final GUIUnitData.UnitLayoutData pos = parseUnitLayout(layoutTag);
			data.addLayout(pos);
		}

		// The extradata result is attached only when parseExtraData returns non-null.
		final Tag edatatag = tag.getSubtag("extradata");
		if (edatatag != null) {
			if (edatatag != null) {
				final Dataset extraData = ProtoReader.parseExtraData(edatatag);
				if (extraData != null) {
					data.setExtraData(extraData);
				}
			}
		}

		// Parsing depending on the type of unit
		final int unitType = data.getUnitType();
		if (unitType == GUIUnitData.UNITTYPE_ROLLMENU) {
			// The guimenu subtag is passed to ProtoReaderInserter without a null check here.
			final Tag subtag = tag.getSubtag("guimenu");
			final GUIInserterMenuData menudata = new ProtoReaderInserter(
					subtag).parse();
			data.addMenu(menudata);
		} else if (unitType == GUIUnitData.UNITTYPE_MENUBAR
				|| unitType == GUIUnitData.UNITTYPE_TOOLBAR) {
			parseMenuBarUnit(data, tag);
		} else if (unitType == GUIUnitData.UNITTYPE_PICKEDPANEL
				|| unitType == GUIUnitData.UNITTYPE_MOUSEOVERPANEL) {
			// For picked and mouseover panels a missing guiitemshow discards the whole unit: null
			// is returned, and parseTag passes that null on to its caller.
			final Tag subtag = tag.getSubtag("guiitemshow");
			if (subtag == null) {
				logger
						.error("for pickedpanel and mouseoverpanel "
								+ "a 'guiitemshow' must be specified");
				return null;
			}
			final GUIComponentItemData itemshow = parseGUIItemShow(subtag);
			data.setItemShow(itemshow);
		} else if (unitType == GUIUnitData.UNITTYPE_SINGLEPANEL
				|| unitType == GUIUnitData.UNITTYPE_TABPANEL) {
			// Single panels and tab panels are filled in place by the shared panel reader.
			panelReader.parsePanelUnit(data, tag);

		} else if (unitType == GUIUnitData.UNITTYPE_STATUSINDICATOR) {
			// A status indicator without statusshow is only warned about, and its status data is
			// left unset.
			final Tag subtag = tag.getSubtag("statusshow");
			if (subtag == null) {
				logger
						.warn("no 'statusshow' specified for a Statusindicator."
								+ " Setting default behaviour. ");
			} else {
				final StatusIndicatorData statusshow = new ProtoReaderStatusIndicator()
						.parse(subtag);
				data.setStatusShowData(statusshow);
			}
		} else if (unitType == GUIUnitData.UNITTYPE_3DVIEWER) {
			Tag measurementSettings = tag.getSubtag("measurementsettings");
			if (measurementSettings != null) {
				final GUIUnitData.MeasurementSettingsData settings = parseMeasurementSettings(measurementSettings);
				data.setMeasurementSettings(settings);
			}
		} else if (unitType == GUIUnitData.UNITTYPE_IMAGELAYOUT) {
			// The builder gets the imagelayout subtag and the flag true. A nested extradata is
			// still read, logged as deprecated, and attached when its parse returns non-null.
			final Tag subtag = tag.getSubtag("imagelayout");
			final ImageLayoutData ilData = new ImageLayoutData.Builder(subtag,
					true).build();

			Tag subTag = subtag.getSubtag("extradata");
			if (subTag != null) {
				logger
						.warn("Using deprecated sub tag 'extradata' for imagelayout");
				Dataset extraData = ProtoReader
						.parseExtraData(subTag);
				if (extraData != null)
					ilData.setExtraData(extraData);
			}
			data.setImageLayoutData(ilData);
		}

		return data;
	}

	private GUIUnitData.MeasurementSettingsData parseMeasurementSettings(
			Tag tag) {
		// Both values are kept as raw strings, null when absent, with no parsing; the mixed-case
		// "visibleOnInit" name is looked up exactly as written.
		final GUIUnitData.MeasurementSettingsData pd = new GUIUnitData.MeasurementSettingsData();

		String tmp = tag.getParameter("unitconversionvarid");
		pd.unitconversionvarid = tmp;

		tmp = tag.getParameter("visibleOnInit");
		pd.visibleOnInit = tmp;

		return pd;
	}

	/**
	 * Parsing the layout subtag
	 */
	private GUIUnitData.UnitLayoutData parseUnitLayout(final Tag tag) {
		// The attribute names are camel case exactly as written (xPosition, yPosition). Positions
		// and sizes are parsed as ints and "visible" as a boolean; absent fields keep the
		// UnitLayoutData defaults.
		final GUIUnitData.UnitLayoutData pd = new GUIUnitData.UnitLayoutData();

		String tmp = tag.getParameter("xPosition");
		if (tmp != null) {
			pd.xPosition = ParserUtil.parseInt(tmp);
		}

		tmp = tag.getParameter("yPosition");
		if (tmp != null) {
			pd.yPosition = ParserUtil.parseInt(tmp);
		}

		tmp = tag.getParameter("height");
		if (tmp != null) {
			pd.height = ParserUtil.parseInt(tmp);
		}

		tmp = tag.getParameter("width");
		if (tmp != null) {
			pd.width = ParserUtil.parseInt(tmp);
		}

		tmp = tag.getParameter("visible");
		if (tmp != null) {
			pd.visibility = ParserUtil.parseBoolean(tmp);
		}
		return pd;
	}

	/**
	 * Parses the readable text menubar
	 * 
	 * @param data
	 * @param tag
	 */
	private void parseMenuBarUnit(final GUIUnitData data, final Tag tag) {
		// The root menu is built from the unit tag itself. sort is called once, after the whole
		// submenu tree has been read, and the menu is then attached to the unit.
		final MenuBarData tmd = new MenuBarData();
		parseProto(tmd, tag);
		parseBarSubMenus(tmd, tag);
		tmd.sort();
		data.setTextMenu(tmd);
	}

	/**
	 * Parsing all the submenus of the bar
	 * 
	 * @param menu
	 * @param tag
	 */
	private void parseBarSubMenus(final MenuBarData menu, final Tag tag) {
		// "menu" recurses through parseBarSubMenu, and menuitem and separator go to parseMenuItem.
		// Any name containing "action" is parsed as an action on this menu itself. "layout" is
		// skipped because parseGUIUnit reads it, and anything else is logged.
		final Iterator<Tag> iterator = tag.createSubTagIterator();
		while (iterator.hasNext()) {
			final Tag subTag = iterator.next();

			if (subTag.nameIs("menu")) {
				MenuBarData submenu = parseBarSubMenu(subTag);
				menu.addItem(submenu);
				continue;
			}

			if (subTag.nameIs("menuitem") || subTag.nameIs("separator")) {
				parseMenuItem(menu, subTag);
				continue;
			}

			if ((subTag.getName().indexOf("action") >= 0)) {
				logger
						.warn("An action assigned directly to a menu. Only working tentatively for 'toolbars'.");
				menu.setAction(actionReader.parseActionGeneral(subTag));
				continue;
			}

			if (subTag.nameIs("layout")) {
				continue;
			}

			logger.error("unhandled subtag : {}", subTag);
		}
	}

	/**
	 * Parse the <menu>-attribute
	 * 
	 * @param tag
	 */
	private MenuBarData parseBarSubMenu(final Tag tag) {
		// order, text and image are optional, and a missing text is only warned about. guifunction
		// is set even when null. The call back into parseBarSubMenus lets menus nest to any depth.
		final MenuBarData menudata = new MenuBarData();
		parseProto(menudata, tag);

		String tmp = tag.getParameter("order");
		if (tmp != null) {
			menudata.setOrder(ParserUtil.parseInt(tmp));
		}

		tmp = tag.getParameter("text");
		if (tmp != null) {
			menudata.setText(tmp);
		} else {
			logger.warn("encountered menu without a text");
		}

		final String guifunction = tag.getParameter("guifunction");
		menudata.setFunction(guifunction);

		tmp = tag.getParameter("image");
		if (tmp != null) {
			menudata.setImage(tmp);
		}

		parseBarSubMenus(menudata, tag);
		return menudata;
	}

	/**
	 * Parses a menuitem
	 * 
	 * @param menu
	 * @param tag
	 */
	private void parseMenuItem(final MenuBarData menu, final Tag tag) {
		// "order" defaults to -1. A separator keeps only its order. For a menuitem every child
		// goes to the action parser and the variable is overwritten each time, so the last child
		// decides; if that child is not recognized, the item's action is null.
		final int order = ParserUtil.parseInt(tag.getParameter("order", "-1"));
		if (tag.nameIs("separator")) {
			menu.addSeperator(order);
			return;
		}

		final String text = tag.getParameter("text");
		final String image = tag.getParameter("image");
		ActionData action = null;
		for (final Tag subTag : tag) {
			action = actionReader.parseActionGeneral(subTag);
		}

		final MenuBarData itemdata = new MenuBarData(text, order, action);
		itemdata.setImage(image);
		final String guifunction = tag.getParameter("guifunction");
		itemdata.setFunction(guifunction);
		menu.addItem(itemdata);
	}

	/**
	 * Parses the GUIControl tag
	 * 
	 * @param tag
	 * @return
	 */
	private final GUIControlData parseGUIControl(final Tag tag) {
		// Subtag names are matched with equalsIgnoreCase, and names that match no branch are
		// skipped silently. A new component translator reader is created for each modifypick.
		// Results are stored only when non-null.
		final GUIControlData data = new GUIControlData();
		parseProto(data, tag, "guicontrol");

		final Iterator<Tag> iterator = tag.createSubTagIterator();
		while (iterator.hasNext()) {
			final Tag subTag = iterator.next();

			if (subTag.getName().equalsIgnoreCase("modifypick")) {
				final ComponentTranslatorData efdata = new ProtoReaderComponentTranslator()
						.parse(subTag);
				data.setEventModifyData(efdata);
				continue;
			}

			if (subTag.getName().equalsIgnoreCase("dialogselector")) {
				final DialogSelectorData efdata = parseDialogSelector(subTag);
				if (efdata != null) {
					data.setDialogSelectorData(efdata);
				}
				continue;
			}

			if (subTag.getName().equalsIgnoreCase("eventhandling")) {
				final EventHandlerData efdata = parseEvents(subTag);
				if (efdata != null) {
					data.setEventHandlers(efdata);
				}
				continue;
			}

			if (subTag.getName().equalsIgnoreCase("functionalcontrol")) {
				final GUIFunctionHandlingData fudata = parseFunctionalHandlers(subTag);
				if (fudata != null) {
					data.setFunctionhandling(fudata);
				}
				continue;
			}

			if (subTag.getName().equalsIgnoreCase("selectiongroups")) {
				final SelectionGroupsData sgData = parseSelectionGroups(subTag);
				if (sgData != null) {
					data.setSelectionGroupData(sgData);
				}
				continue;
			}

		}
		return data;
	}

	/**
	 * Parses the attribute guiselectiongroups
	 * 
	 * @param tag
	 */
	private SelectionGroupsData parseSelectionGroups(final Tag tag) {
		// toa and defaultgroup are read with the flag true, and varid defaults to "world". A
		// selectiongroup with no toa is dropped without a log entry; other tag names are logged.
		SelectionGroupsData sgData = new SelectionGroupsData();

		final Iterator<Tag> iterator = tag.createSubTagIterator();
		while (iterator.hasNext()) {
			final Tag subTag = iterator.next();
			if (subTag.nameIs("selectiongroup")) {
				final String toa = subTag.getParameter("toa", true);
				final String varId = subTag.getParameter("varid", "world");
				final String defaultGroup = subTag.getParameter(
						"defaultgroup", true);

				if (toa != null) {
					SelectionGroupsData.GroupData group = new SelectionGroupsData.GroupData();
					group.setToa(toa);
					group.setVarId(varId);
					group.setDefaultGroupValue(defaultGroup);

					sgData.addGroup(group);
				}
			} else {
				logger.error(
						"Unrecognized subtag : {}. Expected 'selectiongroup'.",
						subTag.getName());
			}
		}
		return sgData;
	}

	/**
	 * Parsing the guifunctionhandling tag
	 * 
	 * @param tag
	 */
	private final GUIFunctionHandlingData parseFunctionalHandlers(final Tag tag) {
		// Each viewmode gets a handler bound to this reader with type FUNCTIONALHANDLER, filled by
		// the general parseProto with key "default" and then by parseDataset. "behaviour"
		// overrides "behavior", so behavior="a" with behaviour="b" gives "b". The handler is kept
		// only when its parsed behaviour is above 0.
		final GUIFunctionHandlingData data = new GUIFunctionHandlingData();

		final Iterator<Tag> iterator = tag.createSubTagIterator();
		while (iterator.hasNext()) {
			final Tag subTag = iterator.next();

			if (subTag.nameIs("viewmode")) {
				final GUIFunctionHandlingData.GUIFunctionHandlerData handlerdata = new GUIFunctionHandlingData.GUIFunctionHandlerData(
						this, ProtoDataset.DataSetType.FUNCTIONALHANDLER);

				ProtoReaderGeneral.parseProto(handlerdata, subTag, "default");
				ProtoReaderGeneral.parseDataset(handlerdata, subTag);

				String param = subTag.getParameter("behavior", "default");
				param = subTag.getParameter("behaviour", param);
				if (param != null) {
					handlerdata.setViewmodeBehaviour(param);
					if (handlerdata.getViewmodeBehaviour() > 0) {
						data.addHandler(handlerdata);
					}
				} else {
					logger
							.error(
									"required attribute 'behaviour' not found : {}",
									subTag);
				}
				continue;
			}

			logger.error("unrecognized 'handler'-type : {}", subTag.getName());
		}
		return data;
	}

	/**
	 * Parses the attribute guiDialogSelector
	 * 
	 * @param tag
	 * @return
	 */
	private final DialogSelectorData parseDialogSelector(final Tag tag) {
		// Each "table" subtag is parsed and passed to setSelectorTable in turn; other subtags are
		// ignored. This method never returns null.
		final DialogSelectorData fd = new DialogSelectorData();

		final Iterator<Tag> iterator = tag.createSubTagIterator();
		while (iterator.hasNext()) {
			final Tag subTag = iterator.next();

			if (subTag.nameIs("table")) {
				final Table table = parseTable(subTag);
				fd.setSelectorTable(table);
			}
		}
		return fd;
	}

	/**
	 * Parses a guiitemshow tag
	 * 
	 * @param tag
	 */
	private final GUIComponentItemData parseGUIItemShow(final Tag tag) {
		// id and bgimage may be null. The label and item coordinates default to 0. useitemgif and
		// uselabel count as true when they are absent or empty, so they are false only when set to
		// a value parseBoolean reads as false. compgfxref is stored raw.
		final String tagId = tag.getParameter("id", null);
		final GUIComponentItemData data = new GUIComponentItemData(tagId);
		parseProto(data, tag);

		String tmp = tag.getParameter("bgimage", null);
		data.imgBackground = tmp;

		tmp = tag.getParameter("labelx", "0");
		data.labelX = ParserUtil.parseInt(tmp);

		tmp = tag.getParameter("labely", "0");
		data.labelY = ParserUtil.parseInt(tmp);

		tmp = tag.getParameter("itemx", "0");
		data.itemX = ParserUtil.parseInt(tmp);

		tmp = tag.getParameter("itemy", "0");
		data.itemY = ParserUtil.parseInt(tmp);

		tmp = tag.getParameter("useitemgif", null);
		if (tmp == null) {
			tmp = "true";
		} else if (tmp.equals("")) {
			tmp = "true";
		}
		data.useItemImage = ParserUtil.parseBoolean(tmp);

		tmp = tag.getParameter("compgfxref", null);
		data.compGFXref = tmp;

		tmp = tag.getParameter("uselabel", null);
		if (tmp == null) {
			tmp = "true";
		} else if (tmp.equals("")) {
			tmp = "true";
		}
		data.useLabel = ParserUtil.parseBoolean(tmp);

		return data;
	}
}
