/*
 * Turns a style tag tree into one StyleData object. parseStyle creates a fresh StyleData from the
 * tag's "id" and hands each direct child to parseSubTags. parseSubTags matches the child's name,
 * ignoring case, against the *_style constants and calls the parser for that category. Each
 * category parser walks its own children, builds one data object per child from its attributes,
 * fills missing values from GUIProperty defaults or literal fallbacks, and adds the result to the
 * shared styleData field. References between styles are resolved only after every child has been
 * added. Failures are mostly logged rather than thrown, and the place of each try block decides
 * whether one entry or the rest of its group is lost.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.conf.awt.Decoder;
import com.milaren.clientgui.items.selectionbar.buttons.BarButton;
import com.milaren.core.proto.Table;
import com.milaren.core.proto.reader.ProtoReaderGeneral;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;
import com.milaren.util.ParamParser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.net.URL;

import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses a style tag and its sub tags into a {@link StyleData}.
 */
public class ProtoReaderGUIStyle {
    private static final Logger logger = LoggerFactory.getLogger(ProtoReaderGUIStyle.class.getName());
    /**
     * Shared output of every parse helper. parseStyle replaces it on each call, so the helpers
     * only write into the object of the parse that is running.
     */
    private StyleData styleData = null;

    /**
     * Holds all tags allowed within the Style tag.
     */
    private static final String STYLE_TAB = "tabs_style";
    /**
     * Child tag names are compared with these constants ignoring case. A child whose name matches
     * none of them is skipped without any log message.
     */
    private static final String STYLE_FONT = "fonts_style";
    private static final String STYLE_IMAGE = "images_style";
    private static final String STYLE_ITEM = "items_style";
    private static final String STYLE_MENUS = "menus_style";
    private static final String STYLE_PANEL = "panels_style";
    private static final String STYLE_BORDER = "borders_style";
    private static final String STYLE_FORMATS = "unitconversions_style";
    private static final String STYLE_OUTLINES = "outlines_style";
    
    
    /**
     * Builds the StyleData in three steps: create it from the tag's id, parse every child in
     * document order, then resolve references. Only a NullPointerException is caught here. It can
     * come from the parsers that have no try block of their own (unit conversions, outlines). The
     * method then returns whatever styleData holds at that point: a partly filled object if the
     * failure came after construction.
     */
    public StyleData parseStyle(Tag tag) {
        try {
            String styleId = tag.getParameter("id");
            styleData = new StyleData(styleId);
            for (Tag subTag : tag) {
                parseSubTags(subTag);
            }
            // Runs once, after every child has been added, so every parsed sub style is present
            // when references are resolved, whatever its order in the tag.
            styleData.resolveReferences(styleData);
        } catch (NullPointerException ne) {
            logger.error("Not able to parse the styles for the tag {}", tag);
        }
        return styleData;
    }

    /**
     * Parses a single sub tag according to its name.
     * 
     * @param t a subtag.
     */
    private void parseSubTags(Tag t) {
        // Guards against a null child so that getName below cannot throw.
        if (t == null) {
            return;
        }
        String styleName = t.getName();

        // A subtag method should only handle one type.
        if (styleName.equalsIgnoreCase(STYLE_TAB)) {
            parseTab(t);
        }
        if (styleName.equalsIgnoreCase(STYLE_FONT)) {
            parseFont(t);
        }
        if (styleName.equalsIgnoreCase(STYLE_BORDER)) {
            parseBorder(t);
        }
        if (styleName.equalsIgnoreCase(STYLE_IMAGE)) {
            parseImage(t);
        }
        if (styleName.equalsIgnoreCase(STYLE_PANEL)) {
            parsePanels(t);
        }
        if (styleName.equalsIgnoreCase(STYLE_ITEM)) {
            parseItems(t);
        }
        if (styleName.equalsIgnoreCase(STYLE_MENUS)) {
            parseMenus(t);
        }
        if (styleName.equalsIgnoreCase(STYLE_FORMATS)) {
            parseFormats(t);
        }
        if (styleName.equalsIgnoreCase(STYLE_OUTLINES)) {
            parseOutlines(t);
        }
    }

