/*
 * Decides whether a component counts as an assembly and looks up its data-transformer records,
 * using one of two sources fixed at construction: a list of type-of-actor names, or a named DTS
 * read through a DTEController. With a controller, every lookup goes through getRecords, which
 * returns an empty list when the controller is absent or the named DTS does not exist;
 * getFirstRecord and getRecord then pick from that list. The shared no-argument instance has
 * neither source, so it reports no assemblies and no records.
 */
package com.milaren.exporter.cad;

import com.milaren.core.ComponentState;
import com.milaren.core.api.BaseComponent;
import com.milaren.exporter.dte.DTEController;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.util.debug.DebugController;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AssemblyDTS {
    
    private final static Logger logger = LoggerFactory.getLogger(AssemblyDTS.class);
    
    private final static String INCLUDE_ROLES = "include_roles";
    
    final static AssemblyDTS NULL_SUB_ASSEMBLY_TRANSLATOR = new AssemblyDTS();
    
    private List<String> assemblyTOANames = Collections.emptyList();
    
    private String dtsName;
    
    private DTEController controller;
    
    /**
     * assemblies indicated by a special TOA. Deprecated in favour of a DTS.
     */
    @Deprecated
    public AssemblyDTS(List<String> assemblyTOAList) {
        assemblyTOANames = assemblyTOAList;
    }
    
    public AssemblyDTS(DTEController controller, String dtsName) {
        this.controller = controller;
        this.dtsName = dtsName;
    }
    
    private AssemblyDTS() {
    }
    
    public boolean isAssembly(BaseComponent comp) {
        // The source is chosen by the controller alone: a controller-backed instance ignores the
        // type-of-actor list, and a list-backed instance never consults the DTS.
        if (controller == null) {
            // old approach with ToA:
            String toa = getToa(comp);
            return toa != null;
        } else {
            ItemRecord dtr = getFirstRecord(comp.getID());
            return dtr != null;
        }
    }
    
    private String getToa(BaseComponent comp) {
        for (String toa : assemblyTOANames) {
            if (comp.isTypeOfActor(toa)) {
                return toa;
            }
        }
        return null;
    }
    
    /**
     * Returns the values of the first include_roles group in the component's first record, or an
     * empty list when either is missing; a list-backed instance always gets the empty list here.
     */
    public Collection<String> getIncludeRoles(ComponentState comp) {
        ItemRecord dtr = getFirstRecord(comp.getID());
        if (dtr == null) {
            return Collections.emptyList();
        }
        Map<String, String> group = dtr.getFirstGroup(INCLUDE_ROLES);
        if (group == null) {
            return Collections.emptyList();
        }
        return group.values();
    }
    
    public ItemRecord getFirstRecord(String componentName) {
        List<ItemRecord> records = getRecords(componentName);
        if (records.isEmpty()) {
            logger.debug(DebugController.INFOOLD, "No component: {} found in DTS: {}", componentName, dtsName);
            return null;
        } else {
            // When several records match, only the first one in controller order is used.
            return records.get(0);
        }
    }
    
    public List<ItemRecord> getRecords(String componentName) {
        if (controller != null && controller.existDataTransformer(dtsName)) {
            return controller.getRecords(dtsName, componentName);
        } else {
            logger.debug(DebugController.INFOOLD, "No DTS found for: {}", dtsName);
            return Collections.emptyList();
        }
    }
    
    /**
     * Scans the component's records in order and returns the first whose item number equals the
     * requested one, or null if none does.
     */
    public ItemRecord getRecord(String componentId, String dteItemNumber) {
        List<ItemRecord> records = getRecords(componentId);
        for (ItemRecord dataTransformerRecord : records) {
            String itemNumber = dataTransformerRecord.getItemNumber();
            if (itemNumber.equals(dteItemNumber)) {
                return dataTransformerRecord;
            }
        }
        return null;
    }
}
