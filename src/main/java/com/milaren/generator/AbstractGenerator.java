package com.milaren.generator;

import com.milaren.core.ComponentState;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateVar;
import com.milaren.reader.Tag;
import com.milaren.util.Pair;
import com.milaren.util.debug.DebugController;
import com.milaren.util.svg.SvgNavigation;
import com.milaren.util.svg.SvgUtils;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.batik.BatikController;
import com.milaren.visual.batik.CanvasTransformer;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.batik.dom.svg.SVGContext;
import org.apache.batik.dom.svg.SVGOMDocument;
import org.apache.batik.dom.svg.SVGOMElement;
import org.apache.batik.dom.svg.SVGOMGElement;
import org.apache.batik.dom.svg.SVGOMRectElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGRect;
import org.w3c.dom.svg.SVGTextElement;

/**
 * Base exeuction code for all Generator implementations.
 */
abstract class AbstractGenerator implements IGenerator {
    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractGenerator.class);

    protected static final String PART_DOCUMENT = "part";

    private static final String WORKING_DIRECTORY = "outputgeneration";

    /**
     * These lists grow with every createBoundaryLists call and are never cleared here.
     */
    private final List<String> includeNames = new ArrayList<>();
    private final List<String> excludeNames = new ArrayList<>();

    /**
     * Read-only configuration of this MilaRen configurator instance.
     */
    private final Configuration configruation;
    /**
     * Controls the state of this instance of the MilaRen configurator.
     */
    private final BatikController controller;
    /**
     * Main SVG document for this instance
     */
    private final SVGOMDocument document;
    /**
     * XML tag used to configure the output.
     */
    private final Tag description;


    /**
     * Instantiate a generator.
     *
     * @param configruation The configuration of the MilaRen Configurator
     * @param controller    The active controller of the MilaRen Configurator
     * @param doc           Main SVG document of MilaRen Configurator
     * @param desc          XML snippet used to configure output
     */
    public AbstractGenerator(
        final Configuration configruation,
        final BatikController controller,
        final SVGOMDocument doc,
        final Tag desc
    ) {
        this.configruation = configruation;
        this.controller = controller;
        this.document = doc;
        this.description = desc;
    }

    public Configuration getConfigruation() {
        return configruation;
    }

    public BatikController getController() {
        return controller;
    }

    public SVGOMDocument getDocument() {
        return document;
    }

    public Tag getDescription() {
        return description;
    }

    /**
     * Processes and examines all parts required in the document. Generally this involves changing the
     * visual state of the configurator (components, visual parameters like text), and setting up a
     * temporary SVGDocument to display.
     *
     * @param rootTag Tag containing the part definitions.
     * @return The resulting SVG documents, ordered by part number.
     */
    protected List<SVGOMDocument> processParts(final Tag rootTag) {
        // use a sorted collection to ensure the pages are returned in the correct order.
        SortedMap<Integer, SVGOMDocument> parts = new TreeMap<>();

        // Process the page definitions, and store the result in the sorted collection
        // dictated by the page number.
        for (final Tag partTag : rootTag) {

            if (partTag.nameIs(PART_DOCUMENT)) {
                // The "number" parameter is required. A non-numeric value throws
                // NumberFormatException and stops the whole generation.
                Integer number = Integer.parseInt(partTag.getParameter("number", true));
                SVGOMDocument part = processPart(partTag);
                if (part == null) {
                    continue;
                }
                // On a duplicate number the later part replaces the earlier one, and only an error
                // is logged.
                Object old = parts.put(number, part);
                if (old != null) {
                    LOGGER.error(DebugController.DEV, "Multiple parts with same number existed. "
                            + "Drawing output is going to be wrong.");
                }
            } else {
                LOGGER.warn("Did not recognize tag during document generation : {}", partTag.getName());
            }
        }

        return new ArrayList<>(parts.values());
    }

    /**
     * Executes the behavior specified to generate and return a single page.
     *
     * @param part Tag describing the part.
     * @return The SVG document of the page.
     */
    private SVGOMDocument processPart(final Tag part) {
        String pageNum = part.getParameter("number");
        String templatePath = part.getParameter("template");
        String templateDrawingSpace = part.getParameter("templatedrawingspace");

        // Returns null if the template resource is missing, and the part is then skipped.
        SVGOMDocument template = readTemplate(templatePath);
        if (template == null) {
            return null;
        }

        // Apply the requested state, remembering the old one.
        Tag state = part.getSubtag("state");
        // The state is applied before the components are rendered, so the graphics reflect it.
        // previousState keeps the old values for resetState.
        try {
        setState(state);

        // ensure that (only) the selected subset of measurements is displayed.
        Tag measurements = part.getSubtag("measurements");
        setMeasurements(measurements);

        //
        // Ensure the desired set of components is shown on the template.
        //
        getController().waitForCurrentUpdates();

        // Loop through the remaining subtags.
        for (Tag subTag : part) {

            // An empty components tag returns the template without bootDom and skips any
            // parameters that follow.
            if (subTag.nameIs("components")) {
                if (subTag.getFirstChild() == null) {
                    LOGGER.warn("No components for page " + pageNum);
                    // Restores the state before the early return, so the next part does not start
                    // from this part's state.
                    resetState();
                    return template;
                }
                List<Component> components = parseComponents(subTag);
                setComponentGraphics(template, templateDrawingSpace, components);

            } else if (subTag.nameIs("parameters")) {
                Map<String, String> parameters = parseParameters(subTag);
                setTextElements(template, parameters);

            } else if (subTag.nameIs("measurements")) {
                // Already parsed.
            }
        }

        // Prepare the SVG document for use.
        SvgUtils.bootDom(template);
        } finally {
            // Reset state back to the original values
            resetState();
        }

        return template;
    }

    /**
     * Reads an SVGDocument into memory.
     *
     * @param template Resource path to document that should be read.
     * @return Read SVGDocument
     */
    private SVGOMDocument readTemplate(final String template) {
        // Returns null when the resource is not found, after logging an error.
        URL templateUrl = getController().getResourceUrl(template);
        // Could not locate resource.
        if (templateUrl == null) {
            LOGGER.error("Could not find template: " + template);
            return null;
        }

        return (SVGOMDocument) SvgUtils.readDocument(templateUrl);
    }

    /**
     * Sets the parameters on a SVGOMDocument
     *
     * @param doc Document to receive the parameters
     * @param params Map from text element id to text
     */
    private static void setTextElements(final SVGOMDocument doc, final Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {

            Element elm = doc.getElementById(param.getKey());
            if (elm instanceof SVGTextElement) {
                elm.setTextContent(param.getValue());
            } else if (elm == null) {
                LOGGER.error(
                    "Parameter references an SVG element with id=" + param.getKey() + " which does not exist.");
            } else {
                LOGGER.error("Parameter references an SVG element with id=" + param.getKey()
                        + " which is not a text element.");
            }
        }
    }

    /**
     * Create boundarylists based on the include/exclude components.
     *
     * @param includedComponents list of components that should be included.
     */
    @Deprecated
    private Pair<List<VisualHandle>, List<VisualHandle>> createBoundaryLists(
        List<Component> includedComponents
    ) {
        List<VisualHandle> include = new ArrayList<>();
        List<VisualHandle> exclude = new ArrayList<>();
        // Get the documents exclusion list based on the ones that equals the name of a component.
        for (Component comp : getConfigruation().getAllComponents()) {
            // The include check uses the list's contains, so a null entry from an unknown
            // component id matches nothing.
            if (includedComponents.contains(comp)) {
                include.add(comp.getVisual().getRootHandle());
                includeNames.add(comp.getName());
            } else {
                exclude.add(comp.getVisual().getRootHandle());
                excludeNames.add(comp.getName());
            }
        }
        return new Pair<>(include, exclude);
    }

    /**
     * Places the graphics of the given components into the template.
     * <p>
     * This includes: (1) copying the document, (2) removing the excluded components, (3) inserting
     * the included components into the template and (4) fitting them into the drawing area.
     *
     * @param template           Template document which should be the target of the copy.
     * @param components         List of components that should be the included in the image
     * @param templateDrawingSpace Id of element on the template giving the available area.
     */
    private void setComponentGraphics(final SVGOMDocument template, final String templateDrawingSpace,
            List<Component> components) {
        // Create a copy of the document with unique ids.
        SVGOMDocument copiedDom = SvgUtils.copyDom(getDocument());
        SvgUtils.bootDom(copiedDom);
        // Markers are imported before the elements are moved, so the measurement graphics that
        // point to them still resolve in the template.
        importMarkers(template, copiedDom);

        Pair<List<VisualHandle>, List<VisualHandle>> boundaries = createBoundaryLists(components);
        // Make boundarylists of refrences to the elements in the copied document.
        List<SvgNavigation.ElementPath> elementsWithPathFromRootExclude = CanvasTransformer
            .retrievePaths(boundaries.second, copiedDom); // excludeList
        List<SvgNavigation.ElementPath> elementsWithPathFromRootInclude = CanvasTransformer
            .retrievePaths(boundaries.first, copiedDom); // includeList

        // Filters components from the document.
        removeElements(elementsWithPathFromRootExclude);

        // Get a list of all elements to transform. Given the assumption that there is only one
        // subtree in the document to be included in the transform.
        List<Node> includeElements = getNodesClosestToRoot(elementsWithPathFromRootInclude);

        // The template is returned without the group. Text parameters are still applied by the
        // caller.
        if (includeElements.isEmpty()) {
            LOGGER.warn("No components was included in PDF page generation. Page will be empty.");
            return;
        }

        // Copy the elements in the tree and append them all to a new transform group.
        SVGOMElement insertElm = constructInsertElement(includeElements, template);

        // Insert the transform group into the template.
        template.getDocumentElement().appendChild(insertElm);
        // Ensure that Batik can handle the new element.
        SvgUtils.bootDom(template);

        // Obtain the area where this components belongs.
        SVGOMRectElement drawingArea =  (SVGOMRectElement) template.getElementById(templateDrawingSpace);
        // Scale and translate the element so that it fits into the drawingarea
        fitNodeToRectangle(insertElm, drawingArea);
    }

    /**
     * Copies the measurement marker definitions into the destination document.
     *
     * @param destination The document which the markers are inserted into
     * @param source The source document where the markers are copied from
     */
    private void importMarkers(SVGOMDocument destination, SVGOMDocument source) {
        // Requires the main document to have an element with id "measurementmarkerdefs". The deep
        // import puts a copy into the destination and leaves the source unchanged.
        Node markers = destination.importNode(source.getElementById("measurementmarkerdefs"), true);
        destination.getDocumentElement().appendChild(markers);
    }

    /**
     * Removes a list of nodes, sorted in reverse depth first from their parent node.
     *
     * @param elementsWithPathFromRootExclude list that should be removed.
     */
    private static void removeElements(final List<SvgNavigation.ElementPath> elementsWithPathFromRootExclude) {
        // Sort in descending order
        Collections.sort(elementsWithPathFromRootExclude, new SvgNavigation.PathComparator());
        Collections.reverse(elementsWithPathFromRootExclude);
        // Remove all elements in this list
        for (SvgNavigation.ElementPath elementInfo : elementsWithPathFromRootExclude) {
            elementInfo.getSVGElement().getParentNode().removeChild(elementInfo.getSVGElement());
        }
    }

    /**
     * Copies a list of nodes into a new group element.
     *
     * @param nodes Nodes to be inserted in the new group element.
     * @param doc Document that owns the new group element
     * @return Group element containing all passed nodes.
     */
    private SVGOMElement constructInsertElement(final List<Node> nodes, SVGOMDocument doc) {
        SVGOMGElement insert = (SVGOMGElement) doc.createElementNS("http://www.w3.org/2000/svg", "g");
        for (Node n : nodes) {
            Node node = doc.importNode(n, true);
            insert.appendChild(node);
        }
        return insert;
    }

    /**
     * Given a list of a paths leading to a set of elements. This method computes the lowest set of
     * elements. The assumption is that all elements are under on common parent. The lowest elements
     * are these who are depthSiblings. (This will also be elements having different parent, but at
     * the same depth from root)
     *
     * @param elementsWithPathFromRootInclude Set of pathInformation, on the elements which will be
     *                                        considered
     * @return list containing the lowest elements.
     */
    private static List<Node> getNodesClosestToRoot(
        final List<SvgNavigation.ElementPath> elementsWithPathFromRootInclude) {
        ArrayList<SvgNavigation.ElementPath> sorted = new ArrayList<>(elementsWithPathFromRootInclude);
        Collections.sort(sorted, new SvgNavigation.PathComparator());
        if (sorted.isEmpty()) {
            LOGGER.error("SVG element to import in template is null");
            return Collections.emptyList();
        }
        ArrayList<Node> elms = new ArrayList<>();
        int maxLength = sorted.get(0).getPathLength();
        for (SvgNavigation.ElementPath p : sorted) {
            // The list is sorted, so the first longer path ends the run of shortest paths.
            if (p.getPathLength() > maxLength) {
                break;
            }
            elms.add(p.getSVGElement());
        }
        return elms;
    }

    /**
     * Rescale and translates the element within the specified area.
     *
     * @param node         Node which should be rescaled and translated.
     * @param fittingArea  Area which the element should fit within.
     */
    private static void fitNodeToRectangle(final SVGOMElement node, final SVGOMRectElement fittingArea) {
        // Get the specified drawing space
        SVGRect fittingBB = fittingArea.getBBox();
        float drawingHeight = fittingBB.getHeight();
        float drawingWidth = fittingBB.getWidth();
        float drawingAreaX = fittingBB.getX();
        float drawingAreaY = fittingBB.getY();

        // Get the measures of the dimension of the element to be fitted.
        SVGContext svgContext = node.getSVGContext();
        Rectangle2D nodeBB = svgContext.getBBox();
        // With no bounding box the node keeps its transform and stays unscaled.
        if (nodeBB == null) {
            LOGGER.error("Could not get bounding box from the node that should be fitted (" + node
                    + "). Aborting fit.");
            return;
        }
        double graphicWidth = nodeBB.getWidth();
        double graphicHeight = nodeBB.getHeight();
        double graphicXorig = nodeBB.getX();
        double graphicYorig = nodeBB.getY();

        // Make scaling factor maximal without having it stick out too far.
        double widthScale = drawingWidth / graphicWidth;
        double heightScale = drawingHeight / graphicHeight;
        double scale = Math.min(widthScale, heightScale);

        // If the drawingspace and the scaled element have different dimensions,
        // there will be one translation
        // in the direction where the scaled dimension is smallest...
        double fitTransX = (drawingWidth - graphicWidth * scale) / 2;
        double fitTransY = (drawingHeight - graphicHeight * scale) / 2;

        // Translate the element to the first possible coordinate (predictable origin)
        // due to the scale trasform.
        double graphicX = graphicXorig * scale;
        double graphicY = graphicYorig * scale;

        // Combining the translate and scale to one transform.
        double translateX = drawingAreaX - graphicX + fitTransX;
        double translateY = drawingAreaY - graphicY + fitTransY;
        // Scale the element so that it fits the fitting container.
        node.setAttributeNS(null, "transform",
                "translate(" + translateX + "," + translateY + ") scale(" + scale + ") ");
    }

    /**
     * Maps text element id to value. A later parameter with the same id replaces an earlier one.
     */
    private static Map<String, String> parseParameters(Tag t) {
        Map<String, String> parameters = new HashMap<>();
        for (Tag param : t) {
            if (param.nameIs("parameter")) {
                String id = param.getParameter("id");
                String value = param.getParameter("value");
                parameters.put(id, value);
            } else {
                LOGGER.error("Found unrecognized subtag: " + param.getName());
            }
        }
        return parameters;
    }

    private List<Component> parseComponents(Tag compTags) {
        List<Component> compList = new ArrayList<>();
        for (Tag comp : compTags) {
            if (comp.nameIs("component")) {
                String compId = comp.getParameter("id");
                // An unknown id may add null, which createBoundaryLists then simply never matches.
                Component component = getConfigruation().getComponent(compId);
                compList.add(component);
            } else {
                LOGGER.error("Found unrecognized subtag: " + comp.getName());
            }
        }
        return compList;
    }

    @Override
    public abstract List<byte[]> generate();

    protected static File tempDir() {
        // Fixed folder under the system temp directory, shared by every generator.
        return new File(System.getProperty("java.io.tmpdir"), "MilaRen Configurator");
    }

    protected static File workingDir() {
        File file = new File(tempDir(), WORKING_DIRECTORY);
        // The result of mkdirs is ignored, so the directory may still be missing.
        file.mkdirs();
        return file;
    }

    protected Collection<ComponentState> getPickedVisualizationState() {
        Collection<ComponentState> state = new ArrayList<>();
        for (Component c : configruation.getAllComponents()) {
            if (c instanceof ComponentState) {
                boolean picked = ((ComponentState) c).isShownAsPicked();
                if (picked) {
                    state.add((ComponentState) c);
                }
            }
        }
        return state;
    }

    protected void setPickedVisualization(Collection<ComponentState> picked) {
        for (Component c : configruation.getAllComponents()) {
            if (c instanceof ComponentState) {
                boolean show = picked.contains(c);
                ((ComponentState) c).showPicked(show);
            }
        }
    }

    protected void setMeasurements(final Tag measTag) {
        setMeasurements(parseMeasurements(measTag));
    }

    /**
     * An "all" subtag overrides any listed groups and ends parsing. A null tag gives an empty
     * list, which hides every group.
     */
    private List<String> parseMeasurements(final Tag measTags) {
        List<String> measList = new ArrayList<>();
        if (measTags == null) {
            return measList;
        }

        for (Tag group : measTags) {
            if (group.nameIs("group")) {
                String groupName = group.getParameter("id");
                measList.add(groupName);
            } else if (group.nameIs("all")) {
                measList.clear();
                measList.add("all");
                return measList;
            } else {
                LOGGER.error("Found unrecognized subtag: " + group.getName());
            }
        }

        return measList;
    }

    /**
     * Ensures that measurements matching the ids in the string collection are visible, and hides all
     * other measurements.
     *
     * @param measurementGroups List of ids to show.
     */
    private void setMeasurements(final Collection<String> measurementGroups) {
        // First hide all.
        controller.getVisualMeasurementController().hideAllGroups();

        // Display only the relevant groups.
        if (measurementGroups.contains("all")) {
            controller.getVisualMeasurementController().showAllGroups();
        } else {
            controller.getVisualMeasurementController().showGroups(measurementGroups);
        }
    }

    private Map<StateVar, StateValue> previousState = new HashMap<>();

    /**
     * Stores each variable's old value before setting the new one. A null tag changes nothing. If
     * a variable is set twice before a reset, the value stored first is replaced by the
     * intermediate one.
     */
    protected void setState(final Tag state) {
        if (state == null) {
            return;
        }
        if (!previousState.isEmpty()) {
            LOGGER.warn(DebugController.DEV, "Previous state was not reset before new state was set.");
        }
        for (Tag subTag : state) {
            if (subTag.nameIs("variable")) {
                String varId = subTag.getParameter("id");
                String component = subTag.getParameter("component");
                String value = subTag.getParameter("value");

                BaseComponent c;
                if ("world".equals(component)) {
                    c = getConfigruation().getWorldComponent();
                } else {
                    c = getConfigruation().getComponent(component);
                }

                // An unknown component or variable id leads to a NullPointerException here.
                // Variables set before that point stay changed until resetState runs.
                StateVar var = c.getStateVector().getVar(varId);
                StateValue oldValue = var.getValue();
                previousState.put(var, oldValue);
                var.setValue(value);
            } else {
                LOGGER.error("Found unrecognized subtag: " + subTag.getName());
            }
        }
    }

    /**
     * Restores every saved variable and clears the record, so the next setState starts empty.
     */
    protected void resetState() {
        for (Map.Entry<StateVar, StateValue> e : previousState.entrySet()) {
            e.getKey().setValue(e.getValue());
        }
        previousState.clear();
    }
}
