/*
 * Builds a quotation XML tree under a root "quotationExport" element that carries the version and
 * validity flags. A fixed "Plant" module first receives the world's properties, then one subtree
 * per main module. Main modules are components whose actor type is in a configured list.
 * prepareData must set cfgapi, resolve parameters and build the parent-to-children map before the
 * traversal, because handleModule, addSubmodules and isMainModule read all three. Recursion runs
 * handleModule, then addSubmodules, then handleModule again. Modules with records become nested
 * module elements holding property and scope children. Modules without records pass their children
 * up to the parent. Non-configurable clusters are followed along their "nextItem" chain.
 */
package com.milaren.exporter.custom.ai;

import com.milaren.core.Exporter;
import com.milaren.core.api.ConfigAPI;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuotationExporter extends Exporter
{
	// constants
  private static final Logger LOGGER = LoggerFactory.getLogger("com.milaren.exporter.custom.ai.QuotationExporter");
  private static final String TBL_PARAMETERS = "parameters";	
  /**
   * Suffix of the configured list of actor types that mark a component as a main module.
   */
  private static final String LST_MAINMODULETOAS = "lstMainModuleToas";
  
	// attributes
	private String expContents; // result of the export
	private String itemExporter;
	
	private String indentString = "";
	/**
	 * Parent id to child ids, in world iteration order; main modules are never keys' children
	 * here.
	 */
	private Map<String, List<String>> subComponents = null;
	/**
	 * Loaded on the first isMainModule call and kept for later calls, including later prepareData
	 * runs.
	 */
	private List mainModuleToaList = null;
	private ConfigAPI cfgapi = null;
	
	public void prepareData(Collection world)
	{
		this.cfgapi = this.getAPI();
		
		resolveParameters();

		// Built before any module is handled, since addSubmodules looks up children here.
		this.subComponents = sortComponentsByParent(world);

		String pmVersion = getAPI().getPMVersion();				
		String isValid = getAPI().getValueAsString("world", "world:groupall:isValid").toLowerCase();
		String isComplete = getAPI().getValueAsString("world", "world:groupall:isComplete").toLowerCase();
		

		Tag roottag = Tag.createTag("quotationExport");			
		roottag.setParameter("pmversion", pmVersion);
		roottag.setParameter("isValid", isValid);
		roottag.setParameter("isComplete", isComplete);			

		this.increaseIndent();
		
		Tag moduletag = Tag.createTag("module");
		roottag.addSubTag(moduletag);
		// Main modules are nested inside this "Plant" module rather than directly under the root.
		moduletag.setParameter("id", "Plant");
		
		// obtain records for part
		Iterator<ItemRecord> moduleItemRecords = this.getDTEController().getRecords(this.itemExporter, "world").iterator();  
		while (moduleItemRecords.hasNext())
		{
			ItemRecord ir = moduleItemRecords.next();

			String itemNo = ir.getItemNumber();
			if (itemNo.equals("properties"))
	    {			
		    Iterator propKeys = ir.getPropertyKeys();
		    while(propKeys.hasNext())
		    {
		     	String key = (String) propKeys.next();
		     	// Values arrive with "[[amp]]"-style markers, which become XML entities, e.g.
		     	// "[[lt]]5" becomes "&lt;5".
		     	String value = XmlEscaper.specialEntitiesToXmlEntities(ir.getPropertyValue(key));
					Tag property = newProperty(key, value);
					moduletag.addSubTag(property);
		    }
			}			
		}
		
		Iterator<String> mainModules =  getMainModules(world).iterator();
		while (mainModules.hasNext())
		{
		  String id = mainModules.next();
			// Main modules start the descent as configurable modules, in world order.
			handleModule(moduletag,id,false);
		}
		
		this.decreaseIndent();

		
				
	  this.expContents = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + roottag.toXML();				
	}

	// handle a non-configurable cluster
	private void handleNonConfigCluster(Tag parenttag, String clusterId)
	{
		// Follows cluster → nextItem → nextItem until null or "none" (any case). Only
		// "nonconfig.item" entries are exported, each flagged nonConfigurable; other entries are
		// skipped, but the walk goes on.
		String nonconfigId = this.cfgapi.getComponentFromRole(clusterId, "nextItem");
		while (nonconfigId != null && !nonconfigId.equalsIgnoreCase("none"))
		{
			if (this.cfgapi.isTypeOfActor(nonconfigId, "nonconfig.item"))
			{
				handleModule(parenttag, nonconfigId, true);
			}
			nonconfigId = this.cfgapi.getComponentFromRole(nonconfigId, "nextItem");
		}
	}

	// handle a module
	private void handleModule(Tag parenttag, String moduleId, boolean nonConfig)
	{
		// A cluster gets no element of its own; its chain items attach to the same parent tag.
		if (this.cfgapi.isTypeOfActor(moduleId, "nonconfig.cluster"))
		{
			handleNonConfigCluster(parenttag, moduleId);
			return;
		}
		
		// obtain records for module
		Iterator<ItemRecord> moduleItemRecords = getDTEController().getRecords(this.itemExporter, moduleId).iterator();
		// determine if this module has scope items (otherwise don't append tag to XML);
		boolean createModule = moduleItemRecords.hasNext();
		
		// obtain ID of current module
		String moduleIdProperty = getModuleId(moduleId);
				
		if (createModule)
		{
			LOGGER.debug("createModule - moduleIdProperty=" + moduleIdProperty);
			
			Tag moduletag = newModule(moduleIdProperty, nonConfig);
			addSubtagsToModule(moduletag, moduleItemRecords);
			addSubmodules(moduletag, moduleId);
			parenttag.addSubTag(moduletag);
		}
		else
		{
			// A module without records is flattened: if A has no records and child B has some, B's
			// element lands under A's parent.
			addSubmodules(parenttag, moduleId);		
		}
		
	}
	
	
	/**
	 * Returns the escaped "id" property of the first "properties" record that has one, else the
	 * literal "missing".
	 */
	private String getModuleId(String moduleId)
	{
		String id;
		Iterator<ItemRecord> idRecords = getDTEController().getRecords(this.itemExporter, moduleId).iterator();  
		while (idRecords.hasNext())
		{
			ItemRecord ir = idRecords.next();

			String itemNo = ir.getItemNumber();
			if (itemNo.equals("properties"))
	    {			
		    id = ir.getPropertyValue("id");
		    if (id != null)
		    {
		    	return XmlEscaper.specialEntitiesToXmlEntities(id);
		   	}
			}
		}
		return "missing";
	}

	private void addSubtagsToModule(Tag moduletag, Iterator<ItemRecord> moduleItemRecords)
	{
		while (moduleItemRecords.hasNext())
		{
			ItemRecord ir = moduleItemRecords.next();

			String itemNo = ir.getItemNumber();
			if (itemNo.equals("properties"))
	    {			
		    Iterator propKeys = ir.getPropertyKeys();
		    while(propKeys.hasNext())
		    {
		     	String key = (String) propKeys.next();
		     	String value = XmlEscaper.specialEntitiesToXmlEntities(ir.getPropertyValue(key));
		     	// "id" is left out because it already appears as the module element's id
		     	// attribute.
		     	if ( !key.equals("id") )
		     	{
		     		Tag property = newProperty(key, value);
		  			moduletag.addSubTag(property);
		     	}
		    }
			}
			else
			{
				// parse comma separated values in item. item is defined as: compPath,quantity,supplyType
				try
				{
					// Example: "pump/motor,2,buyout" gives id "pump/motor", qty "2" and supply
					// "buyout". Extra tokens are ignored. Fewer than three tokens throws
					// NoSuchElementException, which is logged, and the entry is skipped.
					StringTokenizer tok = new StringTokenizer(itemNo, ",");
					String name = tok.nextToken();// compPath
					String qty = tok.nextToken(); // qty
					String supply = tok.nextToken(); // supplyType
					Tag scopeEntry = newScopeEntry(name, qty, supply); 
	    		moduletag.addSubTag(scopeEntry);
					
				}
				catch (Exception ex)
				{
					LOGGER.error("createModule - Error trying to parse scope entry with itemNo=" + itemNo, ex);
				}
			}
		}	
	}
	
	private void addSubmodules(Tag parenttag, String moduleId)
	{
		// see if this module has any subcomponents
		if (this.subComponents.containsKey(moduleId))
		{
			List<String> subComps = this.subComponents.get(moduleId);
			for (Iterator<String> sc = subComps.iterator();sc.hasNext();)
			{
				String subId = sc.next();
				// Children are always handled as configurable modules, whatever the parent's flag
				// was.
				handleModule(parenttag, subId, false);
			}
		}	
	}
	
	private List<String> getMainModules(Collection world)
	{
		List<String> mainModules = new ArrayList<String>();
		Iterator enu = world.iterator();
		// iterate entire model and resolve root components
  	while (enu.hasNext())
  	{
  		String compId = (String) enu.next();
  		if (isMainModule(compId))
  			mainModules.add(compId);
  	}
  	
  	return mainModules;
	}
	
	/**
	 * True as soon as the component is of any listed actor type. The list is read from getID() +
	 * ".lstMainModuleToas".
	 */
	private boolean isMainModule(String compId)
	{
  	if (this.mainModuleToaList == null)  		
  	{
  		// read main module actor types from config
  		this.mainModuleToaList = getData().getListAsStrings(this.getID() + "."  + LST_MAINMODULETOAS);
  	}
  	for (Iterator enu = this.mainModuleToaList.iterator(); enu.hasNext();)
	  {
	    String toa = (String) enu.next();
	    
	    // check if compId is type of this toa
	    if ( this.cfgapi.isTypeOfActor(compId, toa) )
				return true;
	 	}
		return false;
	}
		
	public String getDataString()
  {
		return this.expContents;
	}	

	private Tag newModule(String moduleName, boolean nonConfigurable)
	{
		String nc;
		// The attribute is written as "True"/"False", capitalised, not as Java's boolean text.
		if (nonConfigurable)
			nc = "True";
		else
			nc = "False";
			
		Tag tag = Tag.createTag("module");
  	tag.setParameter("id", moduleName);			
  	tag.setParameter("nonConfigurable", nc);
  	this.increaseIndent();
  	return tag;
  }
  
  private void endModule()
  {
  	this.decreaseIndent();		
  }
	
	private Tag newProperty(String name, String value)
	{
		Tag tag = Tag.createTag("property");
	  tag.setParameter("id", name);
	  tag.setParameter("value", value);
		return tag;
	}
	
	private Tag newScopeEntry(String name, String qty, String supply)
	{
		Tag tag = Tag.createTag("scope");
  	tag.setParameter("id", name);
  	tag.setParameter("qty", qty);			
  	tag.setParameter("supply", supply);
		return tag;
	}

  private void increaseIndent()
  {
  	this.indentString += "   ";
  }
  
  private void decreaseIndent()
  {
  	int indentChars = this.indentString.length();
		// Drops the last three characters; with fewer than three, substring throws
		// StringIndexOutOfBoundsException.
		this.indentString = this.indentString.substring(0, indentChars-3);
  }

  private void resolveParameters()
	{
  	// attempt to read parameters from tbl "parameters"
    Map params = this.getData().getTableAsMap(this.getID() + "." + this.TBL_PARAMETERS);
    if (params == null)
    {
    	// no parameters - log and return
    	LOGGER.error("resolveParameters - required table " + this.TBL_PARAMETERS + " is missing!");
    	return;
    }
    else
    {
      if ( params.containsKey("itemexporter") )
      	this.itemExporter = (String) params.get("itemexporter");
      else
      	LOGGER.error("resolveParameters - required parameter missing: itemexporter");
		}
  LOGGER.debug("resolveParameters - completed reading of parameters");	
	}
    
 /**
  * sort components by parent in hashtable and log output
  */
  private Map<String, List<String>> sortComponentsByParent(Collection world)
  {
  	// extract the component names from the world
    Iterator components = world.iterator();
    
    // key/values = parentid/childid list
    Map<String, List<String>> tbl = new HashMap<String, List<String>>();
    
    while (components.hasNext())
    {
       String compId = (String) components.next();				
 			
       // don't add Main Modules
       if (isMainModule(compId))
       	continue;
       
       String parentId = this.cfgapi.getParent(compId);
       // Components without a parent that are not main modules end up in no list and are never
       // exported.
       if (parentId == null)
       	continue; // no parent - skip
       
   		List<String> li;
       if ( tbl.containsKey(parentId))
       	li = tbl.get(parentId);
       else
       	li = new ArrayList<String>();

		 	// Appending keeps siblings in world iteration order, which is the order their modules
		 	// are emitted.
		 	li.add(compId);		
			// put modified list back to table
			tbl.put(parentId, li);
  	}
    
    // output HashTable to logger
    LOGGER.debug("sortComponentsByParent - outputting HashMap:");
  	// Debug dump only; HashMap key order is unspecified, and the map is returned unchanged.
  	Iterator<String> parents = tbl.keySet().iterator();
  	while (parents.hasNext())
  	{
  		String parent = parents.next();
  		LOGGER.debug("# Parent: " + parent);
  		List<String> li = tbl.get(parent);
  		Iterator<String> comps = li.iterator();
  		while (comps.hasNext())
  		{
  			String compId = comps.next();
  			LOGGER.debug("#   Component: " + compId);
  		}
  	}
  	LOGGER.debug("sortComponentsByParent - end of HashMap output");
    
    return tbl;						
	}
}
