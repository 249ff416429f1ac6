package defacto.vbis.common;

/**
 * The constants defined here are used as keys in the elementProperties and DATA_PROP_... and META_PROP_...
 * as part of document meta data.
 */

public interface RequestPropertyConstants
{
    /**
     * Meta data properties of an element.
     */

    public static String META_PROP_FILE_NAME = "meta_filename";
    /**
     * The meta key differs from REQ_PROP_TIMESTAMP ("stamp"), so the two cannot be swapped.
     */
    public static String META_PROP_TIMESTAMP = "meta_stamp";
    /**
     * The meta key differs from REQ_PROP_CONFIG_ID ("df_configurationid").
     */
    public static String META_PROP_CONFIG_ID = "meta_configid";
    public static String META_PROP_CUSTOM_DATA = "meta_custom_data";
    /**
     * These three meta keys share their strings with the matching REQ_PROP keys, so one value fits
     * both maps.
     */
    public static String META_PROP_PRODUCT_MODEL_LOCATION_NAME = "product_model_location_name";
    public static String META_PROP_PRODUCT_MODEL_NAME = "product_model_name";
    public static String META_PROP_PRODUCT_MODEL_VERSION_NAME = "product_model_version_name";
    public static String META_PROP_CONFIG_TYPE = "meta_configtype";

    /**
     * These constants should be used inside the VBIS element.
     */

    /** the meta property for the document name is 'document_name' */

    public static String DATA_PROP_DOC_NAME = "document_name";

    /** the meta property for the document id is 'document_id'. */

    public static String DATA_PROP_DOC_ID = "document_id";

    /** the meta property for the document url is 'document_url'. */

    public static String DATA_PROP_DOC_URL = "document_url";

    /** the meta property for the document description is 'document_description' */

    public static String DATA_PROP_DOC_DESCRIPTION = "document_description";

    /**
     * the meta property for the document status flag is 'document_status'.
     */
    public static String DATA_PROP_DOC_STATUS = "document_status";

    /** the meta property for the description language is 'document_lang_code' */

    public static String DATA_PROP_DOC_LANG_CODE = "document_lang_code";

    /** the meta property for the file type is 'document_file_type'. */
    public static String DATA_PROP_DOC_FILE_TYPE = "document_file_type";

    /**
     * The file extension of the element.
     */

    public static String DATA_PROP_ELEMENT_EXTENSION = "extension";

    /**
     * constants for possible values of the element type property
     * exporter, configuration and other
     * this constants are defined in ElementTypeConstants
     */
    public static String DATA_PROP_ELEMENT_TYPE = "elementtype";

    /**
     * Request properties.
     * The following are all sent as properties in the request object.
     */

    // The e-mail address of the model user.
    public static String REQ_PROP_EMAIL_ADD = "mailaddress";

    // Only used if we want to send the configuration by e-mail. Needs to be
    // true.
    public static String REQ_PROP_EMAIL_DESPATCH = "mail";

    // Only used if we want to save the configuration on the server. Needs to
    // be true.
    public static String REQ_PROP_NETWORK_DESPATCH = "network";

    // Used to send customer specific configuration info
    public static String REQ_PROP_CUSTOM_DATA = "customdata";

    // Language used by the server
    public static String REQ_PROP_ISO639_LANGUAGE = "lang";

    /**
     * Same string as the matching META_PROP key.
     */
    public static String REQ_PROP_PRODUCT_MODEL_LOCATION_NAME = "product_model_location_name";

    /**
     * The key string is "product_model_name" although the constant is named as an id.
     */
    public static String REQ_PROP_PRODUCT_MODEL_ID = "product_model_name";

    public static String REQ_PROP_PRODUCT_MODEL_VERSION_NAME = "product_model_version_name";

    /**
     * Request counterpart of DATA_PROP_DOC_STATUS, sent under a different key.
     */
    public static String REQ_PROP_STATUS_FLAG = "status_flag";

    // Used to send an additional identifier to the server, e.g. elementlocation
    public static String REQ_PROP_CALLBACK_WITH_IDENTIFIER = "callback_identifier";

    // Used to set the configuration id of the configuration.
    public static String REQ_PROP_CONFIG_ID = "df_configurationid";

    /**
     * The stamp of the element, sent as a request property.
     */

    public static String REQ_PROP_TIMESTAMP = "stamp";

    /**
     * When used in a request it tells the server not to associate the retrieved element with the
     * original one but rather to save it as a new element.
     */
    public static String REQ_PROP_SAVEASNEW = "saveasnew";

    /**
     * Used by the client when doing a search.
     * The property stores an arbitrary string.
     */
    public static String REQ_PROP_SEARCH_CUSTOM_DATA = "search_custom_data";

    // Used to indicate the configurationtype for the configuration
    public static String REQ_PROP_CONFIG_TYPE = "configtype";

    // Values to use combined with the REQ_PROP_CONFIG_TYPE to indicate the configurationtype in the saved element.
    // 0 = normal configuration. 1= template configuration.

    public static String CONFIG_TYPE_VALUE_NORMAL = "0";
    /**
     * Both values are strings, not numbers, and are compared as such.
     */
    public static String CONFIG_TYPE_VALUE_TEMPLATE = "1";
}