    /**
     * This method parses the unit conversion styles.
     * 
     * <unitconversions_style>
     *     <unitconversion id="inch" pattern="0,#,##0.000 in" factor="0.03937" />
     *     <unitconversion id="mm" pattern="0,#,##0 mm" factor="1" lang="en" />
     *     <unitconversion id="COM" factor="1.3333" pattern="COM" lang="de">
     *         <table>
     *             <colheader>
     *                 <cell>x</cell>
     *             </colheader>
     *             <rowheader width="100">
     *                 <cell>y</cell>
     *             </rowheader>
     *             <column>
     *                 <cell>0</cell>
     *                 <cell>50</cell>
     *                 <cell>100</cell>
     *             </column>
     *             <column>
     *                 <cell>0.0</cell>
     *                 <cell id="FATEST">0.5</cell>
     *                 <cell>1.0</cell>
     *             </column>
     *          </table>
     *     </unitconversion>
     * </unitconversions_style>
     * 
     * @param tag
     */
    private void parseFormats(Tag tag) {
        // No try here, so an exception in one unitconversion propagates to parseStyle, which only
        // catches a NullPointerException. Children without an id are skipped. Missing attributes
        // default to factor "1" and empty prefix, postfix and pattern. For example, id="inch"
        // factor="0.03937" gives factor "0.03937", empty prefix and postfix, no country and no
        // table.
        for (Tag unitTag : tag) { // for each unitconversion
            String id = unitTag.getParameter("id");
            if (id == null) {
                continue;
            }
            // Basic parameters
            String calc = unitTag.getParameter("factor", "1");
            String prefix = unitTag.getParameter("prefix", "");
            String postfix = unitTag.getParameter("postfix", "");
            String pattern = unitTag.getParameter("pattern", "");
            // The constructor takes postfix before prefix; keep this order if arguments are added.
            UnitConversionData ssm = new UnitConversionData(id, calc, postfix, prefix, pattern);
            
            // country
            String country = unitTag.getParameter("lang", null);
            // lang is applied only when present, so otherwise the object keeps whatever country it
            // was constructed with.
            if (country != null) {
                ssm.setCountry(country);
            }
            
            // table
            Tag tabletag = unitTag.getSubtag("table");
            // The table child is converted with the general table parser, and only its getTable()
            // content is stored on the conversion.
            if (tabletag != null) {
                Table parseTable = ProtoReaderGeneral.parseTable(tabletag);
                ssm.setUnitTable(parseTable.getTable());
            }
                                
            styleData.addUnitConversion(ssm);
        }
    }

    /**
     * This method parses a submenu style.
     * 
     * @param tag
     */
    private void parseMenus(Tag tag) {
        // Each menu child has its own try, so a failing child is logged and the remaining children
        // are still parsed. Every attribute is copied as is, with no defaults, so a missing
        // attribute leaves null on the data object. The attribute names, including
        // "middelitembackgroundgif" and "seperatorgif", must be spelled exactly like this in the
        // style file.
        for (Tag subTag : tag) {
            try {
                String id = subTag.getParameter("id");
                StyleSubMenuData ssm = new StyleSubMenuData(id);
                String tmp = subTag.getParameter("buttonplacement");
                ssm.buttonPlacement = tmp;
                tmp = subTag.getParameter("closegif");
                ssm.closeIMG = tmp;
                tmp = subTag.getParameter("descriptionfont_reference");
                ssm.setFontDescription(tmp);
                tmp = subTag.getParameter("headerfont_reference");
                ssm.setFontHeader(tmp);
                tmp = subTag.getParameter("itemfont_reference");
                ssm.setFontItems(tmp);
                tmp = subTag.getParameter("headertextplacement");
                ssm.headerTextPlacement = tmp;
                tmp = subTag.getParameter("itemplacement");
                ssm.itemPlacement = tmp;
                tmp = subTag.getParameter("itemtextplacement");
                ssm.itemTextPlacement = tmp;
                tmp = subTag.getParameter("leftitembackgroundgif");
                ssm.leftItembgIMG = tmp;
                tmp = subTag.getParameter("middelitembackgroundgif");
                ssm.middleItembgIMG = tmp;
                tmp = subTag.getParameter("opengif");
                ssm.openIMG = tmp;
                tmp = subTag.getParameter("rightitembackgroundgif");
                ssm.rightItembgIMG = tmp;
                tmp = subTag.getParameter("seperatorgif");
                ssm.seperatorIMG = tmp;
                tmp = subTag.getParameter("topgif");
                ssm.topIMG = tmp;
                styleData.addSubStyle(ssm);
            } catch (Exception e) {
                logger.error("Unhandled exception in reading the style for the subMenu", e);
            }
        }
    }

    /**
     * The try surrounds the whole loop. A failure therefore stops parsing at that border child:
     * earlier borders stay added, and later ones are lost. All attributes are copied as is, so
     * missing ones are null.
     */
    private void parseBorder(Tag tag) {
        try {
            for (Tag subTag : tag) {
                String id = subTag.getParameter("id");
                StyleBorderData sbd = new StyleBorderData(id);
                String param = subTag.getParameter("below_leftImage");
                sbd.setBelow_left(param);
                param = subTag.getParameter("below_rightImage");
                sbd.setBelow_right(param);
                param = subTag.getParameter("below_SpacerImage");
                sbd.setBelow_spacer(param);
                param = subTag.getParameter("font_reference");
                sbd.setFont(param);
                param = subTag.getParameter("left_SpacerImage");
                sbd.setLeft_spacer(param);
                param = subTag.getParameter("right_SpacerImage");
                sbd.setRight_spacer(param);
                param = subTag.getParameter("top_leftImage");
                sbd.setTop_left(param);
                param = subTag.getParameter("top_rightImage");
                sbd.setTop_right(param);
                param = subTag.getParameter("top_SpacerImage");
                sbd.setTop_spacer(param);
                styleData.addSubStyle(sbd);
            }
        } catch (Exception e) {
            logger.error("Failed to parse border style ", e);
        }
    }

