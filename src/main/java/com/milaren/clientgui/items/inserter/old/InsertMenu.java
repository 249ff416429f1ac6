/*
 * Builds and drives a scrollable insert menu drawn into an off-screen MasterImage. gfxInit sizes
 * the component and turns the InsertMenuData and InsertSubMenuData images into item, text and
 * button sprites. It wraps them in one InsertMenuFrame plus one ScrollPanelArea per submenu, then
 * wires the listeners. Each gfxUpdate renders the frame and stacks the areas vertically, with the
 * first one shifted by dragY, and eases dragY back when the content ends well above the bottom.
 * Mouse press and drag change dragY, which rendering also reads. Item and free-button clicks go to
 * the InserterLogic, while enable/disable and default open/close changes are queued on
 * GuiExecutor.
 */
package com.milaren.clientgui.items.inserter.old;

import com.milaren.util.gui.GuiExecutor;
import com.milaren.util.gui.gfx.engine.ActionSprite;
import com.milaren.util.gui.gfx.engine.GFXApplet;
import com.milaren.util.gui.gfx.engine.MasterImage;
import com.milaren.util.gui.gfx.engine.Sprite;
import com.milaren.util.gui.gfx.engine.SpriteEffectFactory;
import com.milaren.util.gui.gfx.engine.SpritePlacement;
import com.milaren.util.gui.gfx.engine.TextFactory;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @uml.dependency   supplier="com.milaren.clientgui.items.inserter.old.InsertMenuData"
 */
/**
 * @uml.dependency   supplier="com.milaren.clientgui.items.inserter.old.InsertMenuFrame"
 */
/**
 * @uml.dependency   supplier="com.milaren.clientgui.items.inserter.old.InsertSubMenuData"
 */
public class InsertMenu extends GFXApplet implements MouseMotionListener, MouseListener {

    private static final Logger logger = LoggerFactory
            .getLogger("com.milaren.clientgui.items.inserter.InsertMenu");

    /**
     * Draws the border, header text and optional free button; created in initMenuGraphics, so it
     * is null until gfxInit has run.
     */
    private InsertMenuFrame imFrame;
    /**
     * One area per submenu, in the same order as insertSubMenuData; null until initMenuGraphics
     * builds it.
     */
    private ScrollPanelArea[] imArea;

    private InsertSubMenuData[] insertSubMenuData;
    private InsertMenuData insertMenudata;
    /**
     * Height of the bottom border image; mouseDragged compares the content end against the
     * component height minus this value.
     */
    private int buttomHeight;

    public static final String FREE_BUTTON_CLICKED = "FREE";
    public static final String ITEM_CLICKED = "ITEM";
    /**
     * Free button sprite, built in createRuntimeImages only when useFree is set; otherwise it
     * stays null and is passed as null to the frame.
     */
    protected ActionSprite as;

    private InserterLogic master;

    private MasterImage image;
    /**
     * Vertical scroll offset in pixels applied to the first area; mouse handlers and gfxUpdate
     * both write it, and volatile makes each side see the other's writes.
     */
    private volatile int dragY = 0;
    /**
     * Offset of the content's end inside the area rectangle, as computed by the last gfxUpdate;
     * mouseDragged reads it to stop upward scrolling.
     */
    private int y;
    /**
     * Y of the last press or drag event, so each drag event adds only the movement since the
     * previous event.
     */
    private volatile int pressedY;
    private ActionListener itemListener;
    private ActionListener freeButtonListener;

    /**
     * Only stores its arguments; no graphics are built until gfxInit, so the data must be complete
     * by then.
     */
    InsertMenu(InsertMenuData menuData, InsertSubMenuData[] subMenuData,
            InserterLogic logic) {
        master = logic;
        insertMenudata = menuData;
        insertSubMenuData = subMenuData;
    }

