/*
 * Lists the pointer shapes the viewer can show. Each one carries the hotspot pixel that
 * ViewerComponent passes to the toolkit when it builds the matching custom cursor.
 */
package com.syrofen.cortonaj3d.engine;

import java.awt.Point;

public enum CortonaCursor
{
    /**
     * DEFAULT must stay first: ViewerComponent indexes its cursor array by ordinal, puts the
     * system default cursor in slot 0 and loads images only for later constants.
     */
    DEFAULT(0, 0),

    ANCHOR(6, 0),

    CYLINDERSENSOR(7, 1),

    DROP(7, 1),

    FINGER(12, 6),

    GOTO(16, 15),

    NAVBACK(15, 9),

    NAVBACKLEFT(15, 22),

    NAVBACKRIGHT(15, 22),

    NAVAXISBACK(15, 15),

    NAVAXISLEFT(15, 15),

    NAVAXISRIGHT(15, 15),

    NAVAXISFORWARD(15, 15),

    NAVDOWN(15, 13),

    NAVFORWARD(15, 22),

    NAVFORWARDLEFT(15, 22),

    NAVFORWARDRIGHT(15, 22),

    NAVLEFT(22, 15),

    NAVRIGHT(9, 15),

    NAVCOUNTERCLOCKWISE(15, 17),

    NAVCLOCKWISE(16, 17),

    NAVUP(15, 21),

    PLANESENSOR(6, 5),

    SPHERESENSOR(7, 1);


    private final Point m_hotspot;

    private CortonaCursor(int x, int y)
    {
        this.m_hotspot = new Point(x, y);
    }

    /**
     * The stored Point itself is returned, not a copy.
     */
    public Point getHotspot()
    {
        return m_hotspot;
    }
}