    /**
     * Parses the font style.
     * 
     * Loads font file if specified.
     * 
     * <font_resources>
     *   <font_face file="fonts/foo.ttf" />
     * </font_resources>
     * 
     * @param tag
     */
    private void parseFont(Tag tag) {
        // Children named font_resources only register font files and create no style, which is why
        // the loop continues after them. Every other child becomes a StyleFontData. Missing bold,
        // italic, fontname and size values come from GUIProperty defaults. One try covers the
        // loop, so an exception ends font parsing for this tag.
        try {
            for (Tag subTag : tag) {
                if (subTag.nameIs("font_resources")) {
                    for (Tag fontFaceTag : subTag) {
                        if (fontFaceTag.nameIs("font_face")) {
                            String path = fontFaceTag.getParameter("file", false);
                            // The boolean result of registerFont is ignored; a font that fails to
                            // load is only logged.
                            registerFont(path);
                        }
                    }
                    continue;   
                }
                String id = subTag.getParameter("id");
                StyleFontData sfd = new StyleFontData(id);
                String param = subTag.getParameter("bold");
                if (param == null) {
                    // If the default property is also missing, param stays null and
                    // equalsIgnoreCase throws. The outer catch then logs it and ends font parsing.
                    param = GUIProperty.getDefaultProperty("style_font_bold");
                }
                // Only "true", ignoring case, enables bold. For example, bold="TRUE" gives true,
                // and bold="yes" or bold="1" gives false. The same rule applies to italic below.
                if (param.equalsIgnoreCase("true")) {
                    sfd.setBold(true);
                } else {
                    sfd.setBold(false);
                }
                param = subTag.getParameter("italic");
                if (param == null) {
                    param = GUIProperty.getDefaultProperty("style_font_italic");
                }
                if (param.equalsIgnoreCase("true")) {
                    sfd.setItalic(true);
                } else {
                    sfd.setItalic(false);
                }
                param = subTag.getParameter("fontname");
                if (param == null) {
                    param = GUIProperty.getDefaultProperty("style_font_name");
                }
                sfd.setFontName(param);
                param = subTag.getParameter("size");
                if (param == null) {
                    param = GUIProperty.getDefaultProperty("style_font_size");
                }
                sfd.setSize(param);
                param = subTag.getParameter("color");
                // Color is always resolved through parseColor, so a missing or undecodable color
                // ends up as the default font color.
                sfd.setColor(parseColor(param));
                styleData.addSubStyle(sfd);
            }
        } catch (Exception e) {
            logger.error("Failed to parse a font style.", e);
        }
    }

    /**
     * Resolves the path through GUIController's resource lookup, reads it as a TrueType font and
     * registers it with the local graphics environment, so later font lookups by its name can find
     * it. Returns true only when registration succeeds. When the resource is not found, url is
     * null and openStream throws. The generic catch tells this case apart by checking url, so it
     * can log "could not find" instead of a stack trace.
     */
    private boolean registerFont(String path) {
        URL url = GUIController.getInstance().getResourceUrl(path);
        try {
            Font font = Font.createFont(Font.TRUETYPE_FONT, url.openStream());
            GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
            logger.info("Successfully registered font: " + font.getFontName() + " (" + path + ")");
            return true;
        } catch (FontFormatException e) {
            logger.error("Something is wrong with the font: " + path);
            e.printStackTrace();
        } catch (Exception e) {
            if (url == null) {
                logger.error("Could not find the file: " + path);
            } else {
                logger.error("Failed registering font: " + path);
                e.printStackTrace();                
            }
        }
        return false;
    }

    /**
     * Parses a color string, falling back to the default font color.
     * 
     * @param colorString
     * @return the default font color if the given colorString can't be decoded, or a gray color if neither can be read
     */
    private Color parseColor(String colorString) {
        // Resolves a color in up to three steps. It uses the given string, or the style_font_color
        // default when the string is null. If decoding that throws or yields null, it decodes the
        // default again. If that second decode throws, it uses gray (100,100,100). For example,
        // "255,0,0" decodes directly, while an unreadable value logs the expected r,g,b format and
        // falls back to the default.
        Color color = null;
        String aColor = colorString != null ? colorString : GUIProperty.getDefaultProperty("style_font_color");
        
        try {
            color = Decoder.getColor(aColor);
        } catch (Exception e) {
            logger.error("Wrong format of the color " + aColor + " must have the format r,g,b", e);
        }
        if (color == null) {
            // The default is decoded again even when it was already tried above for a null input;
            // a throw here is the only path to the gray color.
            try {
                String defaultColor = GUIProperty.getDefaultProperty("style_font_color");
                color = Decoder.getColor(defaultColor);
            } catch (Exception ex) {
                logger.error("Not able to read the default color from the property file.");
                color = new Color(100, 100, 100);
            }
        }
        return color;
    }

