package com.milaren.clientgui.panels;

import com.milaren.clientgui.items.DFPanelGUIItem;
import com.milaren.clientgui.items.GUIItem;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.PanelData;
import com.milaren.util.gui.DFXYLayout;

import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Implementation of JPanel. The DFXYPanels are subPanels of the DFMainGUI and
 * their content are changed depending on what object is active in the main panel.
 * 
 * <p>The panel consists of an arbitrary selection of GUIItems placed at XY positions
 * relative a layout constants.
 * 
 *
 */
@SuppressWarnings("serial")
public class DFXYPanel extends CommonItemPanel {
	private final static Logger logger = LoggerFactory
            .getLogger("com.milaren.clientgui.panels.DFXYPanel");

    public DFXYPanel(PanelData panelData) {
		super(panelData);
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	protected void placeItems(List<GUIItem> guiItems) {
		// Layout and focus-cycle setup happen here, before any item is added.
		this.setLayout(new DFXYLayout());
        setFocusCycleRoot(true);
        
        //Passes the focus on to the items when the panel itself gains focus.
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                transferFocus();
            }
        });
        
		// Positions are looked up by item, so the tab-index sort below does not disturb them. For
		// flow panels this call sorts the list by position order first.
		Map<GUIItem, Point> itemPositions = calculatePositions(guiItems);
		
		// ContainerOrderFocusTraversalPolicy follows the order in which components are added.
		// Sorting first makes the add loop below put items in tab order.
		if (hasTabIndex(guiItems)) {
		    Comparator<GUIItem> compareTabIndex = new Comparator<GUIItem>() {
                @Override
                public int compare(GUIItem item1, GUIItem item2) {
                    int n1 = item1.getItemData().getTabindex();
                    int n2 = item2.getItemData().getTabindex();
                    // Integer.MAX_VALUE stands for "no tab index", so such items sort after
                    // indexed ones.
                    return n1-n2;
                }
            };

		    // Collections.sort is stable, so items with equal tab index keep their previous order.
		    Collections.sort(guiItems, compareTabIndex);

	        setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy());
		}

		for (GUIItem guiItem : guiItems) {
			GUIItemData data = guiItem.getItemData();
			// Item sizes must already be set when the items are created. They are used as they
			// are.
			int width = ((JPanel) guiItem).getWidth();
			int height = ((JPanel) guiItem).getHeight();

			Point position = itemPositions.get(guiItem);
			// An item without a computed position is never added to the panel.
			if (position != null) {
				int x = position.x;
				int y = position.y;
				this.addItem((DFPanelGUIItem) guiItem, data, x, y, width, height);
			} else {
				logger.error(
						"No position has been calculated for item '{}'. "
								+ "It will not be shown on the panel",guiItem);
			}
		}
	}

	/**
	 * If layout type 'Flow' is used, a PositionCalculator is set up to
	 * calculate positions according to that layout, using the objects
	 * position-index tag. If layout type 'XY' is used, the positions are
	 * calculated based on the position tag of each object together with the
	 * panel size.
	 */
	private Map<GUIItem, Point> calculatePositions(List<GUIItem> guiItems) {
		if (this.getData().getPanelType() == PanelData.PanelType.FLOWPANEL) {
			// The flow calculator gets only the panel height and receives the items in list order.
			// That is why the sort below must come first.
			PositionCalculator positionCalculator = new PositionCalculator(this.getData().getPositionData(), this.getSize().height);
		    Comparator<GUIItem> comparePositions = new Comparator<GUIItem>() {
                @Override
                public int compare(GUIItem item1, GUIItem item2) {
                    int n1 = item1.getItemData().getPositionOrder();
                    int n2 = item2.getItemData().getPositionOrder();
                    return n1-n2;
                }
            };
            Collections.sort(guiItems, comparePositions);
			Map<GUIItem, Point> positions  = positionCalculator.calculateFlowPositions(guiItems);
			return positions;
		} else {
			XYPositionCalculator positionCalculator = new XYPositionCalculator(
					this.getSize());
			return positionCalculator.calculateXYpositions(guiItems);
		}
		
	}
	
	/**
	 *  @return true iff any of the guiItems have tab index
     */
	private boolean hasTabIndex(List<GUIItem> guiItems) {
        for (GUIItem guiItem : guiItems) {
            // One item with a tab index is enough to switch the whole panel to tab ordering.
            if (guiItem.getItemData().getTabindex() < Integer.MAX_VALUE) {
                return true;
            }
        }
        return false;
	}

	/**
	 * Calculates fixed positions of the items from their layout data and the
	 * panel size.
	 */
	private static class XYPositionCalculator {

		private Dimension panelsize;

		/**
		 * Constructor
		 * Sets the size of the panel (used in position calculations)
		 * @param dimension Size of the panel
		 */
		XYPositionCalculator(Dimension dimension) {
			panelsize = dimension;
		}

		/**
		 * Calculates the x and y position of each item depending on the
		 * alignment used.
		 */
		Map<GUIItem, Point> calculateXYpositions(List<GUIItem> guiItems) {
			HashMap<GUIItem, Point> positions = new HashMap<GUIItem, Point>();
			for (GUIItem guiItem : guiItems) {
				int width = ((JPanel) guiItem).getWidth();
				int height = ((JPanel) guiItem).getHeight();
				GUIItemData data = guiItem.getItemData();
				int x = getXValue(data, width);
				int y = getYValue(data, height);
				positions.put(guiItem, new Point(x, y));
			}
			return positions;
		}

		private int getXValue(GUIItemData itemData, int guiItemWidth) {
			int x = 0;
			GUIItemData.HALIGNMENT strX = itemData.getLayoutData().getXAlignment();

			if (strX == GUIItemData.HALIGNMENT.CENTER) {
				int panelWidth = panelsize.width;
				int itemWidth = guiItemWidth;
				// For example, a panel 200 wide and an item 50 wide give x = 75.
				x = (panelWidth - itemWidth) / 2;
			} else if (strX == GUIItemData.HALIGNMENT.RIGHT) {
				int panelWidth = panelsize.width;
				// For example, a panel 200 wide and an item 50 wide give x = 150.
				x = panelWidth - guiItemWidth;
			} else if (strX == GUIItemData.HALIGNMENT.LEFT) {
				x = 0;
			} else {
				// With no alignment, the explicit x position is used. A bad number is logged and x
				// stays 0.
				try {
					x = itemData.getLayoutData().getXPositionInt();
				} catch (NumberFormatException e) {
					logger.error(
							"Wrong format for the x position for the item {}",
							itemData.getID());
				}
			}
			return x;
		}

		private int getYValue(GUIItemData itemData, int guiItemHeight) {
			int x = 0;
			GUIItemData.VALIGNMENT strY = itemData.getLayoutData().getYAlignment();
			// CENTER does not take the item height into account. For example, a panel 100 high
			// and an item 20 high give y = 50 for CENTER, 0 for TOP and 80 for BOTTOM.
			if (strY == GUIItemData.VALIGNMENT.CENTER) {
				int panelWidth = panelsize.height;
				x = panelWidth / 2;
			} else if (strY == GUIItemData.VALIGNMENT.BOTTOM) {
				int panelWidth = panelsize.height;
				x = panelWidth - guiItemHeight;
			} else if (strY == GUIItemData.VALIGNMENT.TOP) {
				x = 0;
			} else {
				try {
					// With no alignment, the explicit y position is used. A bad number is logged
					// and y stays 0.
					x = itemData.getLayoutData().getYPositionInt();
				} catch (NumberFormatException e) {
					logger.error(
							"Wrong format for the y position for the item {}",
							itemData.getID());
				}
			}
			return x;
		}
	}
}