    @Override
    public void destroy() {
        // cleanup code
        // NOTE: All cleanUp calls should only be used if the object is
        // going to be removed and not used again. It may mess up the
        // images otherwise.
        try {
            // Listeners are removed before imFrame and imArea are cleaned up and nulled, because
            // the remove methods dereference both.
            if (freeButtonListener != null) {
                this.removeFreeButtonListener(freeButtonListener);
            }
            if (itemListener != null) {
                this.removeItemListener(itemListener);
            }

            insertMenudata = null;
            master = null;

            if (as != null) {
                as.cleanUp();
                as = null;
            }
            if (imFrame != null) {
                imFrame.cleanUp();
                imFrame = null;
            }

            insertSubMenuData = null;
            if (imArea != null) {
                int length = imArea.length;
                for (int i = 0; i < length; i++) {
                    ScrollPanelArea spa = imArea[i];
                    spa.cleanUp();
                    spa = null;
                }
                imArea = null;
            }

            if (image != null) {
                image.cleanUp();
                image = null;
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed so that super.destroy below still runs.
            logger.error("Failed to destroy the insertMenu object ", e);
        }
        super.destroy();
    }

    @Override
    public void gfxInit() {
        // The size comes from the menu data; getWidth and getHeight are overridden to report the
        // same values.
        this.setSize(insertMenudata.width, insertMenudata.height);
        this.setBackground(insertMenudata.backgroundColor);
        // Must run before setupListeners, because listener registration walks imArea and uses
        // imFrame, and both are created here.
        this.initImage();
        // listeners
        this.setupListeners();
    }

    @Override
    public void gfxUpdate(Graphics g) {
        // The clip is reset to the whole image each frame before the frame and the areas draw into
        // it.
        image.setClipRect(0, 0, image.width, image.height);
        imFrame.render(image);
        // The first area starts at offset 0 and is scrolled by dragY. Subtracting the area
        // rectangle's y turns the returned absolute y into an offset inside the area, and the next
        // area starts from that offset, so the areas stack one below another.
        y = imArea[0].render(image, imFrame.getAreaRectangle(), 0, dragY);
        y = y - imFrame.getAreaRectangle().y;

        for (int i = 1; i < imArea.length; i++) {
            y = imArea[i].render(image, imFrame.getAreaRectangle(), y, 0);
            y = y - imFrame.getAreaRectangle().y;
        }

        // Example: image.height 400 and y 300 give a gap of 100, which exceeds 50. dragY then
        // drops by 100*0.1+1 = 11 each frame until it is clamped at 0, pulling the content back
        // down.
        if (y + 50 < image.height) {
            if (dragY > 0) {
                dragY = dragY - (int) ((image.height - y) * 0.1) - 1;
                if (dragY < 0) {
                    dragY = 0;
                }
            }
        }

        shownImage = image.update();
    }

    private void initImage() {
        // Runtime sprites and the free button must exist first, because initMenuGraphics reads the
        // item sprites and passes the free button to the frame.
        createRuntimeImages(insertMenudata, insertSubMenuData);
        initMenuGraphics(insertMenudata, insertSubMenuData);
        buttomHeight = insertMenudata.imgBottom.getHeight(this);
        this.image = new MasterImage(this, insertMenudata.width,
                insertMenudata.height);

        // The default open state is applied asynchronously through GuiExecutor, not before
        // initImage returns.
        this.setDefaultOpenClose();
    }

    private void setupListeners() {
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        // Item clicks from any area are passed unchanged to InserterLogic.itemClicked. The
        // free-button listener is created only when useFree is set, and it passes this menu to
        // freeClicked.
        itemListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                master.itemClicked(e);
            }
        };
        this.addItemListener(itemListener);

