/*
 * Opens a web address in the system's browser. A string is first parsed into a URI. The URI goes
 * to java.awt.Desktop when that supports the BROWSE action, and otherwise to
 * BareBonesBrowserLaunch as a URL string; if Desktop.browse throws IOException, the bare-bones
 * route is tried as well. Every failure is logged at SEVERE and swallowed, so callers get no sign
 * that nothing opened.
 */
package com.milaren.utils.browse;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Open the default web browser in an operating system independent way.
 * May use {@link BareBonesBrowserLaunch}
 *
 */
public class BrowserLauncher {
    private static final Logger LOGGER = Logger.getLogger("BrowserLauncher");

    public void browse(String url) {
        try {
            URI uri = new URI(url);
            browse(uri);
        } catch (URISyntaxException e) {
            // A malformed string such as one containing spaces ends here without any launch
            // attempt.
            LOGGER.log(Level.SEVERE, "could not convert to URI: " + url, e);
        }
    }

    public void browse(URI uri) {
        if (desktopSupported()) {
            browseWithDesktop(uri);
        } else {
            browseWithBareBone(uri);
        }
    }

    private boolean desktopSupported() {
        // Both checks must pass, because a platform with Desktop support may still lack BROWSE.
        if (!Desktop.isDesktopSupported()) {
            return false;
        }
        Desktop desktop = Desktop.getDesktop();
        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
            return false;
        }
        return true;
    }

    private void browseWithDesktop(URI uri) {
        Desktop desktop = Desktop.getDesktop();
        try {
            desktop.browse(uri);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE,
                    "INFO ERROR - This uri is not associated with an application. Attempt to launch with barebone : "
                            + uri);
            browseWithBareBone(uri);
        }
    }

    private void browseWithBareBone(URI uri) {
        try {
            // toURL throws for a URI that is not absolute or has no known protocol handler; the
            // catch below logs it.
            String url = uri.toURL().toString();
            new BareBonesBrowserLaunch().browse(url);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "could not open URI: " + uri, e);
        }
    }

}
