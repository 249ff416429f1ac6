package com.milaren.utils.browse;

import java.io.IOException;
import java.util.Locale;

/**
 * Opens a URL in the system's browser by starting the operating system's own launcher, for when
 * java.awt.Desktop cannot browse.
 */
public class BareBonesBrowserLaunch {

    /**
     * Tried in this order on systems other than Windows and Mac OS.
     */
    private static final String[] UNIX_BROWSERS = { "xdg-open", "gnome-open", "kde-open",
            "firefox", "chromium", "google-chrome", "mozilla", "opera", "epiphany", "konqueror" };

    /**
     * @throws IOException when no launcher could be started
     */
    public void browse(String url) throws IOException {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.startsWith("windows")) {
            new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url).start();
        } else if (os.startsWith("mac")) {
            new ProcessBuilder("open", url).start();
        } else {
            for (String browser : UNIX_BROWSERS) {
                try {
                    new ProcessBuilder(browser, url).start();
                    return;
                } catch (IOException e) {
                    // not installed, try the next one
                }
            }
            throw new IOException("No web browser found to open " + url);
        }
    }
}
