/*
 * A Swing panel that holds a BlockCanvas and redraws a list of blocks into that canvas's SVG
 * document. The constructor reads the fitting mode, outline visibility, background and border from
 * the layout data and sets up the canvas. setBlocks builds two tasks: the first sorts the blocks
 * and repaints them into the SVG root, and the second adds selection outlines and, for AUTO
 * fitting, fits the view. executeBlockUpdates queues both tasks on the canvas update queue when an
 * update manager exists. Otherwise it paints at once and defers the second task until a GVT
 * rendering completes.
 */
package com.milaren.util.gui.blocknew;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.ImageLayoutData;
import com.milaren.clientgui.reader.StyleOutlineData;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.KeyboardShortcutHelper;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.svg.SVGOMSVGElement;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.util.SVGConstants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class BlockPanel extends JPanel {
    
    /**
     * Compile-time switch; when true, the constructor appends a small circle that marks the origin
     * of the SVG root.
     */
    static final boolean SHOW_DEBUG = false;
    
    private final BlockCanvas canvas;
    
    private final Document doc;
    private final SVGOMSVGElement root;
    
    private final OutlineFactory outlineFactory;
    
    /**
     * This also decides whether the canvas receives events and whether setBlocks adds selection
     * outlines.
     */
    private final boolean isOutlineVisible;
    private final ImageLayoutData.Fitting fitting;

    /**
     * Kept in a field so that a later setBlocks call can unregister it before queuing new work.
     */
    private GVTTreeRendererAdapter rendererListener;
    
    /**
     * Constructs a blocks panel.
     * Items are view from the top-left corner.
     * @param itemData the image layout data of the panel
     */
    public BlockPanel (final ImageLayoutData itemData) {

        super(new GridBagLayout());
        
        this.fitting = itemData.getFitting();
        this.isOutlineVisible = itemData.isOutlineVisible();
        
        // Canvas events are enabled only when outlines are shown.
        final boolean eventsEnabled = this.isOutlineVisible;
        this.canvas = new BlockCanvas(eventsEnabled);
        this.canvas.setAvailableUserTransformations(itemData.getUserTransformations());
        // The document and its root are fetched once; every block and every outline is appended to
        // this same root.
        this.doc = this.canvas.getSVGDocument();
        this.root = (SVGOMSVGElement) this.doc.getDocumentElement();

        this.outlineFactory = new OutlineFactory(itemData.getOutlineSelectedStyle(), this.doc);

        setFocusable(false);
        addCanvas(this.canvas);
        // setBackground works on this.canvas, so it must run after the canvas is created above.
        setBackground(itemData);
        setOutline(itemData);

		if (GUIController.getInstance().getManager().isViewerUtilityShortcutsEnabled()) {
        	KeyboardShortcutHelper.addShortcutsForComponents(this.canvas);
        }
        
        if (SHOW_DEBUG) {
            addOrigo();
        }
        
    }

	/**
	 * A single grid cell with weights of 1 and fill BOTH gives the canvas all the space the panel
	 * receives.
	 */
	private void addCanvas(final BlockCanvas blockCanvas) {
		final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        add(blockCanvas, gbc);
	}
    
    /**
     * The default is a 1-pixel gray matte border; an outline style in the layout data replaces it.
     */
    private void setOutline (final ImageLayoutData itemData) {
    	final int thickness = 1;
        Border b = BorderFactory
    			.createMatteBorder(thickness, thickness, thickness, thickness, Color.GRAY);
    	final StyleOutlineData outline = itemData.getOutlineStyle();
    	if (outline != null) {
    		b = outline.getBorder();
    	}
    	setBorder(b);
    }
    
    private void setBackground (final ImageLayoutData itemData) {
    	// Both the panel and the canvas are non-opaque, so only the canvas background colour set
    	// below decides what shows; the transparent case uses a colour with alpha 0.
    	setOpaque(false);
		this.canvas.setOpaque(false);
		if (itemData.getBGTransparent()) {
			this.canvas.setBackground(new Color(0, true));
		} else {
			this.canvas.setBackground(itemData.getBGColor());
		}
    }
    
    /**
     * Adds a collection of blocks to the current panel.
     * The rendering tree is deleted and new one is created.
     * @param blocks all blocks needed to paint the component
     */
    public void setBlocks (final List<Block> blocks) {
        
        final Runnable paintBlocks = new Runnable() {
            
            @Override
            public void run() {
                // Sorting runs inside the task, on the same thread as the painting, and reorders
                // the caller's list in place.
                Collections.sort(blocks); // by layer
                // Old content is cleared first, so each call replaces the drawing rather than
                // adding to it.
                BlockPanel.this.canvas.clearContent();
                for (final Block block : blocks) {
                    block.paintSvg(BlockPanel.this.doc, BlockPanel.this.root);
                }
            }
        };
        
        final Runnable afterPaintBlocks  = new Runnable() {
        	
        	@Override
        	public void run () {
        		if (BlockPanel.this.isOutlineVisible) {
                    addSelectionOutline(blocks);
				}
				
				// Final touches
				if (BlockPanel.this.fitting == ImageLayoutData.Fitting.AUTO) {
					// This runs after the outlines have been appended to the root.
					BlockPanel.this.canvas.fitAll();
				}
            }
        };
        executeBlockUpdates(paintBlocks, afterPaintBlocks);
    }

	/**
	 * Makes sure updating blocks are done in the correct thread
	 * and makes sure that the GUI is synced on top of that.
	 * 
	 * @param paintBlocks the task painting the blocks
	 * @param afterPaintBlocks the task run after the blocks are painted
	 */
	private void executeBlockUpdates (
			final Runnable paintBlocks,
			final Runnable afterPaintBlocks
			) {

		// The previous call's listener is removed so that its queued after-paint task is not
		// triggered by later renderings.
		if (this.rendererListener != null) {
    		this.canvas.removeGVTTreeRendererListener(this.rendererListener);
    	}
		
		// Both tasks go onto the same queue in this order, so the outline step only runs after the
		// blocks are painted.
		if (this.canvas.getUpdateManager() != null) {
            this.canvas
                .getUpdateManager()
                .getUpdateRunnableQueue()
                .invokeLater(paintBlocks);
            
            this.canvas
            	.getUpdateManager()
            	.getUpdateRunnableQueue()
            	.invokeLater(afterPaintBlocks);
		} else {
		    // With no update manager yet, the blocks are painted on the calling thread, and the
		    // after-paint step waits for a completed GVT rendering.
		    paintBlocks.run();
			
        	if (this.rendererListener == null) {
    			this.rendererListener = new GVTTreeRendererAdapter() {
    	    		// The listener stays registered, so every completed rendering queues the
    	    		// afterPaintBlocks task captured when the listener was created.
    	    		public void gvtRenderingCompleted (final GVTTreeRendererEvent e) {
       					BlockPanel.this.canvas
       						.getUpdateManager()
       						.getUpdateRunnableQueue()
       						.invokeLater(afterPaintBlocks);
    				}
    			};
    	    	this.canvas.addGVTTreeRendererListener(this.rendererListener);
        	}
    	}

	}

    /**
     * The padding outline is appended first, then any multi-selection outlines, and the picked
     * outline last; SVG draws in document order, so the picked outline appears on top.
     */
    private void addSelectionOutline (final Collection<Block> allBlocks) {
        if (this.isOutlineVisible) {
            addPaddingOutline(allBlocks);
        	if (GUIController.getInstance().isInMultiSelectionMode()) {
            	addVisualSelectionMS(allBlocks);
        	}
        	addVisualSelection(allBlocks);
        }
    }

    private void addPaddingOutline (final Collection<Block> blocks) {
    	final Element e = this.outlineFactory.createTransparentOutline(blocks);
    	this.root.appendChild(e);
    }
    
    private void addVisualSelectionMS (final Collection<Block> blocks) {
        final Collection<BaseComponent> comps = GUIController
                .getInstance()
                .getMultiSelectionController()
                .getSelectedComponents(false);
        final Collection<Element> outlines = this.outlineFactory
        		.createAlternativeOutlines(blocks, comps);
        for (final Element o : outlines) {
        	this.root.appendChild(o);
        }
    }
    
    /**
     * Nothing is appended when the factory returns null for the current component.
     */
    private void addVisualSelection (final Collection<Block> blocks) {
        final BaseComponent comp = GUIController
                .getInstance()
                .getCurrentComponent();
        final Element outline = this.outlineFactory
        		.createPickedOutline(blocks, comp);
        if (outline != null) {
        	this.root.appendChild(outline);
        }
    }

    /**
     * Draws a yellow circle of radius 4 centred at (2,2), which covers the root origin.
     */
    private void addOrigo() {
        final Element origo = this.doc.createElementNS(SVGDOMImplementation.SVG_NAMESPACE_URI,
                SVGConstants.SVG_CIRCLE_TAG);
        origo.setAttributeNS(null, SVGConstants.SVG_CX_ATTRIBUTE, "2");
        origo.setAttributeNS(null, SVGConstants.SVG_CY_ATTRIBUTE, "2");
        origo.setAttributeNS(null, SVGConstants.SVG_R_ATTRIBUTE, "4");
        origo.setAttributeNS(null, SVGConstants.SVG_STROKE_ATTRIBUTE, "black");
        origo.setAttributeNS(null, SVGConstants.SVG_FILL_ATTRIBUTE, "yellow");
        this.root.appendChild(origo);
    }

}
