/*
 * Reads an ART zip archive once, in the constructor, into in-memory tables, then serves their
 * contents by name or id. Each zip entry is sorted by its file-name ending and stored in m_Files
 * as a model, a text string or a byte stream. An entry ending in art.xml is instead parsed as the
 * descriptor and scanned for property locales. When no descriptor exists, one is built that lists
 * every stored file as a model. The descriptor's properties, models and engines sections are then
 * walked recursively into factories keyed by id, each given a reference to this instance; the
 * getters only read these tables.
 */
package com.array.runtimefactory;

import com.array.runtime.IModel;
import com.array.runtime.models.base.BaseModel;
import com.array.runtime.models.io.ModelInputStream;
import com.array.runtimefactory.factories.StdEngineFactory;
import com.array.runtimefactory.factories.StdModelFactory;
import com.array.runtimefactory.factories.StdPropertyFactory;
import com.array.shared.IO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The RuntimeFactory provides access to all information (models/properties/...)
 * in an ART.
 */
public class RuntimeFactory {

    /**
     * Each constant is the index of its suffix in FILE_TYPES, so the two must stay in the same
     * order; a name matching no suffix ends the scan at FILE_TYPES.length, which reaches the
     * default branch.
     */
    private final static int FILE_ART = 0, FILE_GIF = 1, FILE_PNG = 2, FILE_JPG = 3,
            FILE_AMB = 4, FILE_ADB = 5, FILE_ALR = 6,
            FILE_TXT = 7, FILE_XML = 8, FILE_UI = 9;

    private static String[] FILE_TYPES = {"art.xml", ".gif", ".png", ".jpg", ".amb", ".adb", ".alr",
        ".txt", ".xml", ".ui"};

    /**
     * Mapping: filename -> File content as InputStream, String or IModel
     */
    private java.util.Hashtable<String, Object> m_Files = new java.util.Hashtable();
    /**
     * Mapping: model-id -> ModelFactory
     */
    private java.util.Hashtable<String, IModelFactory> m_Models = new java.util.Hashtable();
    /**
     * Mapping: engine-id -> EngineFactory
     */
    private java.util.Hashtable<String, IEngineFactory> m_Engines = new java.util.Hashtable();
    /**
     * Mapping: property-id -> PropertyFactory
     */
    private java.util.Hashtable<String, IPropertyFactory> m_Properties =  new java.util.Hashtable();
    /**
     * List of Locales supported by this RuntimeFactory
     */
    private String[] m_Locales = new String[0];

    /**
     * Stores the ID of the Root Engine.
     */
    private String m_sRootEngineId;
    /**
     * Stores the ID of the Root Model.
     */
    private String m_sRootModelId;

