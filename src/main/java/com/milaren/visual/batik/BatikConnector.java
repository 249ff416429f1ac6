package com.milaren.visual.batik;

import com.milaren.buildInfo.BuildInfoProvider;
import com.milaren.visual.VisualConnector;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualProvider;
import com.milaren.visual.VisualReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatikConnector extends VisualConnector {

    private static final Logger LOGGER = LoggerFactory.getLogger(BatikConnector.class);
    private static final String BUILD_INFO_FOLDER = "batikConnector";
    private BatikVisualProvider provider;
    private BatikController controller;

    public BatikConnector() {
        copyright(BuildInfoProvider.instance(BUILD_INFO_FOLDER).getShortBanner());
    }

    @Override
    public VisualController getVisualController(VisualReader visualReader) {
        if (controller == null) {
            controller = new BatikController();
            // If init fails, the field is reset to null. The caller then gets null, and the next
            // call builds and initializes a fresh controller.
            if (!controller.init(this, visualReader)) {
                LOGGER.error("Unable to initialize the Controller");
                controller = null;
            }
        }
        return controller;
    }

    @Override
    public VisualProvider getVisualProvider() {
        // Created on first request and reused afterwards.
        if (provider == null) {
            provider = new BatikVisualProvider();
        }
        return provider;
    }

    @Override
    public String toString() {
        return "Connector for Batik";
    }

    @Override
    public boolean setVisualParameter(String name, String value) {
        // Accepts no parameters: every name and value is rejected with false.
        return false;
    }

}
