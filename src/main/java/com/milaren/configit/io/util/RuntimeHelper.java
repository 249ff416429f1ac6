package com.milaren.configit.io.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to extract the runtime dlls from the class path resources
 */
public final class RuntimeHelper {
    protected static Logger logger = LoggerFactory.getLogger(RuntimeHelper.class);

    /**
     * Path of the extracted Configit.Runtime.dll; stays null until extraction finds that file.
     */
    private static String RuntimeStartup;

    public static boolean getHadErrorsDuringExtraction() {
        return hadErrorsDuringExtraction;
    }

    public static String getRuntimeStartup(){
        // Extraction runs lazily on first request; it stays null if the runtime DLL was not found.
        if (RuntimeStartup == null){
            extractDependencies();}

        return RuntimeStartup;
    }

    public static void cleanIfNeeded(String buildnumber){
        // If the build number is unresolved, hardcode it to a DEV build number
        if (buildnumber.equals("${build.number}")) {
            buildnumber = "DEV";
        }

        // Find the destination of our runtime
        Path runtimeDir = Paths.get(DIR_TEMP, DIR_RUNTIME);

        // Tag runtime with build number by looking for an empty txt file
        Path path = Paths.get(runtimeDir.toString(), "buildnumber-" + buildnumber + ".txt");
        try
        {
            // The empty marker file tags the folder with a build number; if it is missing the
            // whole runtime folder is deleted so stale DLLs from another build are extracted
            // fresh.
            if(!Files.exists(path))
            {
                if(Files.exists(runtimeDir)) { delete(runtimeDir.toFile()); }

                File f = path.toFile();
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
        }
        catch (IOException ioExeception){
        }
    }

    private static void delete(File file)
            throws IOException {

        if(file.isDirectory()){

            //directory is empty, then delete it
            if(file.list().length==0){
                file.delete();
                System.out.println("Directory is deleted : "
                        + file.getAbsolutePath());

            }else{

                //list all the directory contents
                String files[] = file.list();

                for (String temp : files) {
                    //construct the file structure
                    File fileDelete = new File(file, temp);

                    //recursive delete
                    delete(fileDelete);
                }

                //check the directory again, if empty then delete it
                if(file.list().length==0){
                    file.delete();
                    logger.debug("Directory is deleted : "
                            + file.getAbsolutePath());
                }
            }
        }else{
            //if file, then delete it
            file.delete();
            logger.debug("File is deleted : " + file.getAbsolutePath());
        }
    }


    public static final String DIR_TEMP = System.getProperty("java.io.tmpdir");
    public static final String DIR_RUNTIME = "Configit/VTRuntime/";
    public static final String DLL_RUNTIME = "Configit.Runtime.dll";
    /**
     * Static fields initialize in textual order, so DIR_TEMP and DIR_RUNTIME above must stay
     * before this call.
     */
    public static final String DIR_RUNTIME_NATIVE_ARCH = getNativeDllDirectory();
    public static final List<String> RUNTIME_DEPENDENCIES = createDependenciesList();
    public static final List<String> RUNTIME_NATIVE_DEPENDENCIES = createNativeDependenciesList();
    public static final List<String> RUNTIME_DOTNET_DEPENDENCIES = createDotNetDependenciesList();

    /**
     * Returns the path of the folder from which unmanaged core DLLs should be loaded
     * based on the architecture of the current JVM (either 32 or 64 bits).
     *
     * @return the path of the folder of unmanaged core DLLs
     */
    private static final String getNativeDllDirectory() {

        String arch = System.getProperty("sun.arch.data.model");

        // Values other than "32" and "64" are used unchanged as the folder name; a missing
        // property throws a NullPointerException in the switch during class initialization.
        switch (arch) {
            case "32":
                arch = "x86";
                break;
            case "64":
                arch = "x64";
                break;
        }

        return Paths.get(DIR_TEMP, DIR_RUNTIME, "Unmanaged", arch).toString();

    }

    /**
     * Returns the names of the native DLLs for 32 and 64bit.
     *
     * @return the list of native runtime dependencies
     */
    private static final List<String> createNativeDependenciesList() {
        List<String> dependencies = new ArrayList<>();
        // Both architectures are always extracted; the matching folder is chosen at load time via
        // DIR_RUNTIME_NATIVE_ARCH.
        dependencies.add("Unmanaged/x86/configit_base.dll");
        dependencies.add("Unmanaged/x86/configit_managed_tob.dll");
        dependencies.add("Unmanaged/x86/configit_proj.dll");
        dependencies.add("Unmanaged/x86/configit_vt.dll");
        dependencies.add("Unmanaged/x86/msvcp100.dll");
        dependencies.add("Unmanaged/x86/msvcr100.dll");

        dependencies.add("Unmanaged/x64/configit_base.dll");
        dependencies.add("Unmanaged/x64/configit_managed_tob.dll");
        dependencies.add("Unmanaged/x64/configit_proj.dll");
        dependencies.add("Unmanaged/x64/configit_vt.dll");
        dependencies.add("Unmanaged/x64/msvcp100.dll");
        dependencies.add("Unmanaged/x64/msvcr100.dll");
        return dependencies;
    }

    private static final List<String> createDotNetDependenciesList() {
        List<String> dependencies = new ArrayList<>();
        dependencies.add("Configit.Base.Data.dll");
        dependencies.add("Configit.Base.dll");
        dependencies.add("Configit.Calculation.dll");
        dependencies.add("Configit.ControlManager.dll");
        dependencies.add("Configit.Core.Capabilities.dll");
        dependencies.add("Configit.Core.Compile.dll");
        dependencies.add("Configit.Core.Configurator.dll");
        dependencies.add("Configit.Core.IO.dll");
        dependencies.add("Configit.Core.IO.ExprParser.dll");
        dependencies.add("Configit.Core.IO.PmParser.dll");

        dependencies.add("Configit.Core.Model.dll");
        dependencies.add("Configit.Core.Model.Logic.dll");
        dependencies.add("Configit.Core.Noddy.dll");
        dependencies.add("Configit.Core.Structure.Daog.dll");
        dependencies.add("Configit.Core.Structure.Ndd.dll");
        dependencies.add("Configit.Core.Utils.dll");
        dependencies.add("Configit.Runtime.dll");
        dependencies.add("Configit.Runtime.Test.dll");
        dependencies.add("Configit.SAP.dll");
        dependencies.add("Ionic.Zip.Reduced.dll");
        dependencies.add("Newtonsoft.Json.dll"); // JSON.NET library
        dependencies.add("Security.Cryptography.dll");
        return dependencies;
    }


    /**
     * Returns the names of all native and .NET runtime dependencies.
     *
     * @return the full list of runtime dependencies
     */
    private static final List<String> createDependenciesList() {
        List<String> dependencies = new ArrayList<>();
        dependencies.addAll(createNativeDependenciesList());
        dependencies.addAll(createDotNetDependenciesList());
        return dependencies;
    }

    private static boolean isExtracted = false;
    private static boolean hadErrorsDuringExtraction;
    /**
     * Extract all DLLs required by the runtime.
     */
    public static synchronized void extractDependencies() {
        // Runs once per class load; later calls do nothing even if the first run had errors.
        if(isExtracted) return;
        hadErrorsDuringExtraction = false;

        // Retrieve the source and destination paths
        Path runtimeDir = Paths.get(DIR_TEMP, DIR_RUNTIME);
        Path sourceDir = Paths.get("VTRuntime");

        ClassLoader loader = RuntimeHelper.class.getClassLoader();

        // Extract all runtime dependencies
        for (String dll : RUNTIME_DEPENDENCIES) {
            String extractedFile = extractResource(dll, sourceDir, runtimeDir, loader);
            if (extractedFile == null)
                logger.error("Failed to initialize VT Runtime - argument was NULL.");
            else if (extractedFile.contains(DLL_RUNTIME)){
                RuntimeStartup = extractedFile;
            }
        }

        isExtracted = true;
    }

    public static synchronized String extractResource(final String dll, final Path sourceDir, final Path destinationDir, final ClassLoader loader) {
        logger.debug("Resource to extract: '{}'", dll);

        Path outdll = Paths.get(destinationDir.toString(), dll);

        // skip if already there
        if (Files.exists(outdll)) {
            logger.info("File '{}' already exists - skipping extraction.", outdll);
            return outdll.toString();
        }

        // The classloader needs to work with these paths as forward slashes, windows paths won't work
        String sourceFile = Paths.get(sourceDir.toString(), dll).toString().replace("\\", "/");

        URL url = loader.getResource(sourceFile);

        // A missing resource returns null, which the caller logs as an error.
        if (url == null)
        {
            return null;
        }
        logger.info("Resource URL: '{}'", url.toString());

        // Extract the dll to the temp directory via the resource stream
        try (InputStream in = loader.getResourceAsStream(sourceFile))
        {
            outdll.getParent().toFile().mkdirs();
            // Files.copy without options fails if the target appeared in the meantime; the error
            // is recorded but the path is still returned.
            Files.copy(in, outdll);
        }
        catch (IOException e)
        {
            logger.error(e.getMessage());
            hadErrorsDuringExtraction = true;
        }

        return outdll.toString();
    }

}