    /**
     * Create RuntimeFactory from ART-ZipInputStream.
     */
    public RuntimeFactory(ZipInputStream ziART) throws IOException {

        //Parse Files saved in ART-Archive.
        ZipEntry ze = null;
        Document art = null;
        // Entries are read strictly in order, and every branch that keeps data consumes the
        // current entry's bytes before getNextEntry moves on.
        while ((ze = ziART.getNextEntry()) != null) {
            int type = 0;

            // The first matching suffix wins, ignoring case, so art.xml at index 0 is tested
            // before .xml: Config.XML gets FILE_XML, while a name like myart.xml is also taken as
            // the descriptor.
            while (type < FILE_TYPES.length
                    && !ze.getName().toLowerCase().endsWith(FILE_TYPES[type].toLowerCase())) {
                ++type;
            }

            switch (type) {
                case FILE_ART: {
                    try {
                        // The descriptor is parsed straight from the current entry through a
                        // wrapper and is not stored in m_Files; a later entry ending in art.xml
                        // would replace it and its locales.
                        art = newDocumentBuilderFactory().newDocumentBuilder().parse(
                                new CantCloseInputStream(ziART));

                        // Scan properties for available locales
                        ArrayList<String> locales = new ArrayList<String>();
                        // getElementsByTagName searches the whole tree, so nested property
                        // elements are included too.
                        NodeList propertyList = art.getElementsByTagName("property");

                        for (int i = 0; i < propertyList.getLength(); i++) {
                            Node n = propertyList.item(i);
                            Node locNode =
                                    n.getAttributes().getNamedItem("locale");

                            // One entry per property element, in document order, with no
                            // de-duplication: properties with locale de, en and none give {"de",
                            // "en", ""}.
                            if (locNode == null) {
                                locales.add("");
                            } else {
                                locales.add(locNode.getNodeValue());
                            }
                        }

                        m_Locales = new String[locales.size()];

                        for (int i = 0; i < locales.size(); i++) {
                            m_Locales[i] = locales.get(i);
                        }
                    } catch (Exception ex) {
                        // Any parse failure ends construction; the cause survives only as text in
                        // the message.
                        throw new RuntimeException("Corrupt art.xml file: " + ex);
                    }
                    break;
                }
                case FILE_GIF:
                case FILE_PNG:
                case FILE_JPG: {
                    // images are ignored
                    break;
                }
                case FILE_AMB:
                case FILE_ADB: {
                    // BaseModel reads the model directly from the archive stream positioned at the
                    // current entry.
                    m_Files.put(ze.getName(), new BaseModel(ziART));
                    break;
                }
                case FILE_ALR: {
                    try {
                        Object alrfile = null;
                        // The entry is buffered into bytes first so that the second decoding
                        // attempt can start again from the beginning after the first fails
                        // partway.
                        byte[] bytes = IO.loadFile(ziART);
                        //try Deserialisation with V6.2 code with new version identifier
                        try {
                            alrfile =
                                    (new ModelInputStream(new ByteArrayInputStream(bytes))).readObject();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            //try Deserialisation of the pre V6.2 format; only the runtime's classes and java.lang/java.util are read
                            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
                            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.array.**;java.lang.*;java.util.*;!*"));
                            alrfile = ois.readObject();
                            //Only supports Import of empty old DocumentRules
                            if (((IModel) alrfile).getVariableCount() > 0
                                    || ((IModel) alrfile).getConstraintCount() > 0) {
                                // The legacy format is accepted only for a model with zero
                                // variables and zero constraints; this exception, like a
                                // ClassCastException for a decoded object that is not an IModel,
                                // is rewrapped below with the entry name.
                                throw new RuntimeException("Loading of pre V6.2 ALR file only supported for empty models!");
                            }
                        }
                        // Whichever format succeeded, the decoded object is stored as it is, so
                        // getFileAsModel can return it.
                        m_Files.put(ze.getName(), alrfile);

                    } catch (Exception ex) {
                        throw new RuntimeException("Failed to load: "+ze.getName()+" ("+ex+")");
                    }
                    break;
                }
                case FILE_TXT:
                case FILE_XML:
                case FILE_UI:
                    // Text entries are decoded with the platform default charset and kept as
                    // String, so getFileAsText returns them unchanged while getFile fails its cast
                    // for them.
                    m_Files.put(ze.getName(), new String(IO.loadFile(ziART)));
                    break;

                // Any unrecognised suffix lands here; the one stored stream is shared by every
                // getFile call, so bytes read by one caller are gone for the next unless it resets
                // the stream.
                default: {
                    // Copy in ByteArrayInputStream to be able to use InputStream outside ART Archive
                    m_Files.put(ze.getName(),
                            new ByteArrayInputStream(IO.loadFile(ziART)));
                    break;
                }
            }
        }

        // if no Files have been loaded, ART was empty, throw exception
        if (m_Files.size() == 0 && art == null) {
            // An archive with no entries, or only images, reaches here with nothing stored and no
            // descriptor and is rejected.
            throw new RuntimeException("Empty or Corrupt ART!");
        }

        // If there was no custom art.xml, generate one with all *.amb, *.adb, ... files
        if (art == null) {
            try {
                StringBuffer s = new StringBuffer();

                s.append("<art><models>\n");

                // Every stored entry becomes a model, including .alr, .txt, .xml, .ui and
                // unrecognised files, with an id made by dropping the last four characters:
                // Main.amb gives id Main. Hashtable enumeration order is unspecified, so which
                // model ends up as root is not fixed.
                Enumeration<String> e = m_Files.keys();

                while (e.hasMoreElements()) {
                    String key = e.nextElement();

                    // A key shorter than four characters makes substring throw, which the catch
                    // below reports as a corrupt ART.
                    s.append("<model id=\"" + escapeXml(key.substring(0, key.length() - 4))
                            + "\" src=\"" + escapeXml(key) + "\"/>\n");
                }

                s.append("</models></art>\n");

                art = newDocumentBuilderFactory().newDocumentBuilder().parse(
                        new InputSource(new StringReader(s.toString())));
            } catch (Exception ex) {
                throw new RuntimeException("Corrupt ART file: " + ex);
            }
        }

        // Parse art.xml DOM->RuntimeFactory
        NodeList doc = art.getDocumentElement().getChildNodes();

        // Only direct children of the root element are examined; other element names are skipped,
        // and a repeated section assigns its root id again.
        for (int i = 0; i < doc.getLength(); i++) {
            Node n = doc.item(i);

            if (n.getNodeName().equals("properties")) {
                parseProperties(n.getChildNodes());
            } else if (n.getNodeName().equals("models")) {
                // The root attribute is read before the models are parsed; when it is absent the
                // field is null and parseModel fills it with the first model it completes.
                m_sRootModelId = getAttribute(n, "root");
                parseModels(n.getChildNodes());
            } else if (n.getNodeName().equals("engines")) {
                m_sRootEngineId = getAttribute(n, "root");
                parseEngines(n.getChildNodes());
            }
        }
    }

