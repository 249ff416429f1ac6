package com.milaren.buildInfo;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide Copyright and meta details for the Milaren platform.
 * <p/>
 */
public class BuildInfoProvider {

    // Logger.
    private static final Logger logger = LoggerFactory.getLogger(BuildInfoProvider.class.getName());

    // Definitions.
    private static final String BUILD_PROPERTIES_FILENAME = "build.properties";
    /**
     * Fallback that getProperty returns when a property is missing or blank, and the value
     * isUnknown tests for.
     */
    private static final String UNKNOWN = "UNKNOWN";
    /**
     * Literal placeholder left in the file when the build did not substitute a build number;
     * getBuildNumberForced maps it to "DEV".
     */
    private static final String MAVEN_REF_BUILDNUMBER = "${build.number}";

    private static final String MODULE_NAME_PROPERTY = "module.name";
    private static final String MODULE_VERSION_PROPERTY = "module.version";
    private static final String TIMESTAMP_FORMAT_PROPERTY = "build.timestampFormat";
    private static final String TIMESTAMP_PROPERTY = "build.timestamp";
    private static final String BUILDNUMBER_PROPERTY = "build.number";
    private static final String COPYRIGHT_PROPERTY = "copyright";
    private final List<String> patents = Arrays.asList("U.S. Patent No 7,698,109.",
            "Israel Patent No 162627.",
            "China Patent No ZL02827405.9.",
            "Australia Patent No 2002358465.",
            "Russia Patent No 2324975.");

    /**
     * getBuildType compares against this exact instance, so getVersion must return this constant
     * itself, not an equal string.
     */
    private static final String DEVELOPMENT_VERSION = "DEV";

    // All created package full names.
    static Map<String, BuildInfoProvider> providersMap = new HashMap<String, BuildInfoProvider>();

    // Returned build types.
    public enum BuildType {
        RELEASE, SNAPSHOT, QUALIFIED, DEVELOPER
    }

    // All properties built from build.properties.
    private final Properties properties = new Properties();
    private final String copyright;

    private final String buildPropertiesFolder;

    /**
     * Loads all properties and create copyright. If no module name is found in the build
     * properties, the folder name is used as module name.
     *
     * @param buildPropertiesFolder folder containing the build properties file
     */
    BuildInfoProvider(final String buildPropertiesFolder) {
        this.buildPropertiesFolder = buildPropertiesFolder;

        final String buildPropertiesPath = getBuildPropertiesPath(buildPropertiesFolder);
        // initialize properties
        init(buildPropertiesPath);

        // initialize copyright after properties are initialized
        copyright = initCopyright();
    }

    /**
     * One provider per folder key, created lazily. The map is a plain HashMap, so concurrent first
     * calls with the same key can each build a provider.
     */
    public static BuildInfoProvider instance(String buildPropertiesPath) {
        BuildInfoProvider instance = providersMap.get(buildPropertiesPath);
        if (instance == null) {
            instance = new BuildInfoProvider(buildPropertiesPath);
            providersMap.put(buildPropertiesPath, instance);
        }

        return instance;
    }

    private String getBuildPropertiesPath(final String folder) {
        String buildPropertiesPath;
        // A null or blank folder falls back to "build.properties" at the classpath root.
        if (folder == null || folder.trim().length() == 0) {
            buildPropertiesPath = BUILD_PROPERTIES_FILENAME;
        } else {
            buildPropertiesPath = folder + "/" + BUILD_PROPERTIES_FILENAME;
        }
        return buildPropertiesPath;
    }