    /**
     * Parses a specific Tab Style.
     * 
     * @param tag This parameter must be a subtag of a style tag.
     */
    private void parseTab(Tag tag) {
        // Copies each tab child's attributes straight onto a StyleTabData, with no defaults. Some
        // lookups pass true as a second argument to getParameter; the others use the one-argument
        // form. One try covers the whole loop, so a failure drops that tab and every later tab in
        // this group.
        try {
            for (Tag subTag : tag) {
                String id = subTag.getParameter("id");
                StyleTabData std = new StyleTabData(id);
                String param = subTag.getParameter("endImage");
                std.setEndImage(param);
                param = subTag.getParameter("fillerImage");
                std.setFiller(param);
                param = subTag.getParameter("nonSelectedImage", true);
                std.setNonSelectedImage(param);
                param = subTag.getParameter("selectedImage", true);
                std.setSelectedImage(param);
                param = subTag.getParameter("startImage");
                std.setStartImage(param);
                param = subTag.getParameter("selectedFont_reference", true);
                std.setSelectedFont(param);
                param = subTag.getParameter("nonSelectedFont_reference", true);
                std.setNonSelectedFont(param);
                param = subTag.getParameter("disabledFont_reference");
                std.setDisabledFont(param);
                param = subTag.getParameter("textplacement");
                std.setTextPlacement(param);
                param = subTag.getParameter("disabledImage");
                std.setDisabledImage(param);
                styleData.addSubStyle(std);
            }
        } catch (Exception e) {
            logger.error("Failed to parse a tab style ", e);
        }
    }

    /**
     * Each child becomes a StyleImageData built from its id, name and path attributes. Missing
     * attributes are passed on as null.
     */
    private void parseImage(Tag tag) {
        try {
            for (Tag subTag : tag) {
                String id = subTag.getParameter("id");
                String param = subTag.getParameter("name");
                String path = subTag.getParameter("path");
                StyleImageData sid = new StyleImageData(id, param, path);
                styleData.addSubStyle(sid);
            }
        } catch (Exception e) {
            logger.error("Failed to parse a image style ", e);
        }
    }

    /**
     * Child names are compared with StyleItemData.itemName for each type, ignoring case. Standard
     * and image displayer items share parseStandardItem and differ only in the type passed, and
     * they are skipped when they have no id. Composite and "other" tags are containers whose own
     * children are parsed. Button, bar button and bar styles are added without any id check. One
     * try covers the loop, so an exception stops all remaining items.
     */
    private void parseItems(Tag tag) {
        try {
            for (Tag subTag : tag) {
                String tagName = subTag.getName();
                if (tagName.equalsIgnoreCase(StyleItemData.itemName(StyleItemData.TYPE_STANDARD))) {
                    String id = subTag.getParameter("id");
                    if (id != null) {
                        StyleItemData sid = parseStandardItem(subTag, id, StyleItemData.TYPE_STANDARD);
                        styleData.addSubStyle(sid);
                    }
                    continue;
                }
                // Same handling as a standard item except for the type stored on the result.
                if (tagName.equalsIgnoreCase(StyleItemData.itemName(StyleItemData.TYPE_IMAGEDISPLAYER))) {
                    String id = subTag.getParameter("id");
                    if (id != null) {
                        StyleItemData sid = parseStandardItem(subTag, id, StyleItemData.TYPE_IMAGEDISPLAYER);
                        styleData.addSubStyle(sid);
                    }
                    continue;
                }
                if (tagName.equalsIgnoreCase(StyleItemData.itemName(StyleItemData.TYPE_COMPOSITE))) {
                    // Each composite child with an id becomes a composite item; children without
                    // an id are skipped without a log message.
                    for (Tag compositeTag : subTag) {
                        String id = compositeTag.getParameter("id");
                        if (id != null) {
                            StyleItemData sid = parseCompositeItem(compositeTag, id);
                            styleData.addSubStyle(sid);
                        }
                    }
                    continue;
                }
                if (tagName.equalsIgnoreCase(StyleItemData.itemName(StyleItemData.TYPE_OTHER))) {
                    // Inside the "other" container only stateshower_style children are recognised;
                    // any other child name is skipped.
                    for (Tag otherTag : subTag) {
                        String otherName = otherTag.getName();
                        if (otherName.equalsIgnoreCase("stateshower_style")) {
                            String stateid = otherTag.getParameter("id");
                            StyleStateShowerData sssd = parseStateShower(otherTag, stateid);
                            styleData.addSubStyle(sssd);
                        }
                    }
                    continue;
                }
                if (tagName.equalsIgnoreCase(StyleItemData.itemName(StyleItemData.TYPE_BUTTON))) {
                    String buttonid = subTag.getParameter("id");
                    StyleButtonData sssd = parseButton(subTag, buttonid);
                    styleData.addSubStyle(sssd);
                    continue;
                }
                if (tagName.equalsIgnoreCase(StyleItemData.itemName(StyleItemData.TYPE_BARBUTTON))) {
                    String buttonid = subTag.getParameter("id");
                    StyleBarButtonData sssd = parseBarButton(subTag, buttonid);
                    styleData.addSubStyle(sssd);
                    continue;
                }
                if (tagName.equalsIgnoreCase(StyleItemData.itemName(StyleItemData.TYPE_BAR))) {
                    String barid = subTag.getParameter("id");
                    StyleBarData sbd = parseBar(subTag, barid);
                    styleData.addSubStyle(sbd);
                }
            }
        } catch (Exception e) {
            logger.error("Failed to parse item ", e);
        }
    }

