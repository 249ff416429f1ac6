package com.velvetia.nbridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * NBridge dynamically loads NBridge.dll and provides access to .NET from java
 *
 * WARNING: On running from IDE with a debug build, Manifest Implementation-Version is not set.
 *          Therefore if you want to get the NBridge.dll matching the Jar programmatically latest,
 *          clean and build project. Alternatively read the Implementation-Version from the pom.
 */
public class NBridge {
    /**
     * Set only by createAppDomain; every call except createAppDomain and destroyAppDomain refuses
     * to run while it is null.
     */
    private static NObject appDomain;

    /**
     * Set when the native library cannot be loaded; the stand-in in stubs/ then creates the objects.
     */
    private static boolean standIn = false;
    
    private static final String NBridgeResource = "Configit.NBridge";
    // Version used when no release manifest is found
    private static final String DebugVersion = "0.0.0.0";
    
    static {
        // Load failures are only printed, so class initialisation still succeeds and the first
        // native call then fails instead.
        try
        {        
            // load native platform dependent library
            // Configit.NBridge.dll
            String tag = getVersionFromManifest();
            boolean isDebug = isDebug(tag);
            if (isDebug){
                System.out.println("WARNING: RUNNING IN DEBUG MODE!");
            }
            NBridge.loadLib(tag, NBridgeResource);
        }
        catch (NBridgeException e){
            e.printStackTrace();
            standIn = true;
        }
    }
    
    private native static NObject jniNew(Object _domain, String cliType, Object[] args);
    private native static NType jniGetType(Object _domain, String cliType);
    private native static void jniAddReference(Object _domain, String cliType);
    private native static NObject jniCreateAppDomain(String id, String adName, String assemblyPath);
    private native static void jniDestroyAppDomain(Object _domain);
    
    /**
     * A null tag, which a manifest without the attribute can yield, is not treated as debug.
     */
    private static boolean isDebug(String tag) { return DebugVersion.equals(tag); }
    
    /**
     * Attempt to find matching .NET Assembly version from the java jar assembly attributes.
     * @return Version from jar MANIFEST or default value if release assembly isn't loaded
     */
    private static String getVersionFromManifest() {
        String version = DebugVersion;
        Enumeration<URL> resources;
        
        try {
            resources = NBridge.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
        }
        catch (IOException e) {
            System.out.println(e.getMessage());
            return version; //Default to debug version
        }
        
        // Stops at the first manifest whose section gives a version other than the debug default;
        // a null value also ends the search.
        while (resources.hasMoreElements() && isDebug(version)) {
            try {
                Manifest manifest = new Manifest(resources.nextElement().openStream());
                // Reads the named section, not the main attributes, so only a manifest with a
                // section called Configit.NBridge counts.
                Attributes attributes = manifest.getAttributes(NBridgeResource);
                if (attributes != null) {
                    version = attributes.getValue("Implementation-Version");
                }
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        }
        // Reached when a matching section lacked Implementation-Version; the debug default is
        // returned instead.
        if (version==null){
            System.out.println("WARNING: No MANIFEST found with Implementation-Version attribute.");
            version = DebugVersion;
        }
        return version;
    }
    
    /**
     * Retrieve embedded Configit.NBridge.dll and tag with java package version
     * and load it from the tagged file path. This facilitates side by side installs.
     * 
     * Load library from temp dir (C:\Users\{user}\AppData\Local\Temp\configit\nbridge\{version}\x{32|64}\Configit.nbridge.dll)
     * @param tag Implementation version we will tag our NBridge.dll with
     * @param libName Name of lib to load
     * @throws NBridgeException when the library could not be extracted or loaded
     */
    private static void loadLib(String tag, String libName) throws NBridgeException {
        // Selects the x32 or x64 resource folder to match the running JVM's bitness.
        String bits = System.getProperty("sun.arch.data.model");
        File lib = null;
        
        try {
            String tempDir = System.getProperty("java.io.tmpdir");
            String libDir = new File(tempDir, "configit/nbridge/" + tag + "/x" + bits).getPath() + "/";
            String dllName = libName + ".dll";
            lib = new File(libDir + dllName);
            
            // Write Configit.NBridge.dll if not found
            // If we force reload, write over path
            if (!lib.exists() || isDebug(tag)){
                extractResource(lib, "x" + bits + "/" + dllName, libDir);
            }
            
            //Load our new tagged Configit.NBridge.dll
            System.load(lib.toString());
        }
        catch (Exception | UnsatisfiedLinkError e) {
            String libPath = lib != null ? lib.toString() : "unknown";
            throw new NBridgeException("Failed to load Configit.NBridge.dll from " + libPath, e);
        }
    }
    
    private static void extractResource(File lib, String resource, String libDir) throws IOException {
        new File(libDir).mkdirs();
        // A missing resource yields null and the read below throws; streams are not closed if a
        // read or write fails.
        InputStream in = NBridge.class.getResourceAsStream(resource);
        OutputStream out = new FileOutputStream(lib);
        int read;
        byte[] bytes = new byte[1024 * 10];
        while ((read = in.read(bytes)) != -1) {
            out.write(bytes, 0, read);
        }
        in.close();
        out.close();
    }
    
    /* --------------------------------------------------------------------------*/
    
    /**
     * Create an NObject using specified constructor type and arguments
     * Does not check that dependent .NET assemblies have been added to resolution
     * path. And if AppDomain has been specified, the assembly must be in the base
     * directory.
     * @param cliType      Fully qualified name of CLI type
     * @param args         Args to use in CLI type constructor
     * @return NObject      Returns native pointer to interact with CLI from java
     * @throws NBridgeException Wrap all native exceptions
     */
    public static NObject New(String cliType, Object... args) throws NBridgeException {
        if (standIn)
            return NBridgeStandIn.newObject(cliType, args);
        // Fails with NBridgeException before any native call if no app domain exists.
        ensureAppDomain();
        return jniNew(
                appDomain,
                cliType,
                args
        );
    }
    
    public static NType getType(String cliType) throws NBridgeException {
        if (standIn)
            return NBridgeStandIn.getType(cliType);
        ensureAppDomain();
        return jniGetType(
                appDomain,
                cliType
        );
    }
    
    public static void destroyAppDomain() throws NBridgeException {
        if (standIn)
            return;
        // Clears appDomain, so later calls require a new createAppDomain.
        jniDestroyAppDomain(appDomain);
        appDomain = null;
    }
    
    /**
     * @return true when the native library is missing and the stand-in serves the objects
     */
    public static boolean isStandIn() {
        return standIn;
    }

    private static void ensureAppDomain() throws NBridgeException {
        if (appDomain == null){
            throw new NBridgeException("Call 'NBridge.createAppDomain' before using NBridge");
        }
    }

    public static void addReference(String... assemblyNames) throws NBridgeException{
        if (standIn)
            return;
        ensureAppDomain();
        // References are added one at a time in the given order; a failure leaves earlier ones
        // added.
        for(int i = 0; i< assemblyNames.length; i++){
            jniAddReference(
                    appDomain,
                    assemblyNames[i]
            );
        }
    }
    
    public static void createAppDomain(String id, String adName, String assemblyPath) {
        if (standIn)
            return;
        appDomain = jniCreateAppDomain(id, adName, assemblyPath);
    }
}
