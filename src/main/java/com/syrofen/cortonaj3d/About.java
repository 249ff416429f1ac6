/*
 * Shows a blocking information dialog with the application name, the viewer's version, its active
 * renderer and license text, and loads image icons from class resources.
 */
package com.syrofen.cortonaj3d;

import com.syrofen.cortonaj3d.api.Cortona;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public final class About {
    private About() {
    }

    public static void show(Cortona cortona, String applicationName) {
        // The renderer line is the getAvailableRenderers entry at the getCurrentRenderer index.
        String text =
                applicationName
                        + " Version " + cortona.getVersion() + '\n'
                        + cortona.getAvailableRenderers()[cortona.getCurrentRenderer()] + "\n\n"

                        + "The use of evaluation version of Cortona3D Viewer for Java\n"
                        + "is covered by evaluation license which is included in the\n"
                        + "evaluation package.\n\n"

                        + "For all other use, an appropriate license should be obtained.\n\n\n"

                        + "Copyright \u00a9 2014 Example Vendor Inc. All rights reserved.";

        JOptionPane.showMessageDialog(null, text, applicationName,
                JOptionPane.INFORMATION_MESSAGE);
    }

    protected static ImageIcon createImageIcon(String path) {
        // A path without a leading slash resolves relative to this class's package.
        URL imgURL = new About().getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, path);
        } else {
            // Null when the resource is absent, so callers must check.
            return null;
        }
    }
}
