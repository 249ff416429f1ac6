/*
 * Static helpers for Batik SVG documents: serialising a DOM to a file, a stream or the console,
 * parsing an SVG from a URL, deep-copying a document, building its graphics tree, and rasterising
 * a file. writeFile and print(Document) both go through writeToStream, and readDocument is the
 * parser SvgCache relies on. readDocument and writeFile report failure by logging instead of
 * throwing.
 */
package com.milaren.util.svg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.batik.apps.rasterizer.DestinationType;
import org.apache.batik.apps.rasterizer.SVGConverter;
import org.apache.batik.apps.rasterizer.SVGConverterException;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.svg.SVGOMDocument;
import org.apache.batik.dom.svg.SVGOMSVGElement;
import org.apache.batik.util.SVGConstants;
import org.apache.batik.util.XMLResourceDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;

public class SvgUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(SvgUtils.class);

    /**
     * Errors from opening, writing or closing are logged and printed, not rethrown, so the caller
     * cannot tell a failed write from a good one.
     */
    public static void writeFile(Document doc, String path) {
        try {
            File f = new File(path);
            FileOutputStream fos = new FileOutputStream(f);
            writeToStream(doc, fos);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            LOGGER.error("Failed writing document to file");
            e.printStackTrace();
        }
    }

    public static void print(Document doc) {
        System.out.println("------------------");
        try {
            writeToStream(doc, System.out);
        } catch (Exception e) {
            System.out.println("Failed printing document");
            e.printStackTrace();
        }
        System.out.println("------------------");
    }

    public static void print(Node n) {
        print(0, n);
    }

    /**
     * Each level adds one tab. A child with its own children recurses, while a leaf child is
     * printed once at the next indent without a further call.
     */
    private static void print(int level, Node n) {
        String indents = "";
        for (int i = 0; i < level; i++) {
            indents = indents + "\t";
        }
        System.out.println(indents + n);
        for (int i = 0; i < n.getChildNodes().getLength(); i++) {
            Node child = n.getChildNodes().item(i);
            if (child.hasChildNodes()) {
                print(level + 1, child);
            } else {
                System.out.println(indents + "\t" + child);
            }
        }
    }

    /**
     * Output keeps the XML declaration, declares UTF-8 and is indented by four spaces through the
     * Apache xslt indent-amount property key.
     */
    public static void writeToStream(Document doc, OutputStream out) throws Exception {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");


        // The stream is wrapped in a UTF-8 writer so the bytes match the declared encoding; the
        // writer is not closed here, so closing out stays with the caller.
        transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(out, "UTF-8")));
    }

    /**
     * Builds a SAX factory from the XML parser class configured for Batik. Any failure, whether a
     * bad URI or a parse error, is logged and becomes a null result that callers must check.
     */
    public static SVGDocument readDocument(URL url) {
        String parser = XMLResourceDescriptor.getXMLParserClassName();
        SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
        try {
            String uri = url.toURI().toString();
            SVGOMDocument doc = (SVGOMDocument) f.createSVGDocument(uri);
            return doc;

        } catch (URISyntaxException e) {
            LOGGER.error("Could not locate " + url.getPath());
            e.printStackTrace();
        } catch (Exception e) {
            LOGGER.error("Could not read " + url.getPath() + ". The document might contain errors.");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * importNode with deep set to true copies the whole tree into the new document, and
     * replaceChild swaps out the empty <svg> root that createDocument made, so the copy shares no
     * nodes with original.
     */
    public static SVGOMDocument copyDom(SVGDocument original) {
        DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
        SVGOMDocument copy = (SVGOMDocument) impl.createDocument(SVGConstants.SVG_NAMESPACE_URI, "svg", null);
        SVGOMSVGElement importedNode = (SVGOMSVGElement) copy.importNode(original.getDocumentElement(), true);
        copy.replaceChild(importedNode, copy.getDocumentElement());
        return copy;
    }


    /**
     * Creates an instance of {@link org.apache.batik.bridge.BridgeContext} and builds
     * a GVT tree to mount the DOM model.
     *
     * @param document
     *      The DOM model.
     */
    public static void bootDom(SVGOMDocument document) {
        UserAgentAdapter userAgent = new UserAgentAdapter();
        DocumentLoader loader = new DocumentLoader(userAgent);
        BridgeContext ctx = new BridgeContext(userAgent, loader);
        // The graphics tree returned by build is dropped; the call matters for the state that a
        // dynamic bridge context sets up between the DOM and that tree.
        ctx.setDynamicState(BridgeContext.DYNAMIC);
        GVTBuilder builder = new GVTBuilder();
        builder.build(ctx, document);
    }

    /**
     * Converts the single source file into output as the given destination type; converter
     * failures surface as SVGConverterException.
     */
    public static void convertFile(File svgInput, File output, DestinationType type) throws SVGConverterException {
        SVGConverter converter = new SVGConverter();
        converter.setDestinationType(type);
        String[] sources = {svgInput.toString()};
        converter.setSources(sources);
        converter.setDst(output);
        converter.execute();
    }
}
