/*
 * Swing component that shows a core View. At construction it builds one AWT cursor per
 * CortonaCursor constant and later switches among them by ordinal. Painting does not draw with the
 * Graphics but only flags the view's context for redraw.
 */
package com.syrofen.cortonaj3d.engine;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.View;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JComponent;

public final class ViewerComponent extends JComponent
{
    private View m_view;

    private Cursor[] m_cursors;

    public ViewerComponent(Context context, View view)
    {
        m_view = view;
        setLayout(new BorderLayout());
        validate();

        CortonaCursor[] enums = CortonaCursor.values();
        // When headless, the array has one slot, so only DEFAULT (ordinal 0) may be passed to
        // setCortonaCursor; any other ordinal is out of bounds.
        m_cursors = new Cursor[GraphicsEnvironment.isHeadless() ? 1 : enums.length];
        m_cursors[0] = Cursor.getDefaultCursor();
        if (!GraphicsEnvironment.isHeadless())
        {
            // The loop starts at 1 because slot 0 already holds the default cursor.
            for (int i = 1; i < enums.length; i++)
            {
                // For example, NAVBACKLEFT becomes "cursors/navbackleft.gif", which getResource
                // resolves relative to this class's package.
                String fileName = "cursors/" + enums[i].toString().toLowerCase() + ".gif";
                URL url = getClass().getResource(fileName);
                Image img = Toolkit.getDefaultToolkit().getImage(url);
                m_cursors[i] =
                    Toolkit.getDefaultToolkit().createCustomCursor(img, enums[i].getHotspot(), enums[i].toString());
            }
        }
    }


    public View getCoreView()
    {
        return m_view;
    }


    /**
     * Indexes by ordinal, so the array order must match the enum declaration order.
     */
    public void setCortonaCursor(CortonaCursor cursor)
    {
        setCursor(m_cursors[cursor.ordinal()]);
    }

    @Override
    public void paint(Graphics g)
    {
        // Redraw work is deferred to the view's context rather than done on this call.
        m_view.getContext().setNeedRedraw();
    }
}
