/*
 * Reads the panel section of a GUI unit definition from a Tag tree into GUIUnitData.
 * parsePanelUnit sends each child tag to panel, tab, panel selector or component translator
 * parsing, then runs a model check that logs panels sharing a toa and selection mode when no
 * selector exists. parsePanels and parsePanel call each other, because a panel may hold nested
 * panels and tabs. Each panel's items go to the one ProtoReaderItems instance made in the
 * constructor. Unknown subtags are logged and skipped instead of stopping the parse.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.proto.Table;
import com.milaren.core.proto.reader.ProtoReaderGeneral;
import com.milaren.reader.Tag;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtoReaderPanels extends ProtoReaderGeneral {
    private static final Logger logger = LoggerFactory.getLogger(ProtoReaderPanels.class);
    /**
     * One items reader serves every panel this instance parses, nested panels included.
     */
    private ProtoReaderItems panelItemsReader = null;

    public ProtoReaderPanels() {
        this.panelItemsReader = new ProtoReaderItems();
    }

    /**
     * Children are handled in document order, and each "panels" or "tabs" child calls its setter
     * again with a freshly parsed result.
     */
    public void parsePanelUnit(GUIUnitData data, Tag tag) {
        for (Tag subTag : tag) {
            if (subTag.nameIs("panels")) {
                data.setPanels(parsePanels(subTag));
            } else if (subTag.nameIs("tabs")) {
                data.setTabs(parseTabs(subTag));
            } else if (subTag.nameIs("panelselector")) {
                parsePanelSelector(subTag, data);
            } else if (subTag.nameIs("componenttranslator")) {
                ComponentTranslatorData ctData = new ProtoReaderComponentTranslator().parse(subTag);
                data.setComponentTranslatorData(ctData);
            } else if (subTag.nameIs("layout")) {
                // ignored
            } else {
                logger.error("unrecognized subtag {} in {}", subTag.getName(), data);
            }
        }
        // Must run after the loop, because it reads both the panel list and the selector that
        // parsePanelSelector may have set on a later child.
        checkForModelingErrors(data);
    }

    /**
     * Logs a model error if several panels of the unit share the same toa AND
     * the same selection mode while no panel selector is defined.
     */
    private void checkForModelingErrors(GUIUnitData data) {
        // Units of type 1 and units of type 4 with tabs are not validated.
        boolean hiddenTabPanel = data.getUnitType() == GUIUnitData.UNITTYPE_SINGLEPANEL && data.getTabs() != null;
        if (data.getUnitType() == GUIUnitData.UNITTYPE_TABPANEL || hiddenTabPanel) {
            return;
        }
        if (data.getPanelSelector() != null) {
            // Panels using the selector are OK.
            return;
        }
        // The key is the pair, so two panels with toa "all" and mode BOTH collide, while
        // "all"/BOTH and "all" with another mode do not.
        Set<Pair<String, PanelData.SelectionMode>> toas = new HashSet<Pair<String, PanelData.SelectionMode>>();
        for (PanelData pd : data.getPanels()) {
            String toa = pd.getTOA();
            PanelData.SelectionMode mode = pd.getSelectionMode();
            Pair<String, PanelData.SelectionMode> key = Pair.of(toa, mode);
            // add returns false for a pair already seen, so three identical panels log the error
            // twice, once each for the second and third.
            boolean unique = toas.add(key);
            if (!unique) {
                logger.error(DebugController.MODEL, "On unit='{}': There are multiple panels with the same toa='" + toa
                        + "' and selectionmode='" + mode + "'. Consider adding a PanelSelector.", data.getID());
            }
        }
    }

    /**
     * The border_reference of this panels tag applies to every child panel, and each child gets
     * its own BorderData for it.
     */
    private List<PanelData> parsePanels(Tag panels) {
        String borderRef = panels.getParameter("border_reference");
        List<PanelData> result = new ArrayList<PanelData>();
        for (Tag subTag : panels) {
            if (subTag.nameIs("panel")) {
                PanelData panelData = parsePanel(subTag, borderRef);
                result.add(panelData);
            } else {
                logger.error("unrecognized subtag {}", subTag.getName());
            }
        }
        return result;
    }

    private PanelData parsePanel(Tag panelTag, String borderRef) {
        PanelData panelData = new PanelData();
        // The base class reads the common proto attributes first; the panel-specific parameters
        // are read after it.
        super.parseProto(panelData, panelTag);
        panelData.setCustomClassName(panelTag.getParameter("class"));
        if (borderRef != null) {
            BorderData bd = new BorderData(borderRef);
            panelData.setBorder(bd);
        }
        // Defaults are paneltype FLOWPANEL, selectionmode BOTH, toa "all", and false for
        // showAlways and isInit.
        String type = panelTag.getParameter("paneltype", PanelData.PanelType.FLOWPANEL.toString());
        panelData.setPanelType(type);
        String mode = panelTag.getParameter("selectionmode", PanelData.SelectionMode.BOTH.value);
        PanelData.SelectionMode selectionMode = PanelData.SelectionMode.parse(mode);
        panelData.setSelectionMode(selectionMode);
        String lock = panelTag.getParameter("lock");
        panelData.setLock(lock);
        String styleRef = panelTag.getParameter("style_reference");
        panelData.setPanelStyleId(styleRef);
        String tab = panelTag.getParameter("tab");
        panelData.setTabName(tab);
        String showAlways = panelTag.getParameter("showAlways", "false");
        // Boolean.parseBoolean gives true only for "true" in any case, so a value like "yes"
        // becomes false.
        panelData.setShowAlways(Boolean.parseBoolean(showAlways));
        String isInit = panelTag.getParameter("isInit", "false");
        panelData.setIsInit(Boolean.parseBoolean(isInit));

        // Read toa parameter "toa"
        String toa = panelTag.getParameter("toa", "all");

        panelData.setTOA(toa);

        // Display deprecated warn message if "showOnTOA" is set.
        String deprecated = panelTag.getParameter("showOnTOA");
        // The showOnTOA value only triggers a warning; it is never copied into the toa.
        if (deprecated != null && !deprecated.equals("")) {
            logger.warn("MODELWARNING - '{}' is deprecated. Use '{}' instead.", "showOnTOA", "toa");
        }

        // Nested "panels" recurse through parsePanels, so inner panels take the inner tag's
        // border_reference, not this panel's.
        for (Tag subTag : panelTag) {
            if (subTag.nameIs("items")) {
                this.panelItemsReader.parseGUIPanelItems(subTag, panelData);
            } else if (subTag.nameIs("panels")) {
                panelData.setPanels(parsePanels(subTag));
            } else if (subTag.nameIs("tabs")) {
                panelData.setTabs(parseTabs(subTag));
            } else if (subTag.nameIs("behaviour") || subTag.nameIs("behavior")) {
                parseBehaviours(subTag, panelData);
            } else {
                logger.error("unrecognized subtag {} in {}", subTag.getName(), panelData);
            }
        }
        return panelData;
    }

    private TabsData parseTabs(Tag tag) {
        String styleRef = tag.getParameter("style_reference");
        TabsData tabs = new TabsData(styleRef);
        // Every child is read as a tab whatever its tag name, and a missing name falls back to the
        // id.
        for (Tag subTag : tag) {
            String tabid = subTag.getParameter("id");
            String tabname = subTag.getParameter("name", tabid);
            String tmp = subTag.getParameter("position", "0");
            int pos = 0;
            if (tmp != null) {
                try {
                    pos = Integer.parseInt(tmp);
                } catch (java.lang.NumberFormatException nfe) {
                    logger.error("Wrong format for position for the tab {}", tabid);
                }
            }
            String function = subTag.getParameter("guifunction", null);
            tabs.addTab(new TabData(tabid, tabname, pos, function));
        }
        return tabs;
    }

    private void parseBehaviours(Tag tag, PanelData data) {
        LockHolder locker = new ProtoReaderLocking(false).parseLockHolder(tag);
        data.setBehaviours(locker);
    }

    /**
     * A match value of "best" in any case sets the flag to true and any other value sets it to
     * false, while a missing match attribute leaves it unchanged. The selector table is set only
     * when a table subtag exists.
     */
    private final void parsePanelSelector(Tag tag, GUIUnitData unitData) {
        String matchtype = tag.getParameter("match", null);
        if (matchtype != null) {
            boolean usetoamatcher = matchtype.equalsIgnoreCase("best");
            unitData.setPanelSelectorMatch(usetoamatcher);
        }
        Tag tableTag = tag.getSubtag("table");
        if (tableTag != null) {
            Table table = parseTable(tableTag);
            unitData.setPanelSelector(table);
        }
    }
}
