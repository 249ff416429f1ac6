package com.milaren.clientgui.actions.item;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.items.input.ItemControlVariable;
import com.milaren.util.StatePatternHelper;
import com.milaren.utils.browse.BrowserLauncher;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Will launch a configured url in the browser. The url is resolved via the
 * runtime environment.
 * </p><p/>
 */
public class BrowseUrlAction extends ItemAction {

    private final static Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.item.ActionURL");

    private final BrowserLauncher browser;
    private StatePatternHelper patternhelper = null;

    public BrowseUrlAction(final BrowserLauncher browser) {
        this.browser = browser;
    }

    public void init() {
        this.patternhelper = new StatePatternHelper(this.getActionValue(), this.getData().getExtraData());
        if (!this.patternhelper.isValid()) {
            logger.error("MODELERROR - Missing uri - Should be given in the actionValue. Failure on action {}", this.getID());
            this.setReady(false);
        }
    }

    public void execute() {
        // The pattern is resolved against the context component, so the URL can include that
        // component's state values.
        String uristring = this.patternhelper.resolvePattern(this.getContext().getComponent());
        // now do some xml string fixes
        uristring = ItemControlVariable.unescapeXml(uristring);
        URL url = null;
        try {
            // get url (whether this is a local thing, or via jar/net, is
            // abstracted by the environment)
            url = GUIController.getInstance().getRuntimeEnvironment().getURL(uristring);
            if (url == null) {
                logger.error("No url returned for path '{}'. Ignoring action", uristring);
                // (error during retrieval)
                return;
            }
            // translate into URI
            final URI uri = url.toURI();
            logger.debug("Attempting to browse uri={}", uri);
            this.browser.browse(uri);
        }
        catch (URISyntaxException e) {
            logger.error("could not convert to URI: original string={}, converted url=", new Object[] { uristring, url }, e);
        }
    }


}
