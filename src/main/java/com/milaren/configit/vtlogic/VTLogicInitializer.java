/*
 * Prepares the .NET bridge that the logic provider needs. It extracts the platform binaries and
 * the listed assemblies from the jar into a temp folder, creates the bridge app domain rooted
 * there, and references the logic assembly. All of this runs once in the constructor, and the
 * outcome is exposed through isReady; shutDown destroys the app domain.
 */
package com.milaren.configit.vtlogic;

import com.velvetia.nbridge.NBridge;
import com.velvetia.nbridge.NBridgeException;
import com.milaren.configit.io.util.RuntimeHelper;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializer for VT runtime dependencies
 */
public class VTLogicInitializer {
    protected static Logger logger = LoggerFactory.getLogger(VTLogicInitializer.class);

    private boolean logicInitialized = false;

    private static final String DLL_VTLOGIC = "Configit.Logic.dll";
    private static final Path Source = Paths.get(".net");
    private static final Path Destination = Paths.get(RuntimeHelper.DIR_TEMP, "Configit/VTRuntime/");

    private static final List<String> VTLOGIC_DOTNET_DEPENDENCIES = createDotNetDependenciesList();

    /**
     * List of DLL files to be extracted for .Net runtime initialization.
     * @return the list of dependent dlls
     */
    private static final List<String> createDotNetDependenciesList() {
        List<String> dependencies = new ArrayList<>();
        dependencies.add("log4net.dll");
        dependencies.add(DLL_VTLOGIC);

        return dependencies;
    }

    /**
     * Constructor
     */
    public VTLogicInitializer() {
        initialize();
    }

    /**
     * Check if the logic runtime was successfully initialized.
     *
     * @return finished
     */
    public boolean isReady() {
        return logicInitialized;
    }

    /**
     * Initialize
     */
    private void initialize() {
        // The stand-in bridge (no native runtime on this machine) needs no .NET assemblies.
        if (NBridge.isStandIn()) {
            // Returning here reports ready without extracting anything or creating a domain, so
            // the factory still goes on to build proxies.
            logicInitialized = true;
            return;
        }
        try {
            logger.debug("Initializing NBridge Runtime...");

            //Scan the running platform and extract the required bin dependencies to a temporary location
            RuntimeHelper.extractDependencies();

            // The default entry path is Destination plus the logic DLL name; it is replaced below
            // by the path that extractResource actually returned for that DLL.
            String dotNetStartup = Paths.get(Destination.toString(), DLL_VTLOGIC).toString();

            ClassLoader loader = VTLogicInitializer.class.getClassLoader();
            for (String dll : VTLOGIC_DOTNET_DEPENDENCIES) {
                String extractedFile = RuntimeHelper.extractResource(dll, Source, Destination, loader);
                if (extractedFile == null) {
                    // A null result stops the remaining extractions; the catch below logs the
                    // message and leaves the runtime not ready.
                    throw new Exception("Configit Logic DLL failed to extract from JAR");
                }

                // Only the logic DLL's path matches this test, so log4net.dll never becomes the
                // startup entry.
                if (extractedFile.contains(DLL_VTLOGIC)) {
                    dotNetStartup = extractedFile;
                }
            }

            //NBridge initialization
            File dotNetStartupEntry = new File(dotNetStartup);
            // The domain base is the folder holding the logic DLL, with a backslash appended, and
            // app.config is expected in that same folder.
            String startup = dotNetStartupEntry.getParent() + "\\";
            logger.debug("Creating NBridge app domain - '{}'", startup);
            NBridge.createAppDomain("Configit Logic Domain", startup, startup + "app.config");

            String reference = dotNetStartupEntry.getAbsolutePath();
            logger.debug("Adding NBridge reference - '{}'", reference);
            NBridge.addReference(reference);

            // This is set only after the domain exists and the reference was added; any exception
            // skips it.
            logicInitialized = true;

        } catch (Exception e) {
            // Only the message is logged; the caller learns of the failure through isReady
            // returning false.
            logger.error(e.getMessage());
        }
    }

    /**
     * Shutdown
     */
    public void shutDown() {
        try {
            logger.debug("Destroying NBridge app domain...");
            NBridge.destroyAppDomain();
            logger.debug("NBridge app domain destroyed...");
        } catch (NBridgeException e) {
            logger.error(e.getMessage());
        }
    }
}