    /**
     * DocumentBuilderFactory with loading of external entities disabled where the parser supports it.
     */
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        String[] disabledFeatures = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"};
        // Each feature is switched off separately so that a parser rejecting one still gets the
        // others; a rejected feature is ignored and parsing goes ahead.
        for (String feature : disabledFeatures) {
            try {
                factory.setFeature(feature, false);
            } catch (ParserConfigurationException ex) {
                // feature not supported by this parser
            }
        }
        return factory;
    }

    /**
     * Escape text for use inside an xml attribute value.
     */
    private static String escapeXml(String s) {
        // Ampersands are replaced first so the entities added afterwards are not escaped again:
        // a&<b becomes a&amp;&lt;b. Only characters that matter inside a double-quoted attribute
        // are handled.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /**
     * Get IPropertyFactory by id.
     */
    public IPropertyFactory getPropertyFactory(String propertyid) {
        // Returns null for an unknown id; when an id is defined twice, the definition parsed last
        // replaces the earlier one.
        return m_Properties.get(propertyid);
    }

    /**
     * Get EngineFactory by id, or the root EngineFactory if id is null.
     */
    public IEngineFactory getEngineFactory(String root_id) {
        // A null id selects the root, which is the descriptor's root attribute or else the first
        // engine parseEngine completed.
        if (root_id == null) {
            root_id = m_sRootEngineId;
        }

        return m_Engines.get(root_id);
    }

    /**
     * Get ModelFactory by id, or the root ModelFactory if id is null.
     */
    public IModelFactory getModelFactory(String root_id) {
        if (root_id == null) {
            root_id = m_sRootModelId;
        }

        return m_Models.get(root_id);
    }

    /**
     * Get inputstream to file with given name.
     */
    public InputStream getFile(String filename) {
        // The cast holds only for entries stored as streams; a text or model entry throws
        // ClassCastException, and an unknown name returns null.
        return (InputStream) m_Files.get(filename);
    }

    /**
     * Get model from file with given name.
     */
    public IModel getFileAsModel(String filename) {
        // Only .amb, .adb and .alr entries hold models; any other stored kind throws
        // ClassCastException here.
        return (IModel) m_Files.get(filename);
    }

    /**
     * Get content of file with given name as text, empty if not present.
     */
    public String getFileAsText(String filename) {
        Object file = m_Files.get(filename);

        // Strings come back unchanged; for a model or stream entry this yields that object's
        // toString rather than file content.
        return (file == null) ? "" : file.toString();
    }

    /**
     * List of available Locales.
     */
    public String[] getLocales() {
        // The stored array itself is returned, so a caller's changes to it are seen by later
        // callers.
        return m_Locales;
    }

    /**
     * Extract xml-attribute from node.
     */
    private String getAttribute(Node n, String attr) {
        NamedNodeMap attrs = n.getAttributes();
        Node itm = attrs.getNamedItem(attr);

        if (itm != null) {
            return itm.getNodeValue();
        }

        // Hashtable rejects null keys, so a null returned here and used as an id in parseProperty,
        // parseModel or parseEngine makes put throw NullPointerException.
        return null;
    }

    /**
     * list length with whitespace (xml-tags) elminated.
     */
    private int getLengthWoBody(NodeList l) {
        int cnt = l.getLength();

        for (int i = 0; i < l.getLength(); i++) {
            // Only nodes named #text are subtracted: whitespace, <a/>, whitespace, <b/>,
            // whitespace gives five children and a count of two; comments still count.
            if (l.item(i).getNodeName().equals("#text")) {
                --cnt;
            }
        }

        return cnt;
    }

    /**
     * List of properties.
     */
    private IPropertyFactory[] parseProperties(NodeList proptags) {
        // The array has a slot for every non-text child, so a child that is neither include nor
        // property leaves a null slot at the end.
        IPropertyFactory[] sets = new IPropertyFactory[getLengthWoBody(proptags)];
        int x = 0;

        for (int p = 0; p < proptags.getLength(); p++) {
            Node proptag = proptags.item(p);

            if (proptag.getNodeName().equals("include")) {
                NamedNodeMap attrs = proptag.getAttributes();
                // An include with no id attribute throws NullPointerException here; an id not yet
                // registered, because its property comes later in the document or nowhere, puts
                // null in the array.
                String id = attrs.getNamedItem("id").getNodeValue();

                sets[x++] = m_Properties.get(id);
            } else if (proptag.getNodeName().equals("property")) {
                sets[x++] = parseProperty(proptag);
            }
        }

        return sets;
    }

    /**
     * Parse single property.
     */
    private IPropertyFactory parseProperty(Node property) {
        // Children are parsed and registered before their parent, so a nested property can be
        // included by any tag that follows its definition.
        IPropertyFactory[] childprops = parseProperties(property.getChildNodes());
        String id = getAttribute(property, "id");
        IPropertyFactory pf = new StdPropertyFactory(id, this, property.getAttributes(),
                childprops);
        m_Properties.put(id, pf);

        return pf;
    }

    /**
     * List of models.
     */
    private IModelFactory[] parseModels(NodeList modeltags) {
        IModelFactory[] models = new IModelFactory[getLengthWoBody(modeltags)];
        int x = 0;

        for (int m = 0; m < modeltags.getLength(); m++) {
            Node modeltag = modeltags.item(m);

            if (modeltag.getNodeName().equals("model")) {
                models[x++] = parseModel(modeltag);
            }
        }

        return models;
    }

    /**
     * Parse a single model
     */
    private IModelFactory parseModel(Node model) {
        // Because children are parsed first, with no root attribute the first leaf reached becomes
        // root: for <model id="A"><model id="B"/></model>, B is completed first and is what
        // getModelFactory(null) returns.
        IModelFactory[] childmodels = parseModels(model.getChildNodes());
        String id = getAttribute(model, "id");

        if (m_sRootModelId == null) {
            m_sRootModelId = id;
        }

        IModelFactory mf = new StdModelFactory(id, this, model.getAttributes(), childmodels);
        m_Models.put(id, mf);

        return mf;
    }

    /**
     * List of engines.
     */
    private IEngineFactory[] parseEngines(NodeList enginetags) {
        IEngineFactory[] engines = new IEngineFactory[getLengthWoBody(enginetags)];
        int x = 0;

        for (int m = 0; m < enginetags.getLength(); m++) {
            Node enginetag = enginetags.item(m);

            if (enginetag.getNodeName().equals("engine")) {
                engines[x++] = parseEngine(enginetag);
            }
        }

        return engines;
    }

    /**
     * Parse a single engine.
     */
    private IEngineFactory parseEngine(Node engine) {
        // Same depth-first order as parseModel: nested engines are built and registered before
        // their parent, and without a root attribute the first engine finished becomes root.
        IEngineFactory[] engines = parseEngines(engine.getChildNodes());
        String id = getAttribute(engine, "id");

        if (m_sRootEngineId == null) {
            m_sRootEngineId = id;
        }

        // The factory receives this instance, its tag's attribute map and the child factories
        // already built.
        IEngineFactory ef = new StdEngineFactory(id, this, engine.getAttributes(), engines);
        m_Engines.put(id, ef);

        return ef;
    }


}