        if (insertMenudata.useFree) {
            freeButtonListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    master.freeClicked(InsertMenu.this);
                }
            };
            this.addFreeButtonListener(freeButtonListener);
        }
    }

    /**
     * Enables items in list. Items that are not in list becomes disabled.
     *
     * @param ids
     */
    public void enableItems(final List<String> ids) {
        // The change runs as a GuiExecutor task rather than on the caller's thread; ids is
        // captured by the task and read when it runs.
        Runnable doit = new Runnable() {

            public void run() {
                for (ScrollPanelArea element : imArea) {
                    element.enableDisableSprite(ids, false);
                }
            }
        };
        GuiExecutor.getInstance().execute(doit);
    }

    public void disableAllItems() {
        Runnable doit = new Runnable() {

            public void run() {
                // Every area receives true for all of its sprites; the work is queued on
                // GuiExecutor like enableItems.
                for (ScrollPanelArea element : imArea) {
                    element.enableDisableAllSprite(true);
                }
            }
        };
        GuiExecutor.getInstance().execute(doit);
    }

    /**
     * Adds actionlistener to only this components
     *
     * @param al
     */
    public void addItemListener(ActionListener al) {
        // The same listener is registered with every area so clicks from any submenu reach it;
        // requires imArea, so it is only valid after initMenuGraphics.
        for (ScrollPanelArea element : imArea) {
            element.addSpriteIDListener(al);
        }
    }

    public void removeItemListener(ActionListener al) {
        for (ScrollPanelArea element : imArea) {
            element.removeSpriteIDListener(al);
        }
    }

    public void addFreeButtonListener(ActionListener al) {
        imFrame.addFreeSpriteListener(al);
    }

    public void removeFreeButtonListener(ActionListener al) {
        imFrame.removeFreeSpriteListener(al);
    }

    private void initMenuGraphics(InsertMenuData menu,
            InsertSubMenuData[] submenus) {
        // Indexes match the submenus array, which openMenu relies on.
        imArea = new ScrollPanelArea[submenus.length];

        TextFactory tsf = new TextFactory(this);
        // The header text sprite is sized to the top border image and positioned by menuPlacement.
        Sprite tText = tsf.createTextSprite(menu.imgTop.getWidth(null),
                menu.imgTop.getHeight(null), menu.menuText, // text
                menu.menuFont, // font
                menu.menuTextColor); // text color;

        SpritePlacement tTextPlacement = new SpritePlacement(menu.menuPlacement);

        SpritePlacement freePlacement = new SpritePlacement(menu.freePlacement);

        // The frame sits at 0,0 and covers the full menu width and height; as is null here when no
        // free button is used.
        imFrame = new InsertMenuFrame(new Sprite(menu.imgTop), new Sprite(
                menu.imgBottom), // 1
                new Sprite(menu.imgLeftSide), // 2
                new Sprite(menu.imgRightSide), // 3
                menu.width, // 4
                menu.height, // 5
                0, //xpos
                0, //ypos
                this, // 8
                as, freePlacement,

                tText, tTextPlacement, menu.backgroundColor.getRGB());

        PanelActionSprite[] ac = null;

        for (int nrSub = 0; nrSub < submenus.length; nrSub++) {
            // A new array is built for each submenu and handed only to that submenu's area. Each
            // item's state sprites come from the images createRuntimeSprite stored in its
            // InsertMenuItemData, with enabled image and plain text as the initial blit sprites.
            ac = new PanelActionSprite[submenus[nrSub].items.length];

            for (int i = 0; i < submenus[nrSub].items.length; i++) {
                PanelActionSprite asprite = new PanelActionSprite();
                asprite.normal = submenus[nrSub].items[i].imgItemEnabled;
                asprite.sprToBlit = submenus[nrSub].items[i].imgItemEnabled;
                asprite.mouseover = submenus[nrSub].items[i].imgItemOn;
                asprite.mouseovertext = submenus[nrSub].items[i].imgTextOver;
                asprite.desabledtext = submenus[nrSub].items[i].imgTextDisabled;
                asprite.disabled = submenus[nrSub].items[i].imgItemOff;
                asprite.normaltext = submenus[nrSub].items[i].imgText;
                asprite.sprTextToBlit = submenus[nrSub].items[i].imgText;
                asprite.mouseoverdesc = submenus[nrSub].items[i].imgDescription;
                asprite.id = submenus[nrSub].items[i].id;
                ac[i] = asprite;
            }

            SpriteEffectFactory sef = new SpriteEffectFactory();

            // ac1 shows the open image and ac2 the close image; their mouseover is a plain copy
            // unless buttonHighlightEffects are defined.
            ActionSprite ac1 = new ActionSprite();
            ac1.sprToBlit = new Sprite(submenus[nrSub].imgSubMenuOpen);
            ActionSprite ac2 = new ActionSprite();
            ac2.sprToBlit = new Sprite(submenus[nrSub].imgSubMenuClose);

            ac1.mouseover = new Sprite(submenus[nrSub].imgSubMenuOpen);
            ac2.mouseover = new Sprite(submenus[nrSub].imgSubMenuClose);

            if (menu.buttonHighlightEffects != null) {
                ac1.mouseover = sef.createEffect(ac1.mouseover,
                        menu.buttonHighlightEffects);

                ac2.mouseover = sef.createEffect(ac2.mouseover,
                        menu.buttonHighlightEffects);
            }

            SpritePlacement spIcon = new SpritePlacement(
                    submenus[nrSub].iconPlacement);
            SpritePlacement spIconText = new SpritePlacement(
                    submenus[nrSub].iconTextPlacement);

            SpritePlacement spocBut = new SpritePlacement(
                    submenus[nrSub].openClosePlacement);

            Sprite topText = tsf.createTextSprite(
                    submenus[nrSub].imgTop.getWidth(null),
                    submenus[nrSub].imgTop.getHeight(null),
                    submenus[nrSub].name, submenus[nrSub].subMenufont,
                    submenus[nrSub].subMenuTextColor);

            SpritePlacement topTextPlacement = new SpritePlacement(
                    submenus[nrSub].topTextPlacement);

            // Each area gets the frame's area rectangle, the same one gfxUpdate renders into,
            // along with the menu-wide column count and scroll speed and the submenu's own
            // openOnStart flag.
            imArea[nrSub] = new ScrollPanelArea(ac, spIcon, spIconText,
                    new Sprite(submenus[nrSub].imgTop),

                    topText, topTextPlacement, new Sprite(
                            submenus[nrSub].imgMenuSeperator),
                    // desabled
                    ac1,
                    // enabled
                    ac2,
                    // opencloseplacement
                    spocBut,
                    // enabled
                    true, new Sprite(submenus[nrSub].imgItemBackgroundL),

                    new Sprite(submenus[nrSub].imgItemBackgroundM),

                    new Sprite(submenus[nrSub].imgItemBackgroundR), null, this,
                    imFrame.getAreaRectangle(), menu.nrHorizontalItems,
                    menu.scrollSpeed, submenus[nrSub].openOnStart);
        }
    }

    private void createRuntimeImages(InsertMenuData menu,
            InsertSubMenuData[] submenus) {
        TextFactory tsf = new TextFactory(this);
        SpriteEffectFactory sef = new SpriteEffectFactory();
        // creates the textimages
        for (InsertSubMenuData submenu : submenus) {
            // Each item's generated sprites are written back into its InsertMenuItemData for
            // initMenuGraphics to read.
            for (int b = 0; b < submenu.items.length; b++) {
                InsertMenuItemData menuitem = submenu.items[b];
                createRuntimeSprite(submenu, menuitem, tsf, sef, menu);
            }
        }
        // The mouseover and pressed states share one sprite: a highlighted copy when button
        // effects exist, otherwise the normal sprite itself.
        if (menu.useFree) {
            as = new ActionSprite();
            as.normal = new Sprite(menu.imgFree);
            as.sprToBlit = as.normal;
            if (menu.buttonHighlightEffects != null) {
                as.mouseover = sef.createEffect(
                        new Sprite(menu.imgFree), menu.buttonHighlightEffects);
                as.mousepressed = as.mouseover;
            } else {
                as.mouseover = as.normal;
                as.mousepressed = as.normal;
            }
        }
    }

    private void createRuntimeSprite(InsertSubMenuData submenu,
            InsertMenuItemData menuitem, TextFactory tsf,
            SpriteEffectFactory sef, InsertMenuData menudata) {
        // The name text sprite takes the item image's width and height so the text lines up over
        // the item.
        menuitem.imgText = tsf.createTextSprite(menuitem.imgItem.getWidth(null),
                menuitem.imgItem.getHeight(null), menuitem.name,
                submenu.itemFont, submenu.itemColor);

        // The description sprite spans the menu width, taken from the overridden getWidth.
        menuitem.imgDescription = tsf.createTextSprite(getWidth(), -1,
                menuitem.description, submenu.descriptionFont,
                submenu.descriptionColor);

        if (menuitem.imgText != null && menuitem.imgText.imgSprite != null) {
            menuitem.imgTextDisabled = new Sprite();
        }
        // The disabled text starts as a new MasterImage built from the name text image, then gets
        // itemTextDisableEffects. When no effects exist, a warning is logged and the plain copy is
        // kept.
        menuitem.imgTextDisabled.imgSprite = new MasterImage(menuitem.imgText.imgSprite);
        if (menudata.itemTextDisableEffects != null) {
            menuitem.imgTextDisabled = sef.createEffect(
                    menuitem.imgTextDisabled, menudata.itemTextDisableEffects);
        } else {
            logger.warn("No effects for item text disabled (pt. uses item disabled)");
        }

        // normaltext = normal text
        // disabledtext = text in disabled items
        // normal = normal image
        // normaltext = normal text in item
        // disabled = image if the item is disabled
        // desabledtext = text in disabled item
        menuitem.imgItemEnabled = new Sprite();
        // The enabled, disabled and mouseover item states each get their own MasterImage built
        // from imgItem before any effect is applied.
        menuitem.imgItemEnabled.imgSprite = new MasterImage(this, menuitem.imgItem);

        menuitem.imgItemOff = new Sprite();
        menuitem.imgItemOff.imgSprite = new MasterImage(this,menuitem.imgItem);
        if (menudata.itemDisableEffects != null) {
            menuitem.imgItemOff = sef.createEffect(menuitem.imgItemOff,
                    menudata.itemDisableEffects);
        } else {
            logger.warn("No effects for item disabled");
        }

        // create the mouseover images
        menuitem.imgItemOn = new Sprite();
        menuitem.imgItemOn.imgSprite = new MasterImage(this,menuitem.imgItem);

        if (menudata.itemHighlightEffects != null) {
            menuitem.imgItemOn = sef.createEffect(menuitem.imgItemOn,
                    menudata.itemHighlightEffects);
        } else {
            logger.warn("No effects for item mouseover");
        }

        menuitem.imgTextOver = new Sprite();
        // The mouseover text copies the name text; unlike the other states, nothing is logged when
        // its effects are absent.
        menuitem.imgTextOver.imgSprite = new MasterImage(menuitem.imgText.imgSprite);

        if (menudata.itemTextHighlightEffects != null) {
            menuitem.imgTextOver = sef.createEffect(menuitem.imgTextOver,
                    menudata.itemTextHighlightEffects);
        }
    }

    /**
     * Reports the configured menu size rather than the component's current size;
     * createRuntimeSprite uses it for the description width.
     */
    public int getWidth() {
        return insertMenudata.width;
    }

    public int getHeight() {
        return insertMenudata.height;
    }

    public void setDefaultOpenClose() {
        Runnable doit = new Runnable() {

            public void run() {
                for (ScrollPanelArea element : imArea) {
                    element.setDefaultOpenClose();
                }
            }
        };
        GuiExecutor.getInstance().execute(doit);
    }

    public void closeAll() {
        // closeAll and openMenu act directly on the calling thread, unlike the GuiExecutor-based
        // methods.
        for (ScrollPanelArea element : imArea) {
            element.close();
        }
    }

    public void openMenu(int menunr) {
        // menunr must be between 0 and the number of submenus minus 1, or the array access throws.
        imArea[menunr].open();
    }

    public void mouseExited(MouseEvent e) {
        // Repaints on exit so hover highlighting can be redrawn.
        repaint();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        pressedY = e.getY();
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
        //if menu goes to far up
        dragY += pressedY - e.getY();
        if (dragY < 0) {
            dragY = 0;
        } else if (y < this.getSize().height-buttomHeight) {
            if (pressedY - e.getY() > 0) {
                dragY -= (pressedY - e.getY());
            }
        }

        // Resetting the reference point makes the next drag event measure only the new movement.
        pressedY = e.getY();
        repaint();
    }
}
