package defacto.clientgui;

import com.milaren.util.debug.DebugController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use of the configurator class in the defacto package is deprecated. The
 * configurator starter class has moved to
 * <code>com.milaren.clientgui.Configurator</code> and should be called from
 * there instead.
 * 
 * This class only remains for purposes of backward compatibility to jnlp-files
 * not being updated.
 * 
 */
public class Configurator
{
    private static final Logger logger = LoggerFactory.getLogger(Configurator.class);

    /**
     * Logged at error level under the deprecated marker so outdated launches stand out in the
     * logs.
     */
    public static void main(String[] args)
    {
        // write to log any usage of the deprecated configurator
        // this should be interpreted as a warning that someone is using an outdated jnlp-file
        // version to launch the configurator
        logger.error(DebugController.DEPRECATED, "Using deprecated class to launch the BUILD Configurator. " +
        "Please update your jnlp-file to launch the class 'com.milaren.clientgui.Configurator' instead.");

        // call the correct starter class with command line arguments
        com.milaren.clientgui.Configurator.main(args);
    }

}
