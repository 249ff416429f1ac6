/*
 * Turns a state control's domain of values into one tab of selectable buttons, one for each shown
 * value, and forwards that tab's scrolling to registered listeners. setStateControl drives the
 * work: it fixes the comparator once, swaps in a fresh tab, then filters the domain. For each
 * value that passes, it reuses or builds a button, attaches a set-value action, sets the enabled
 * state and adds the button to the tab. Buttons are cached by value id and image state across
 * calls, and each carries a sort value under the client property "pos". getTabs exposes the tab
 * only after a tab exists and hooks its scroll bar to the forwarding listener.
 */
package com.milaren.clientgui.items.selectionbar;

import com.milaren.clientgui.items.componentbar.ComparatorUtility;
import com.milaren.clientgui.items.selectionbar.buttons.BarButton;
import com.milaren.clientgui.items.selectionbar.buttons.RasterButton;
import com.milaren.clientgui.items.selectionbar.buttons.SvgButton;
import com.milaren.clientgui.items.selectionbar.buttons.TextButton;
import com.milaren.clientgui.items.util.ImageResolver;
import com.milaren.clientgui.items.util.ImageState;
import com.milaren.clientgui.reader.ComponentBarData;
import com.milaren.clientgui.reader.ComponentBarLabel;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.TypicalIdVar;
import com.milaren.core.state.TypicalInsertControl;
import com.milaren.core.state.custom.InsertControlVar;
import com.milaren.core.state.custom.LineInsertControl;
import com.milaren.core.state.custom.PickComponentControl;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class SelectionBarModel implements ISelectionBarModel {
    private static final Logger logger = LoggerFactory.getLogger(SelectionBarModel.class);

    private final static boolean LABELS_IMPLEMENTATION = false;

    private final ComponentBarData componentBarData;

    /**
     * Both are filled in once by initComparator on the first setStateControl call and kept
     * afterwards.
     */
    private ComponentBarData.SortBy sortBy;
    private Comparator<JButton> comparator;

    /**
     * Points at the button whose value is the very object the control currently holds; set during
     * setStateControl.
     */
    private BarButton selectedButton;
    private SelectionBarComponentTab tab;
    /**
     * Taken from the sort data; names a label id when sorting by LABEL and a variable id when
     * sorting by VARIABLE.
     */
    private String sortReference = null;
    private ImageResolver resourceResolver;
    private SelectionBarItem item;
    /**
     * Becomes the enabled state of every legal button built or reused in setStateControl; illegal
     * buttons stay disabled whatever its value.
     */
    public boolean locked = true;
    /**
     * Survives clear(), so the same value can get its button back on later setStateControl calls;
     * a value can have two entries, one for the selected look and one for the default look.
     */
    private Map<ButtonKey, BarButton> buttonCache = new HashMap<>();

    private Set<AdjustmentListener> scrollListeners = new HashSet<>();

    /**
     * Passes on only settled events, so dragging the thumb notifies listeners once at release
     * rather than on every step.
     */
    private AdjustmentListener adjustmentListener = new AdjustmentListener() {
        @Override
        public void adjustmentValueChanged(AdjustmentEvent e) {
            if (!e.getValueIsAdjusting()) {
                for (AdjustmentListener l : scrollListeners) {
                    l.adjustmentValueChanged(e);
                }
            }
        }
    };

    /**
     * Counts the buttons shown so far in the current setStateControl pass; it becomes the sort
     * value for DEFAULT and INSERTION, and skipped values leave no gaps.
     */
    private int domainOrder;

    public SelectionBarModel(SelectionBarItem item, ComponentBarData componentBarData) {
        this.item = item;
        this.componentBarData = componentBarData;
        sortReference = componentBarData.getSortData().getReference();
        resourceResolver = new ImageResolver(componentBarData.getResourceData());
    }

    @Override
    public List<SelectionBarComponentTab> getTabs() {
        // Until setStateControl or clear has built a tab, there is nothing to show.
        if (tab == null) {
            return Collections.emptyList();
        }
        int orientation = componentBarData.getStyleNew().getOrientation();
        // orientation 0 is horizontal
        JScrollBar scrollBar = orientation == 0 ? tab.getScrollPane().getHorizontalScrollBar() : tab.getScrollPane().getVerticalScrollBar();
        // Removing before adding keeps the listener registered once on this scroll bar even when
        // getTabs is called repeatedly.
        scrollBar.removeAdjustmentListener(adjustmentListener);
        scrollBar.addAdjustmentListener(adjustmentListener);
        return Arrays.asList(tab);
    }

    @Override
    public void dispatchScrollEvent(AWTEvent e) {
        // Needs a tab to exist, as getTabs does.
        tab.getScrollPane().dispatchEvent(e);
    }

    @Override
    public void addScrollListener(AdjustmentListener l) {
        scrollListeners.add(l);
    }

    @Override
    public void removeScrollListener(AdjustmentListener l) {
        scrollListeners.remove(l);
    }

    /**
     * Uses only the value's name after unit conversion, and gives an empty string when the
     * resource data hides variable text; the state vector and labels are not read.
     */
    private String getButtonText(StateVector stateVector, StateValue stateValue, List<ComponentBarLabel> labels) {

        StringBuilder sb = new StringBuilder();

        if (!componentBarData.getResourceData().hidevartext) {
            /// TODO what about enumeration controls for instance?
            String converted = item.getUnitConversionController().applyUnitConversion(stateValue.getName());
            sb.append(converted);
        }

        return sb.toString();
    }

    /**
     * Static label text wins; otherwise the text is the value name of the variable with the
     * label's varId in the given state vector. Null comes back, with an error logged, when neither
     * source works.
     */
    private String getLabelText(StateVector stateVector, ComponentBarLabel componentBarLabel) {
        if (componentBarLabel.getText() != null) {
            return componentBarLabel.getText();
        } else if (stateVector != null && componentBarLabel.getVarId() != null) {
            if (stateVector.isAvailable(componentBarLabel.getVarId())) {
                StateControl stateVar = stateVector.getControl(componentBarLabel.getVarId());
                return stateVar.getValue().getName();
            } else {
                logger.error("No variable with id={} found for selection bar label ", componentBarLabel.getVarId());
                return null;
            }
        } else {
            logger.error("Selectionbar label '{}' did not specify a static text and it was not possible to infer text from var with id '{}'. (You might have specified a varid for a bar which is not based on a pickcomponent control)", componentBarLabel.getId(), componentBarLabel.getVarId());
            return null;
        }

    }

    @Override
    public JButton getSelectedButton() {
        return selectedButton;
    }

    public void setStateControl(StateControl stateControl) {

        // The comparator must exist before clear(), because clear() hands it to the new tab.
        initComparator(stateControl);
        clear();

        // A null control leaves the freshly cleared, empty tab.
        if (stateControl == null) {
            return;
        }
        domainOrder = 0;
        List<StateValue> domain = stateControl.getDomain();

        List<StateValue> legals = stateControl.getLegalValues();
        StateValue selectedValue = stateControl.getValue();
        boolean showIllegals = componentBarData.showIllegals();

        for (StateValue stateValue : domain) {

            // Legality uses contains on the legal list, but selection compares object identity
            // with the control's current value.
            boolean illegal = !legals.contains(stateValue);
            boolean selected = (stateValue == selectedValue);

            // Skip illegal values unless they should be shown, and NONE for insert/pick controls
            if ((illegal && !showIllegals) || (stateValue == StateValue.NONE && excludeNoneValue(stateControl)))
                continue;

            // The image state in the key lets a value that changes between selected and unselected
            // pick up a separately cached button with the matching look.
            ButtonKey key = new ButtonKey(stateValue.getID(), selected ? ImageState.SELECTED : ImageState.DEFAULT);
            // A new action is made on every pass, even for a cached button, so the button always
            // targets the control passed in now.
            AbstractAction action = item.createSetValueAction(stateControl, stateValue);

            BarButton button = buttonCache.get(key);
            if (button == null || refreshButton(button, stateControl, stateValue)) {
                if (stateValue instanceof BaseComponent) {
                    button = createOneComponentButton((BaseComponent) stateValue, sortBy, key.state);
                } else {
                    button = createOneValueButton(stateValue, sortBy, key.state);
                }

                buttonCache.put(key, button);
            }
            button.setAction(action);

            // Disabled whatever the locked flag says, so an illegal value that is shown can never
            // be chosen.
            if (illegal) {
                logger.debug("Value '" + stateValue + "' is illegal, but showing anyway due to showIllegals=true. Value has been disabled.");
                button.setEnabled(false);
            } else {
                button.setEnabled(locked);
            }

            if (selected) {
                selectedButton = button;
            }
            tab.addButton(button);
            domainOrder++;
        }
    }

    /**
     * Returns true when the button must be rebuilt. Only typical insert and typical id controls
     * are checked. For example, a cached button showing "A" whose value is now named "B" gives
     * differing texts, so it is rebuilt; for other controls a cached button is always reused.
     */
    private boolean refreshButton(BarButton button, StateControl stateControl, StateValue stateValue) {

        if (button == null) {
            return true;
        }

        if (!refreshButtonsEverytime(stateControl)) {
            return false;
        }
        String newtext = getButtonText(null, stateValue, componentBarData.getLabels());
        String currenttext = button.getBarText();

        return !newtext.equals(currenttext);
    }

    /**
     * Cached buttons of typical insert and typical id controls are checked for a
     * changed text every time.
     */
    private boolean refreshButtonsEverytime(StateControl stateControl) {
        return (stateControl instanceof TypicalInsertControl || stateControl instanceof TypicalIdVar);
    }

    /**
     * Runs only while no comparator exists, so sort settings are read once per model.
     */
    private void initComparator(StateControl stateControl) {
        if (comparator == null) {
            ComponentBarData.SortData sortData = componentBarData.getSortData();
            sortBy = sortData.getSortBy();
            comparator = createComparator(sortData);
        }
    }

    /**
     * For insert and pick controls the NONE value gets no button.
     */
    private boolean excludeNoneValue(StateControl sc) {
        return (sc instanceof InsertControlVar || sc instanceof LineInsertControl || sc instanceof PickComponentControl);
    }

    private BarButton createOneValueButton(StateValue stateValue, ComponentBarData.SortBy sortBy, ImageState state) {

        String text = getButtonText(null, stateValue, componentBarData.getLabels());
        return createBarButton(stateValue, sortBy, state, text);
    }

    private BarButton createOneComponentButton(BaseComponent compState, ComponentBarData.SortBy sortBy, ImageState state) {
        String text = getButtonText(compState.getStateVector(), (StateValue) compState, componentBarData.getLabels());
        return createBarButton((StateValue) compState, sortBy, state, text);
    }

    /**
     * Components look up images by type id, other values by their own id. A raster image is
     * preferred over SVG, and plain text is used when neither exists. The sort value is taken from
     * domainOrder as it stands before setStateControl increments it, so a new button's position
     * matches its place in the domain.
     */
    private BarButton createBarButton(StateValue stateValue, ComponentBarData.SortBy sortBy, ImageState state, String text) {

        // components look up their image by type id
        String imageId = stateValue.getID();
        if (stateValue instanceof BaseComponent) {
            imageId = ((BaseComponent) stateValue).getTypeID();
        }

        ImageIcon imgIcon = getRasterIfExist(imageId, state);
        Element svg = getSvgIfExist(imageId, state);

        boolean isRaster = (imgIcon != null);
        boolean isSvg = !isRaster && (svg != null);

        BarButton button;
        if (isRaster) {
            button = createRasterButton(imgIcon, stateValue, text);
        } else if (isSvg) {
            button = createSvgButton(svg, stateValue, text);
        } else {
            button = createTextButton(stateValue, text);
        }

        Object sortValue = getSortValue(stateValue, sortBy);
        button.putClientProperty("pos", sortValue);

        int borderSize = componentBarData.getStyleNew().getButtonStyle().getBorderSize();
        button.setBorderSize(borderSize);

        // Keeps clicks on bar buttons from taking keyboard focus.
        button.setFocusable(false);
        return button;
    }

    /**
     * The format is matched exactly against the lowercase raster set, while the SVG check ignores
     * case.
     */
    private ImageIcon getRasterIfExist(String imageId, ImageState state) {
        ImageIcon imgIcon = null;
        String format = resourceResolver.getImageFormat(imageId, state);
        if (RASTER_EXTENSIONS.contains(format)) {
            imgIcon = resourceResolver.getIcon(imageId, state);
        }
        return imgIcon;
    }

    private Element getSvgIfExist(String imageId, ImageState state) {

        Element svg = null;
        String imgformat = resourceResolver.getImageFormat(imageId, state);
        if ("svg".equalsIgnoreCase(imgformat)) {
            svg = resourceResolver.getSvg(imageId, state);
        }
        return svg;
    }

    private BarButton createTextButton(StateValue stateValue, String text) {
        return createTextButton(stateValue.getID(), stateValue, text);
    }

    private BarButton createTextButton(BaseComponent compState, String text) {
        return createTextButton(compState.getTypeID(), (StateValue) compState, text);
    }

    private BarButton createTextButton(String id, StateValue stateValue, String text) {
        return new TextButton(text, stateValue);
    }

    /**
     * Formats that count as raster images; anything else falls through to the SVG check or a text
     * button.
     */
    private static final Set<String> RASTER_EXTENSIONS = new HashSet<>(Arrays.asList("png", "gif", "jpg", "jpeg"));

    private BarButton createRasterButton(ImageIcon icon, StateValue stateValue, String text) {
        // FIT image position makes the button fit its image into the configured image space.
        boolean fit = componentBarData.getStyleNew().getButtonStyle().getImagePos() == BarButton.ImagePosition.FIT;
        Dimension d = componentBarData.getStyleNew().getButtonStyle().getImageSpace();
        return new RasterButton(text, icon, stateValue, d, fit);
    }

    private BarButton createSvgButton(Element svg, StateValue stateValue, String text) {
        boolean fit = componentBarData.getStyleNew().getButtonStyle().getImagePos() == BarButton.ImagePosition.FIT;
        Dimension d = componentBarData.getStyleNew().getButtonStyle().getImageSpace();
        return new SvgButton(text, svg, stateValue, d, fit);
    }

    private Object getSortValue(StateValue compState, ComponentBarData.SortBy sorting) {
        // VARIABLE and LABEL cast to BaseComponent, so those sort modes require component values.
        // INSERTION uses domainOrder, like DEFAULT.
        switch (sorting) {
            case DEFAULT:
            case INSERTION:
                return domainOrder;
            case NAME:
                return compState.getName();
            case VARIABLE:
                return getSortVariableValue((BaseComponent) compState);
            case LABEL:
                return getSortLabelText((BaseComponent) compState);
            default:
                // Unlisted sort modes sort by value id.
                return compState.getID();
        }
    }

    /**
     * With a reference, only the matching label's text is used, the last match winning. Without
     * one, the texts of all labels are joined in order, for example "red" and "L" give "redL". An
     * empty result or no labels falls back to the component id.
     */
    private String getSortLabelText(BaseComponent comp) {
        List<ComponentBarLabel> labels = componentBarData.getLabels();
        if (labels == null || labels.isEmpty()) {
            logger.error("Sorting by 'label', but no labels defined");
            return comp.getID();
        }
        String result = "";
        for (ComponentBarLabel label : labels) {
            if (sortReference != null) {
                if (sortReference.equals(label.getId())) {
                    result = getLabelText(comp.getStateVector(), label);
                }
            } else {
                result += getLabelText(comp.getStateVector(), label);
            }
        }

        if (result != null && result.length() == 0) {
            logger.error("Sorting by 'label', but the label named '{}' was not found", sortReference);
            return comp.getID();
        }
        return result;
    }

    /**
     * Gives StateValue.NONE when no reference is configured or the component's state vector lacks
     * that variable, so such components still get a sort value.
     */
    private StateValue getSortVariableValue(BaseComponent comp) {
        if (sortReference == null) {
            logger.error("Sorting by variable but no sortvariable specified. Please set the attribute 'reference' to a valid variable");
            return StateValue.NONE;
        }
        if (!comp.getStateVector().isAvailable(sortReference)) {
            return StateValue.NONE;
        }
        return comp.getStateVector().getControl(sortReference).getValue();
    }

    /**
     * Chooses how sort values are compared: numbers for DEFAULT and INSERTION, state values for
     * VARIABLE, and strings for LABEL, NAME and anything else. Reverse sort wraps the chosen
     * comparator in Collections.reverseOrder, so the order flips while the same sort values are
     * kept.
     */
    public static Comparator<JButton> createComparator(ComponentBarData.SortData sortdata) {

        Comparator<JButton> c;

        ComponentBarData.SortBy sorting = sortdata.getSortBy();

        switch (sorting) {
            case DEFAULT:
            case INSERTION:
                c = new ComparatorUtility.NumberComparator();
                break;

            case VARIABLE:
                c = new ComparatorUtility.StateValueComparator();
                break;

            case LABEL:
            case NAME:
            default:
                c = new ComparatorUtility.StringComparator();
                break;
        }

        return sortdata.isReverseSort() ? Collections.reverseOrder(c) : c;
    }

    /**
     * Replaces the tab with an empty one but keeps the button cache. The new tab's scroll bar is
     * hooked up only at the next getTabs call.
     */
    public void clear() {
        tab = new SelectionBarComponentTab(comparator, componentBarData);
    }

    /**
     * Takes effect on the next setStateControl, which is when button enabled states are set.
     */
    public void setLocked(boolean flag) {
        this.locked = flag;
    }

    interface ScrollListener {
        public void scrollEvent(AdjustmentEvent event);
    }
}
