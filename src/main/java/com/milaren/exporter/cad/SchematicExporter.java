/*
 * Builds the XML input document that a CAD generator turns into a schematic drawing. init reads
 * two optional constants that name DTS sets and creates the AssemblyGenerator and TagRotator.
 * prepareData builds the drawing and generator properties from each set's "world" record,
 * assembles the outer tag tree, and hands its assembly item tag to AssemblyGenerator to fill.
 * getDataString serialises the tree after any configured Y/Z swap. Calls must run init, then
 * prepareData, then getDataString; before prepareData, or when the generator yields nothing, the
 * output is an empty string.
 */
package com.milaren.exporter.cad;

import com.milaren.core.Exporter;
import com.milaren.core.api.Dataset;
import com.milaren.exporter.cad.schematic.AssemblyGenerator;
import com.milaren.exporter.cad.xml.CADDrawing;
import com.milaren.exporter.cad.xml.CADGeneratorProperties;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.Tag;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class exports schematic data to a CAD system as a drawing.
 * 
 */
public class SchematicExporter extends Exporter {
    
    private final static Logger logger = LoggerFactory.getLogger(SchematicExporter.class);
    
    private static final String TAG_ITEM = "item";
    
    private static final String PARAM_ID = "id";
    
    private static final String PARAM_NAME = "name";
    
    private static final String PARAM_CLASS = "class";
    
    private final static String TAG_INPUT = "input";
    
    private static final String TAG_ASSEMBLY = "assembly";
    
    private final static String TAG_DRAWINGS = "drawings";
    
    private final static String TAG_DRAWING = "drawing";
    
    private final static String TAG_MASTERDATA = "masterdata";
    
    private final static String TAG_OUTPUTS = "outputs";
    
    private final static String TAG_OUTPUT = "output";
    
    private final static String PARAM_SOURCETYPE = "sourcetype";
    
    private final static String PARAM_SOURCEID = "sourceid";
    
    private final static String PARAM_FORMAT = "format";
    
    private final static String PARAM_TEMPLATE = "template";
    
    private static final String PROPGROUP_DRAWINGS_PARAMS = "params";
    
    private static final String TAG_PROPERTIES = "properties";
    
    private final static String FORMAT_DWG = "dwg";
    
    private final static String FORMAT_PDF = "pdf";
    
    /**
     * name of the DTS holding the drawing data, if defined:
     */
    private static final String DTE_DRAWING_DATA = "dts_drawing";
    
    private static final String PROP_OUTPUTS_NAME = "name";
    
    /**
     * Stays null unless the dataset defines the "dts_drawing" constant, in which case prepareData
     * skips building a drawing.
     */
    private String dts_drawing = null;
    
    private CADDrawing drawing;
    
    /**
     * name of the DTS holding general properties for the generator, if defined:
     */
    private static final String DTE_GENERATOR_PROPERTIES = "dts_generator_properties";
    
    private String dts_generator_properties = null;
    
    private CADGeneratorProperties generatorProperties;
    
    /**
     * Null means there is no document to emit, and getDataString then returns "".
     */
    private Tag rootTag = null;
    
    private AssemblyGenerator assemblyGenerator;
    
    private TagRotator rotator;
    
    protected void init() {
        final Dataset data = getData();
        if (data.existConstant(DTE_DRAWING_DATA)) {
            dts_drawing = data.getConstantValue(DTE_DRAWING_DATA);
        }
        if (data.existConstant(DTE_GENERATOR_PROPERTIES)) {
            dts_generator_properties = data.getConstantValue(DTE_GENERATOR_PROPERTIES);
        }
        assemblyGenerator = new AssemblyGenerator(this, data);
        // NumberFormat.getInstance() follows the default locale, so coordinates rewritten by the
        // rotator use that locale's number format, for example a decimal comma.
        this.rotator = new TagRotator(data, NumberFormat.getInstance());
    }
    
    public String getDataString() {
        return rootTag == null ? "" : rotator.rotate(rootTag).toXML();
    }
    