    /**
     * Builds a bar style. length is set only when present. height defaults to "20". The button and
     * outline references may be null. orientation becomes VERTICAL only for "vertical" (any case),
     * and any other value or a missing one gives HORIZONTAL. Background transparency is always
     * switched off, and a background color is set only when bgColor is given.
     */
    private StyleBarData parseBar(Tag t, String barid) {
        StyleBarData data = new StyleBarData(barid);

        String param = t.getParameter("length");
        if (param != null) {
            data.setLength(ParserUtil.parseInt(param));
        }

        param = t.getParameter("height", "20");
        data.setHeight(ParserUtil.parseInt(param));

        param = t.getParameter("barbutton_reference", null);
        data.setButtonRef(param);
        
        param = t.getParameter("outline_reference", null);
        data.setOutlineRef(param);
        
        param = t.getParameter("orientation", "horizontal");
        if (param.equalsIgnoreCase("vertical")) {
            data.setOrientation(SwingConstants.VERTICAL);
        } else {
            data.setOrientation(SwingConstants.HORIZONTAL);
        }
        
        data.setBgTransparent(false);
        param = t.getParameter("bgColor");
        if (param != null) {
            data.setBackground(parseColor(param));
        }
        
        return data;
    }

    private void parseOutlines(Tag t) {
        // Every child is treated as an outline whatever its name. With no try here, an exception
        // propagates up to parseStyle.
        for (Tag subTag : t) {

            StyleOutlineData sod = parseOutline(subTag, subTag.getParameter("id"));
            styleData.addSubStyle(sod);
        }
    }

    /**
     * Colors are set only for non-empty values, so an empty attribute keeps the data object's own
     * default. thickness defaults to 1, and a non-integer falls back to 1 with an error logged.
     * For example, thickness="3" gives 3, and thickness="2px" gives 1. type is set only when
     * present and is converted by BorderType.parse.
     */
    private StyleOutlineData parseOutline(Tag t, String id) {
        StyleOutlineData sod = new StyleOutlineData(id);

        String param = t.getParameter("color");
        if (param != null && !param.equals("")) {
            sod.setColor(parseColor(param));
        }

        param = t.getParameter("selectedcolor");
        if (param != null && !param.equals("")) {
            sod.setSelectedColor(parseColor(param));
        }

        param = t.getParameter("thickness");
        if (param == null) {
            param = "1";
        }
        int thickness;
        try {
            thickness = Integer.parseInt(param);
        } catch (Exception e) {
            logger.error("Not able to convert the thickness value {} to an integer for the Style {}", param, id);
            thickness = 1;
        }
        sod.setThickness(thickness);

        param = t.getParameter("type");
        if (param != null) {
            sod.setBorderType(StyleOutlineData.BorderType.parse(param));
        }

        return sod;
    }

    /**
     * bordersize defaults to "-1", so a missing attribute stores -1. A non-integer value is logged
     * and the setter is skipped, which leaves the object's own value. useLAF goes through
     * Boolean.valueOf: only "true", ignoring case, gives true. intensity and textplacement are
     * still read, but only to warn that they are deprecated.
     */
    private StyleButtonData parseButton(Tag t, String id) {
        StyleButtonData sbd = new StyleButtonData(id);

        String param = t.getParameter("bordersize");
        if (param == null) {
            param = "-1";
        }
        try {
            int bordersize;
            bordersize = Integer.parseInt(param);
            sbd.setBorderSize(bordersize);
        } catch (Exception e) {
            logger.error("Not able to convert the value {} to an integer for the Style {}", param, id);
        }

        param = t.getParameter("font_reference");
        sbd.setFontRef(param);

        param = t.getParameter("useLAF", "false");
        sbd.setUseLookAndFeel(Boolean.valueOf(param));

        param = t.getParameter("intensity");
        if (param != null) {
            logger.warn("Parameter intensity is deprecated.");
        }

        param = t.getParameter("textplacement");
        if (param != null) {
            logger.warn("Parameter textplacement is deprecated.");
        }

        return sbd;
    }

