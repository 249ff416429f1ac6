/*
 * Holds lookup codes, not display text, for browser and error messages and for navigation-mode
 * labels. Callers must use the exact string values.
 */
package com.syrofen.cortonaj3d.engine;

public interface Messages
{
    String BrowserName = "um_browserName";

    String BrowserOnLoad = "um_browserOnLoad";

    /**
     * The value is spelled "um_browserOnFinaly", unlike the constant name; lookups must use that
     * exact string.
     */
    String BrowserOnFinally = "um_browserOnFinaly";

    String NoSuchProperty = "em_nosuchproperty";

    String NotImplemented = "em_notimplemented";

    // UI elements text strings
    String NavigationFLY = "um_navigationFLY";

    String NavigationWALK = "um_navigationWALK";

    String NavigationEXAMINE = "um_navigationEXAMINE";

    String NavigationPLAN = "um_navigationPLAN";

    String NavigationPAN = "um_navigationPAN";

    String NavigationTURN = "um_navigationTURN";

    String NavigationROLL = "um_navigationROLL";
}