    /**
     * Initialize default values by reading the {@link BuildInfoProvider#BUILD_PROPERTIES_FILENAME} file.
     */
    private void init(String buildPropertiesPath) {
        // The stream is null when the resource is absent. Properties.load then throws, the
        // exception is logged at debug level, and the properties stay empty.
        final InputStream is = getClass().getClassLoader().getResourceAsStream(buildPropertiesPath);
        try {
            // Any load failure leaves the provider usable; every getter then returns its fallback
            // value.
            properties.load(is);
        } catch (final Exception e) {
            logger.debug("Could not load properties from {}: {}", buildPropertiesPath, e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (final Exception e) {
                logger.error("Major problem detected while closing stream", e);
            }
        }
    }

    /**
     * Return property defined by propertyName. If property is NULL or EMPTY, return "UNKNOWN".
     */
    private String getProperty(final String propertyName) {
        final String property = properties.getProperty(propertyName);
        if (property == null || property.trim().equals("")) {
            return UNKNOWN;
        } else {
            return property;
        }
    }

    /**
     * Get the copyright banner.
     */
    @SuppressWarnings("unused")
    public String getBanner() {
        // Lines are joined with %n, so the separator follows the platform.
        return String.format("%s%n%s%n%s", getMessage(), getCopyright(), getPatentsString());
    }

    @SuppressWarnings("unused")
    public String getShortBanner() {
        return String.format("%s. %s", getMessage(), getCopyright());
    }

    /**
     * Creates the descriptive message depending on type of build.
     */
    private String getMessage() {
        // The message shape depends on the version. For example, "1.2.0-SNAPSHOT" with build 57
        // gives "name v1.2.0-SNAPSHOT.57".
        switch (getBuildType()) {
            case RELEASE:
                return getModuleInfo();
            case SNAPSHOT:
                return String.format("%s.%s", getModuleInfo(), getBuildNumber());
            case DEVELOPER:
                // Both user and timestamp may be empty or "UNKNOWN" here.
                return String.format("%s, local build by %s at (%s)", getModuleName(), getUser(), getTimestamp());
            case QUALIFIED:
                return String.format("%s.%s (%s)", getModuleInfo(), getBuildNumber(), getQualifier(getVersion()));
            default:
                return String.format("%s. Special case", getModuleInfo());
        }
    }

    /**
     * Get module info like [module name] [version]
     */
    public String getModuleInfo() {
        return String.format("%s v%s", getModuleName(), getVersion());
    }

    /**
     * Return the property defined by {@link BuildInfoProvider#MODULE_NAME_PROPERTY}, return the build properties
     * folder if unknown.
     */
    public String getModuleName() {
        // Falls back to the folder passed to the constructor, which may itself be null.
        final String property = properties.getProperty(MODULE_NAME_PROPERTY);
        if (property == null || property.trim().equals("")) {
            return buildPropertiesFolder;
        } else {
            return property;
        }
    }

    /**
     * Return the property defined by {@link BuildInfoProvider#MODULE_VERSION_PROPERTY}, "DEV" if unknown.
     */
    public String getVersion() {
        final String property = properties.getProperty(MODULE_VERSION_PROPERTY);
        if (property == null || property.trim().equals("")) {
            return DEVELOPMENT_VERSION;
        } else {
            return property;
        }
    }

    /**
     * Get maven's major version part
     */
    public int getMajorVersion() {
        return getVersionPart(0);
    }

    /**
     * Get maven's minor version part
     */
    public int getMinorVersion() {
        return getVersionPart(1);
    }

    /**
     * Get maven's incremental version part
     */
    public int getIncrementalVersion() {
        return getVersionPart(2);
    }

    /**
     * Return the build number version
     */
    public int getBuildNumberVersion() {
        // getBuildNumber never returns null, so a missing number shows up only as "". A number
        // that is not an integer, such as the unsubstituted placeholder, also yields -1.
        String number = getBuildNumber();
        if (number == null || number.equals("")) {
            return -1; // not set
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException nfe) {
            return -1; // not an integer
        }
    }

    /**
     * Get the qualifier of the module version.
     *
     * @return the part of the version after the first '-', or null if there is none
     */
    public String getQualifier() {
        return getQualifier(getVersion());
    }

    /**
     * Return the final version with the qualifier, if returned null then no qualifier
     */
    static public String getQualifier(String version) {
        // Splits at the first '-', so "1.0-rc-2" gives "rc-2", and "1.0-" gives "" (which
        // getBuildType treats as a release).
        final int index = version.indexOf("-");
        if (index < 0) {
            return null;
        } else {
            return version.substring(index + 1);
        }
    }

    /**
     * Get the value of the maven's version hierarchical part formatted x.y.z
     */
    private int getVersionPart(int i) {
        String version = getVersion();
        // Letters are stripped before splitting. For example, "1.2.3-SNAPSHOT" becomes "1.2.3",
        // and "DEV" becomes "", which parses to 0 for every part.
        version = version.replaceAll("[^\\d.]", ""); // remove all non-digits
        String[] split = version.split("\\.");
        try {
            // A missing part (index past the end) or an empty segment ends in the catch below and
            // returns 0.
            return Integer.parseInt(split[i]);
        } catch (Throwable e) {
            logger.debug("Could not parse version part: " + i + " of version: " + Arrays.toString(split));
            return 0;
        }
    }

    /**
     * Get the type of the build:
     * <p/>
     * if version String is DEV then you have used the in the code version for development (DEVELOPER), if qualifier is
     * empty then build is RELEASE, if qualifier is SNAPSHOT then build is SNAPSHOT, else it is QUALIFIED
     *
     * @return the build type as described above
     */
    public BuildType getBuildType() {
        final String version = getVersion();

        // This is a reference comparison. A properties file that literally contains "DEV" yields a
        // different String object, is not caught here, and falls through to RELEASE.
        if (version == DEVELOPMENT_VERSION) {
            return BuildType.DEVELOPER;
        }

        final String qu = getQualifier(version);
        // getQualifier returns null only if not qualifier is present
        if (qu == null || qu.equals("")) {
            // there is no qualifier, treat as RELEASE
            return BuildType.RELEASE;
        } else if (qu.equals("SNAPSHOT")) {
            // The comparison is case sensitive, so "1.0-snapshot" is classified as QUALIFIED.
            return BuildType.SNAPSHOT;
        } else {
            return BuildType.QUALIFIED;
        }

    }

    /**
     * Get the build number.
     */
    public String getBuildNumber() {
        final String property = properties.getProperty(BUILDNUMBER_PROPERTY);
        if (property == null || property.trim().equals("")) {
            return "";
        } else {
            return property;
        }
    }

    /**
     * Return the build number. In contrast with
     * {@link BuildInfoProvider#getBuildNumber()}, this method will never return an empty/null
     * value and in case maven property substitution failed to resolve the build number,
     * {@link BuildInfoProvider#DEVELOPMENT_VERSION} will be returned.
     *
     * @return the build number. May return {@link BuildInfoProvider#DEVELOPMENT_VERSION}.
     */
    public String getBuildNumberForced() {
        final String buildNumber = getBuildNumber();
        // The placeholder match ignores case.
        if (buildNumber.isEmpty() || buildNumber.equalsIgnoreCase(MAVEN_REF_BUILDNUMBER)) {
            return DEVELOPMENT_VERSION;
        } else {
            return buildNumber;
        }
    }

    /**
     * Get the copyright.
     */
    public String getCopyright() {
        return copyright;
    }

    /**
     * Create the copyright.
     */
    private String initCopyright() {
        final String property = properties.getProperty(COPYRIGHT_PROPERTY);
        final String c;
        if (property == null || property.trim().equals("")) {
            c = "Copyright \u00a9 " + currentYear() + " Example Corp (DEV).";
        } else {
            c = property;
        }
        return c;
    }

    /**
     * Get the patent mark.
     */
    public List<String> getPatents() {
        return patents;
    }

    public String getPatentsString() {
        StringBuilder sb = new StringBuilder();
        for (String patent : patents) {
            // Each entry is followed by a space, so the result ends with a trailing space.
            sb.append(patent).append(' ');
        }
        return sb.toString();
    }

    private String currentYear() {
        final Calendar now = Calendar.getInstance();
        return Integer.toString(now.get(Calendar.YEAR));
    }

    public String getTimestampFormat() {
        final String property = properties.getProperty(TIMESTAMP_FORMAT_PROPERTY);
        if (property == null || property.trim().equals("")) {
            return "";
        } else {
            return property;
        }
    }

    public String getTimestamp() {
        return getProperty(TIMESTAMP_PROPERTY);
    }

    public String getUser() {
        // Used in the developer build message
        final String property = properties.getProperty("user.name");
        if (property == null || property.trim().equals("")) {
            return "";
        } else {
            return property;
        }
    }

    boolean isUnknown(final String property) {
        return property != null && property.equals(UNKNOWN);
    }

    public static final Collection<BuildInfoProvider> getCurrentPackages() {
        // Returns a live view of the map, so later calls to instance show up in it.
        return providersMap.values();
    }

}
