/*
 * Renders a Severity table cell as a centred option-pane icon from the current look and feel,
 * scaled to half size. Each setValue call looks up the icon again, paints it into an offscreen
 * image and scales that image down.
 */
package com.milaren.util.gui.message;

import com.milaren.core.complete.Severity;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class SeverityRenderer extends DefaultTableCellRenderer {

    public SeverityRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public void setValue(Object value)
    {
    	// ERROR and WARN get their own icons; any other value, including null, gets the
    	// information icon.
    	final Severity severity = (Severity) value;
    	Icon icon = null;
    	if (severity == Severity.ERROR) {
    		icon = UIManager.getIcon("OptionPane.errorIcon");
    	} else if (severity == Severity.WARN) {
    		icon = UIManager.getIcon("OptionPane.warningIcon");
    	} else {
    		icon = UIManager.getIcon("OptionPane.informationIcon");
    	}
    	setIcon(shrink(icon, 0.5));
    }

    /**
     * Paints the icon at full size into a transparent ARGB image, because an Icon can only be
     * painted and not scaled directly.
     */
    private Icon shrink(Icon source, double factor)
    {
    	final BufferedImage b = new BufferedImage(source.getIconWidth(), source.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
    	source.paintIcon(this, b.createGraphics(), 0, 0);
    	return new ImageIcon(shrink(b, factor));
    }

    private BufferedImage shrink(BufferedImage source, double factor)
    {
    	// Sizes are truncated: a 32×32 icon at 0.5 becomes 16×16, and a 33-pixel side becomes 16;
    	// a side that rounds to 0 is rejected by BufferedImage.
    	int w = (int) (source.getWidth() * factor);
    	int h = (int) (source.getHeight() * factor);
        Image image = source.getScaledInstance( w, h, Image.SCALE_AREA_AVERAGING );

        BufferedImage result = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
        Graphics2D g = result.createGraphics();
        g.drawImage( image, 0, 0, null );
        g.dispose();
        return result;
    }
}