    /**
     * Builds a bar button style. bordersize follows the same rule as parseButton: missing means
     * -1, and an invalid value leaves the setter uncalled. The three font references and the
     * outline reference are copied as is. Colors are set only when present. Each alignment or
     * position value goes through its BarButton enum's fromString: a null result is logged
     * together with the legal names, and the object's default stays in place.
     */
    private StyleBarButtonData parseBarButton(Tag t, String id) {
        StyleBarButtonData sbd = new StyleBarButtonData(id);

        String param = t.getParameter("bordersize");
        if (param == null) {
            param = "-1";
        }
        try {
            int bordersize;
            bordersize = Integer.parseInt(param);
            sbd.setBorderSize(bordersize);
        } catch (Exception e) {
            logger.error("Not able to convert the bordersize value {} to an integer for the Style {}", param, id);
        }

        param = t.getParameter("disabledFont_reference");
        sbd.setFontDisabledRef(param);
        param = t.getParameter("selectedFont_reference");
        sbd.setFontSelectedRef(param);
        param = t.getParameter("font_reference");
        sbd.setFontRef(param);

        param = t.getParameter("outline_reference");
        sbd.setOutlineRef(param);

        // useLAF
        param = t.getParameter("useLAF", "false");
        boolean useLaf;
        try {
            // Boolean.valueOf gives true only for "true" ignoring case; "yes" or "1" give false.
            useLaf = Boolean.valueOf(param);
        } catch (Exception e) {
            useLaf = false;
            logger.error("'" + param + "' is not a valid boolean value for the useLAF attribute for the style " + id);
        }
        sbd.setUseLookAndFeel(useLaf);

        // bgC
        param = t.getParameter("bgColor");
        if (param != null) {
            sbd.setBgColor(parseColor(param));
        }

        // bgCSelected
        param = t.getParameter("selectedBgColor");
        if (param != null) {
            sbd.setBgColorSelected(parseColor(param));
        }

        // text halign
        param = t.getParameter("texthalign");
        if (param != null) {
            BarButton.HAlign ha = BarButton.HAlign.fromString(param);
            // fromString returns null for a value it does not know; the log message then lists the
            // legal names from HAlign.names(). The vertical alignment, text position and image
            // position blocks below follow the same pattern.
            if (ha != null) {
                sbd.setTextHAlign(ha);
            } else {
                logger.error("Could not parse '" + param + "' as a valid horizontal alignment for the style '" + id
                        + "'. Legal values: " + BarButton.HAlign.names());
            }
        }

        // text valign
        param = t.getParameter("textvalign");
        if (param != null) {
            BarButton.VAlign va = BarButton.VAlign.fromString(param);
            if (va != null) {
                sbd.setTextVAlign(va);
            } else {
                logger.error("Could not parse '" + param + "' as a valid vertical alignment for the style '" + id
                        + "'. Legal values: " + BarButton.VAlign.names());
            }
        }

        // text v/h position
        param = t.getParameter("textImagePos");
        if (param != null) {
            BarButton.TextPosition pos = BarButton.TextPosition.fromString(param);
            if (pos != null) {
                sbd.setTextImagePos(pos);
            } else {
                logger.error("Could not parse '" + param + "' as a valid text position for the style '" + id
                        + "'. Legal values: " + BarButton.TextPosition.names());
            }
        }

        // image position
        param = t.getParameter("imageposition");
        if (param != null) {
            BarButton.ImagePosition imgPos = BarButton.ImagePosition.fromString(param);
            if (imgPos != null) {
                sbd.setImagePos(imgPos);
            } else {
                logger.error("Could not parse '" + param + "' as a valid image postion for the style '" + id
                        + "'. Legal values: " + BarButton.ImagePosition.names());
            }
        }

        // image space
        param = t.getParameter("imagespace");
        if (param != null) {
            // The value is handed to ParamParser with separator ",", an expected count of 2 and
            // the bracket pair "(" and ")". A null result is reported as an invalid parameter.
            // Otherwise the first two parts become width and height; for example, parts "4" and
            // "6" give an image space of 4 by 6.
            String[] twoParam = ParamParser.parseParamString(param, ",", 2, new String[] { "(", ")" });
            int w;
            int h;
            if (twoParam != null) {
                try {
                    w = Integer.parseInt(twoParam[0]);
                    h = Integer.parseInt(twoParam[1]);
                    sbd.setImageSpace(new Dimension(w, h));
                } catch (Exception e) {
                    logger.error("Could not parse image space parameters as integers (" + twoParam[0] + "," + twoParam[1]
                            + ") for the style '" + id + "'", param);

                    w = 0;
                    h = 0;
                }
            } else {
                logger.error("Image space parameter is not valid on the style '" + id + "': {}", param);
            }
        }

        // deprecated parameters
        param = t.getParameter("intensity");
        if (param != null) {
            logger.warn("Parameter intensity is deprecated.");
        }
        param = t.getParameter("textplacement");
        if (param != null) {
            logger.warn("Parameter textplacement is deprecated.");
        }

        return sbd;
    }