    public void prepareData(Collection<String> allcomponents) {
        
        if (dts_drawing != null) {
            // The id is forced to "0" to match the sourceid "0" that createOuterTags puts on the
            // pdf output.
            drawing = createDrawing(dts_drawing);
            if (drawing != null) {
                drawing.setId("0");
            }
        }
        if (dts_generator_properties != null) {
            generatorProperties = createGeneratorProperties(dts_generator_properties);
        }
        // This must follow the two steps above, since createOuterTags reads drawing and
        // generatorProperties.
        rootTag = createOuterTags();
        // Fetches the item tag createOuterTags placed under the assembly tag; the assembly
        // generator fills it with the components.
        Tag itemTag = rootTag.getSubtag(TAG_ASSEMBLY).getSubtag(TAG_ITEM);
        boolean nonempty = assemblyGenerator.prepareAssembly(allcomponents, itemTag);
        if (!nonempty) {
            logger.error("no data returned : {}", this);
            // Clearing rootTag makes getDataString return "" for an assembly with no data.
            rootTag = null;
            return;
        }
    }
    
    private Tag createOuterTags() {
        
        // The pdf output points at drawing "0" by source type and id; the dwg output carries only
        // its format.
        Tag outputTag = Tag.createTag(TAG_OUTPUT);
        outputTag.setParameter(PARAM_SOURCETYPE, "drawing");
        outputTag.setParameter(PARAM_SOURCEID, "0");
        outputTag.setParameter(PARAM_FORMAT, FORMAT_PDF);
        
        Tag dwgOutputTag = Tag.createTag(TAG_OUTPUT);
        dwgOutputTag.setParameter(PARAM_FORMAT, FORMAT_DWG);
        
        Tag outputsTag = Tag.createTag(TAG_OUTPUTS);
        outputsTag.addSubTag(outputTag);
        outputsTag.addSubTag(dwgOutputTag);
        
        Tag masterDataTag = Tag.createTag(TAG_MASTERDATA);
        masterDataTag.addSubTag(outputsTag);
        
        Tag drawings = Tag.createTag(TAG_DRAWINGS);
        if (drawing != null) {
            drawings.addSubTag(drawing.getTagWithChildren());
        }
        
        Tag propertiesTag = Tag.createTag(TAG_PROPERTIES);
        if (generatorProperties != null) {
            for (Tag tag : generatorProperties.getTagWithChildren()) {
                propertiesTag.addSubTag(tag);
            }
        }
        
        Tag itemTag = Tag.createTag(TAG_ITEM);
        itemTag.setParameter(PARAM_CLASS, "NewAssembly");
        itemTag.setParameter(PARAM_ID, "0");
        // Without a drawing the item is named "schematic".
        itemTag.setParameter(PARAM_NAME, (drawing != null) ? drawing.getName() : "schematic");
        
        Tag assemblyTag = Tag.createTag(TAG_ASSEMBLY);
        assemblyTag.addSubTag(itemTag);
        
        // The resulting tree is input > masterdata > outputs > two output tags, then drawings,
        // then assembly > item, then properties.
        Tag result = Tag.createTag(TAG_INPUT);
        result.addSubTag(masterDataTag);
        result.addSubTag(drawings);
        result.addSubTag(assemblyTag);
        result.addSubTag(propertiesTag);
        return result;
    }
    
    private CADDrawing createDrawing(String dtsId) {
        AssemblyDTS dts = new AssemblyDTS(getDTEController(), dtsId);
        // Both DTS sets are read through the record of the component named "world"; if it is
        // missing, null is returned and that section stays empty.
        ItemRecord item = dts.getFirstRecord("world");
        if (item == null) {
            return null;
        }
        String id = item.getItemNumber();
        String name = item.getPropertyValue("name");
        String template = item.getPropertyValue(PARAM_TEMPLATE);
        CADDrawing result = new CADDrawing(id, name, template);
        result.addParams(item.getFirstGroup(PROPGROUP_DRAWINGS_PARAMS));
        return result;
    }
    
    private CADGeneratorProperties createGeneratorProperties(String dtsId) {
        AssemblyDTS dts = new AssemblyDTS(getDTEController(), dtsId);
        ItemRecord item = dts.getFirstRecord("world");
        if (item == null) {
            return null;
        }
        String id = item.getItemNumber();
        CADGeneratorProperties result = new CADGeneratorProperties(id);
        // Every property key of the record is copied together with its value.
        Iterator<String> propertyIterator = item.getPropertyKeys();
        while (propertyIterator.hasNext()) {
            String key = propertyIterator.next();
            String value = item.getPropertyValue(key);
            result.AddProperty(key, value);
        }
        return result;
    }
}