    /**
     * Each of the six state images falls back to a GUIProperty default named "stateshower_" plus
     * the attribute name, and the gap is logged. A missing unset_image is only a warning, while
     * the other five are logged as errors. enableUnset defaults to "false" and is true only for
     * "true", ignoring case.
     */
    private StyleStateShowerData parseStateShower(Tag t, String id) {
        StyleStateShowerData sssd = new StyleStateShowerData(id);

        String param = t.getParameter("missing_image");
        if (param == null) {
            logger.error("Missing parameter : missing_image, for the style " + id + ". Default image will be loaded ");
            param = GUIProperty.getDefaultProperty("stateshower_missing_image");
        }
        sssd.setImageMissing(param);

        param = t.getParameter("unset_image");
        if (param == null) {
            logger.warn("Missing parameter : unset_image, for the style " + id + ". Default image will be loaded ");
            param = GUIProperty.getDefaultProperty("stateshower_unset_image");
        }
        sssd.setImageUnset(param);

        param = t.getParameter("notuserset_lock_image");
        if (param == null) {
            logger.error("Missing parameter : notuserset_lock_image, for the style " + id
                    + ". Default image will be loaded ");
            param = GUIProperty.getDefaultProperty("stateshower_notuserset_lock_image");
        }
        sssd.setImageNotUserSetLock(param);

        param = t.getParameter("notuserset_unlock_image");
        if (param == null) {
            logger.error("Missing parameter : notuserset_unlock_image, for the style " + id
                    + ". Default image will be loaded ");
            param = GUIProperty.getDefaultProperty("stateshower_notuserset_unlock_image");
        }
        sssd.setImageNotUserSetUnLock(param);

        param = t.getParameter("userset_lock_image");
        if (param == null) {
            logger.error("Missing parameter : userset_lock_image, for the style " + id
                    + ". Default image will be loaded ");
            param = GUIProperty.getDefaultProperty("stateshower_userset_lock_image");
        }
        sssd.setImageUserSetLock(param);

        param = t.getParameter("userset_unlock_image");
        if (param == null) {
            logger.error("Missing parameter : userset_unlock_image, for the style " + id
                    + ". Default image will be loaded ");
            param = GUIProperty.getDefaultProperty("stateshower_userset_unlock_image");
        }
        sssd.setImageUserUnLock(param);

        param = t.getParameter("enableUnset", "false");
        sssd.setUnsetEnabled(Boolean.parseBoolean(param));
        return sssd;

    }

    /**
     * The second constructor argument is read from the same id attribute, so from parseItems both
     * arguments hold the same value. length is required unless an image is given. When both are
     * missing, an error is logged but the item is still created and returned. height defaults to
     * "20". Transparency and background color are set only when present.
     */
    private StyleItemData parseStandardItem(Tag t, String id, int type) {
        String param = t.getParameter("id");
        StyleItemData sid = new StyleItemData(id, param, type);
        String imagePath = t.getParameter("image");
        sid.setImage(imagePath);

        // required unless an image is given
        param = t.getParameter("length");
        if (param != null) {
            sid.setLength(ParserUtil.parseInt(param));
        } else if (imagePath == null){
            // log an error if both "image" and "length" are missing
            logger.error("No length parameter found for the item {}", id);
        }
        // optional
        param = t.getParameter("height", "20");
        sid.setHeight(ParserUtil.parseInt(param));

        // optional
        param = t.getParameter("font_reference");
        sid.setFont(param);

        // optional
        param = t.getParameter("bg_transparent");
        if (param != null) {
            sid.setBGTransparent(ParserUtil.parseBoolean(param));
        }
        param = t.getParameter("bgColor");
        if (param != null) {
            // This uses ParserUtil.parseColor, not this class's parseColor, so there is no
            // fallback to the default font color here.
            sid.setBgColor(ParserUtil.parseColor(param));
        }

        return sid;
    }

    /**
     * The second constructor argument is the child's name attribute. Most attributes are copied as
     * is or set only when present. Defaults: design "horizontal", stateshower_YAlignment "0",
     * height "20" and stateshowerspace "0". The numeric values are converted with
     * ParserUtil.parseInt.
     */
    private StyleItemData parseCompositeItem(Tag t, String id) {
        String param = t.getParameter("name");
        StyleItemData sid = new StyleItemData(id, param, StyleItemData.TYPE_COMPOSITE);

        // style is permitted to be null
        param = t.getParameter("font_reference");
        sid.setFont(param);

        param = t.getParameter("font_text_reference");
        sid.setFontTIO_Text(param);

        param = t.getParameter("font_value_reference");
        sid.setFontTIO_Value(param);

        param = t.getParameter("design", "horizontal");
        sid.setDesign(param);

        param = t.getParameter("valueImage");
        sid.setValueImg(param);

        param = t.getParameter("stateshower_style");
        sid.setStateShowerRef(param);

        param = t.getParameter("valuelength");
        if (param != null) {
            sid.setValueLength(ParserUtil.parseInt(param));
        }

        param = t.getParameter("bg_transparent");
        if (param != null) {
            sid.setBGTransparent(ParserUtil.parseBoolean(param));
        }

        param = t.getParameter("bgColor");
        if (param != null) {
            sid.setBgColor(ParserUtil.parseColor(param));
        }

        param = t.getParameter("stateshower_YAlignment", "0");
        sid.setStateshowerAlignment(ParserUtil.parseInt(param));

        param = t.getParameter("height", "20");
        sid.setHeight(ParserUtil.parseInt(param));

        param = t.getParameter("textImage");
        sid.setTxtImg(param);

        param = t.getParameter("textlength");
        if (param != null) {
            sid.setTxtLength(ParserUtil.parseInt(param));
        }

        param = t.getParameter("stateshowerspace", "0");
        sid.setStateShowerSpace(ParserUtil.parseInt(param));

        param = t.getParameter("itemspace");
        if (param != null) {
            sid.setItemspace(ParserUtil.parseInt(param));
        }

        param = t.getParameter("leftButtonImage");
        sid.setLeftImgButton(param);
        param = t.getParameter("rightButtonImage");
        sid.setRightImgButton(param);
        return sid;
    }

    /**
     * Each child is compared with the flow panel name and the XY panel name from StylePanelData,
     * ignoring case. A match with an id is parsed by the matching helper, and a match without an
     * id is logged as a warning. addSubStyle is called once for every child. One try covers the
     * loop, so an exception stops the remaining panels.
     */
    private void parsePanels(Tag tag) {
        try {
            StylePanelData spd = null;
            String id = null;
            for (Tag subTag : tag) {
                String tagName = subTag.getName();
                if (tagName.equalsIgnoreCase(StylePanelData.panelName(StylePanelData.TYPE_FLOWPANEL))) {
                    id = subTag.getParameter("id");
                    if (id != null) {
                        spd = parseFlowPanel(subTag, id);
                    } else {
                        logger.warn("Missing id for a panel ");
                    }
                }
                if (tagName.equalsIgnoreCase(StylePanelData.panelName(StylePanelData.TYPE_XYPANEL))) {
                    id = subTag.getParameter("id");
                    if (id != null) {
                        spd = parseXYPanel(subTag, id);
                    } else {
                        logger.warn("Missing id for a panel ");
                    }
                }
                styleData.addSubStyle(spd);
            }
        } catch (Exception e) {
            logger.error("Failed to parse a panel style ", e);
        }
    }

    /**
     * An XY panel carries only a background color and a background image; its flow layout data is
     * always null.
     */
    private StylePanelData parseXYPanel(Tag tag, String id) {
        int type = StylePanelData.TYPE_XYPANEL;
        String bgColor = tag.getParameter("bgColor");
        String bgImage = tag.getParameter("bgImage");
        return new StylePanelData(id, type, bgColor, bgImage, null);
    }

    /**
     * A NumberFormatException from the layout numbers is logged, and the panel is still created
     * with null flow data. Background color and image are kept either way.
     */
    private StylePanelData parseFlowPanel(Tag tag, String id) {
        int type = StylePanelData.TYPE_FLOWPANEL;
        String bgColor = tag.getParameter("bgColor");
        String bgImage = tag.getParameter("bgImage");
        StyleFlowPanelData sfpd = null;
        try {
            sfpd = parseFlowPanelData(tag);
        } catch (NumberFormatException e) {
            logger.error("Parse error for the panelstyle: " + id, e);
        }
        return new StylePanelData(id, type, bgColor, bgImage, sfpd);
    }

    /**
     * All five spacing attributes are required. Integer.parseInt throws NumberFormatException for
     * a missing (null) or non-numeric value, so the initial values above never reach the result.
     * For example, bottomMargin="5" with columnSpacing missing throws, and parseFlowPanel then
     * falls back to null flow data. singleColumn defaults to "false".
     */
    private StyleFlowPanelData parseFlowPanelData(Tag tag) throws NumberFormatException {
        int rs = 30;
        int cs = 70;
        int tm = 10;
        int lm = 10;
        int bm = 10;
        bm = Integer.parseInt(tag.getParameter("bottomMargin"));
        cs = Integer.parseInt(tag.getParameter("columnSpacing"));
        lm = Integer.parseInt(tag.getParameter("leftmargin"));
        rs = Integer.parseInt(tag.getParameter("rowSpace"));
        tm = Integer.parseInt(tag.getParameter("topMargin"));
        boolean sc = Boolean.parseBoolean(tag.getParameter("singleColumn", "false"));
        // The constructor order is top, left, bottom margin, then row space, column spacing and
        // the single-column flag.
        return new StyleFlowPanelData(tm, lm, bm, rs, cs, sc);
    }

}
