package com.milaren.exporter.dte;

import com.milaren.core.Datamgr;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.ConfigAPI;
import com.milaren.core.api.Manager;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.exporter.ClusterGrouper;
import com.milaren.exporter.dte.table.ItemTableTransformFactory;
import com.milaren.exporter.dte.table.TableizerData;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class controls DTEs, handles requests on data transformers, and
 * supervises their execution. It is highly recommended that this class is used
 * for all interaction with all dtes to avoid unnecessary transformations.
 */
public class DTEControllerImpl implements DTEController {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.DTEControllerImpl");
	private final Manager manager;

	private final Datamgr dataManager;

	private final Map<String, Grouper> groupers = new HashMap<String, Grouper>();

	private final Map<String, DataTransformer> itemExporters = new HashMap<String, DataTransformer>();

	private final ConfigAPI configAPI;

	private final Map<String, ItemTableFactory> dteTableCache = new HashMap<String, ItemTableFactory>();

	/**
	 * Initialize a new DTEControllerImpl.
	 * 
	 * @param manager an instance of Manager
	 * @param dataManager the data manager the datasets are looked up in
	 * @param configAPI the configuration api handed to data transformers and groupers
	 */
	public DTEControllerImpl(Manager manager, Datamgr dataManager, ConfigAPI configAPI) {
		this.manager = manager;
		this.dataManager = dataManager;
		this.configAPI = configAPI;
	}

	/**
	 * Check whether a dte exist in cache or in dte-defs
	 * 
	 * @param expid the id of the dte
	 * @return expid exists in cache or in dte-defs as DataSetType
	 * ITEMEXPORTER
	 */
	@Override
	public boolean existDataTransformer(String expid) {
		// The cache is checked first, so an exporter that was built once is still reported as
		// existing by id.
		if (itemExporters != null && itemExporters.get(expid) != null) {
			return true;
		}
		ProtoDataset data = getDataSet(expid);
		if (data == null) {
			return false;
		}
		return data.getDatasetType() == ProtoDataset.DataSetType.ITEMEXPORTER;
	}

	/**
	 * This method should only be called internally
	 * @param protoID The id of the dte to return
	 * @return the dte
	 */
	private DataTransformer getDataTransformer(String protoID) {
		if (protoID == null) {
			logger.error("DEVERROR - Called with a null id");
			return null;
		}

		DataTransformer itemExporter = itemExporters.get(protoID);
		if (itemExporter != null)
			return itemExporter;
		// A built exporter is kept for the lifetime of this controller; later changes to its
		// dataset are not picked up.
		return createAndCacheItemExporterFor(protoID);
	}
	private DataTransformerData getDataTransformerData(String protoID){
		ProtoDataset data = getDataSet(protoID);
		if (data == null) {
			logger.error("proto {} not found", protoID);
			return null;
		}

		if (data.getDatasetType() != ProtoDataset.DataSetType.ITEMEXPORTER) {
			logger.error("Dataset with id '{}' was not an itemexporter", protoID);
			return null;
		}
		
		return (DataTransformerData) data;
	}

	/**
	 * Create an ItemExporter and cache the result
	 * @param protoID The id to extract data from
	 * @return The newly cached ItemExporter
	 */
	private DataTransformer createAndCacheItemExporterFor(String protoID) {
		

		DataTransformerData data = getDataTransformerData(protoID);
		if(data == null){
			return null;
		}
		DataTransformer itemExporter = new DataTransformer(manager, configAPI, data);
		itemExporters.put(protoID, itemExporter);

		return itemExporter;
	}

	/**
	 * Returns all records for a Dts, all genericcomponents are used for matching
	 * in the dts.
	 * 
	 * @param dtsId The dts records to get from
	 * @return a list of all records for the given dts.
	 * @see {@link DTEControllerImpl#getRecords(String, Collection)}
	 */
	@Override
	public List<ItemRecord> getRecords(String dtsId) {
		Collection<String> allGenericComponentIDs = manager.getConfiguration().getAllGenericComponentIDs();
		return getRecords(dtsId, allGenericComponentIDs);
	}

	/**
	 * Returns all records for a Dts, filtered by the given component.
	 * 
	 * @param dtsId The dts records to get from
	 * @param componentID The component id to filter by
	 * @return a list of all records for the given dts.
	 */
	@Override
	public List<ItemRecord> getRecords(String dtsId, String componentID) {
		return getRecords(Arrays.asList(dtsId), componentID);
	}

	/**
	 * Returns all records for a Dts, filter by the given components.
	 * 
	 * @param dtsId The dts records to get from
	 * @param componentIDs The components used for filtering
	 * @return a list of all records for the given dts.
	 */
	@Override
	public List<ItemRecord> getRecords(String dtsId, Collection<String> componentIDs) {
		// The existence check also accepts cached ids, so getDataTransformer is only reached for
		// ids that resolve to an exporter.
		if (!existDataTransformer(dtsId)) {
			logger.error("dts not found: {}", dtsId);
			return Collections.emptyList();
		}

		// Records of every dts are appended in list order, and duplicates across dts are not
		// removed.
		return getDataTransformer(dtsId).getRecords(componentIDs);
	}

	/**
	 * Filter records with components
	 * 
	 * @param dtsIds Dts id's to get records from
	 * @param componentID The components to filter by
	 * @return List of all records in the dts id's that match the given
	 * components
	 */
	@Override
	public List<ItemRecord> getRecords(List<String> dtsIds, String componentID) {
		return getRecords(dtsIds, Arrays.asList(componentID));
	}

	/**
	 * All records from all dts ids that matches the given components
	 * 
	 * @param dtsIds all dts ids to calculate from
	 * @param componentIDs the components used for filtering
	 * @return list of the matching records
	 */
	public List<ItemRecord> getRecords(List<String> dtsIds, Collection<String> componentIDs) {
		List<ItemRecord> result = new ArrayList<ItemRecord>();
		for (String string : dtsIds) {

			result.addAll(getRecords(string, componentIDs));
		}
		return result;

	}

	/**
	 * ItemSet filtered by list of components
	 * 
	 * @param dtsID the dts id to extract from
	 * @param components The components used for filtering
	 * @return A new set of items based on the given dts and components
	 */
	@Override
	public synchronized ItemSet getRecordSet(String dtsID, List<BaseComponent> components) {

		ItemSet set = new ItemSet("list");
		for (BaseComponent component : components) {

			String compID = component.getID();

			set.addRecords(getRecords(dtsID, compID));
		}
		return set;
	}

	/**
	 * ItemSet filtered by list of components
	 * 
	 * @param dtsIDs the dts ids to extract and combine from
	 * @param components The components to filter by
	 * @return A set where the records are filtered by all of the dtsID's and
	 * given components
	 */
	@Override
	public synchronized ItemSet getRecordSet(List<String> dtsIDs, List<BaseComponent> components) {
		ItemSet result = new ItemSet("list");
		for (String id : dtsIDs) {
			// Each dts is queried once per component, so the same record can appear several times
			// when components overlap.
			ItemSet recordSet = getRecordSet(id, components);
			result.addRecords(recordSet.getRecords());
		}
		return result;
	}

	/**
	 * ItemSet filtered by a single component
	 *
	 * @param dtsID The dts id to extract data from
	 * @param componentID The component id used for filtering
	 * @return A filtered set based on the given dts and component
	 */
	@Override
	public synchronized ItemSet getRecordSet(String dtsID, String componentID) {

		ItemSet set = new ItemSet("single");


		set.addRecords(getRecords(dtsID, componentID));


		return set;
	}

	/**
	 * All records in the given dts list as a set
	 * 
	 * @param dtsIDs DtsID's to get records from
	 * @return All records in the given dts Id's
	 */
	@Override
	public synchronized ItemSet getRecordSet(List<String> dtsIDs) {
		ItemSet set = new ItemSet("all");

		for (String dtsID : dtsIDs) {
			List<ItemRecord> records = getRecords(dtsID);

			set.addRecords(records);
		}

		return set;
	}

	/**
	 * 
	 * @param dtsID       The dts id that is to be used
	 * @param groups        the groups whose components filter the records
	 * @return One set per group, or null if dtsID is null
	 */
	@Override
	public synchronized List<ItemSet> getRecordSetsByGroup(String dtsID, List<Group> groups) {
		if (dtsID == null) {
			logger.error("dts ids are null");
			return null;
		}
		List<String> vec = Arrays.asList(dtsID);
		return getRecordSetsByGroup(vec, groups);
	}

	@Override
	public synchronized List<ItemSet> getRecordSetsByGroup(List<String> dtsIDs, List<Group> groups) {
		if (dtsIDs == null) {
			logger.error("dts ids are null");
			return null;
		}
		List<ItemSet> recordSets = new ArrayList<ItemSet>();

		// One set per group in group order, even when a group matches no records; callers get
		// empty sets, not missing ones.
		for (Group group : groups) {
			String groupid = group.getID();
			ItemSet recordSet = new ItemSet(groupid);
			recordSets.add(recordSet);
			for (BaseComponent comp : group.getComponents()) {
				List<ItemRecord> records = getRecords(dtsIDs, comp.getID());
				recordSet.addRecords(records);
			}
		}

		return recordSets;
	}

	@Override
	public boolean existGrouper(String grpid) {
		if (groupers != null && groupers.get(grpid) != null) {
			return true;
		}
		ProtoDataset data = getDataSet(grpid);
		if (data == null) {
			return false;
		}
		return data.getDatasetType() == ProtoDataset.DataSetType.GROUPER;
	}

	@Override
	public synchronized List<Group> getGroups(String grouperID, Collection<? extends BaseComponent> components) {
		// A grouper that is unknown or fails to build gives an empty list, not null, so callers
		// can iterate safely.
		if (!existGrouper(grouperID)) {
			logger.error("Group not found: {}", grouperID);
			return Collections.emptyList();
		}
		Grouper grouper = getGrouper(grouperID);
		if (grouper == null) {
			logger.error("Unknown error");
			return Collections.emptyList();
		}
		return grouper.getGroups(components);
	}

	private Grouper getGrouper(String grouperID) {
		logger.trace(DebugController.TEST, "trying to retrieve {}", grouperID);
		if (grouperID == null) {
			logger.error("DEVERROR - Called with a null id");
			return null;
		}

		Grouper grouper = groupers.get(grouperID);
		if (grouper != null) {
			return grouper;
		}

		ProtoDataset data = getDataSet(grouperID);
		if (data == null) {
			logger.error("proto {} not found", grouperID);
			return null;
		}

		if (data.getDatasetType() != ProtoDataset.DataSetType.GROUPER) {
			logger.error("Dataset with id '{}' was not an grouper", grouperID);
			return null;
		}
		GrouperData grpDat = (GrouperData) data;

		if (grpDat.getGrouperType() == null) {
			logger.error("grouper type for grouper is not set for {}", grpDat.getID());
			return null;
		}
		String type = grpDat.getGrouperType();
		logger.trace(DebugController.TEST, "found a grouper with type {}", type);
		// Grouper type names are matched case-insensitively; only "dte", "clustergrouper" and
		// "custom" are accepted.
		if (type.equalsIgnoreCase("dte")) {
			grouper = new DTEGrouper();
		} else if (type.equalsIgnoreCase("clustergrouper")) {
			grouper = new ClusterGrouper();
		} else if (type.equalsIgnoreCase("custom")) {
			grouper = (Grouper) grpDat.getCustomInstance();
			if (grouper == null) {
				logger.error("creating custom grouper failed: {}", grouperID);
				return null;
			}
		} else {
			logger.error("unknown grouper type: {}", grouperID);
			return null;
		}
		// Each grouper is initialised once before caching, so later calls reuse the same
		// configured instance.
		grouper.init(grpDat, configAPI);
		groupers.put(grouperID, grouper);
		return grouper;
	}

	/**
	 * @param recordTableID   The dteTable to be used in the transform
	 * @param recordSets         The sets to tableize
	 */
	private synchronized ItemTable getRecordTableByItemset(String recordTableID, List<ItemSet> recordSets) {

		if (recordSets == null) {
			logger.error("the recordset list is null");

			return null;
		}
		ItemTableFactory factory = getRecordTableFactory(recordTableID);
		if (factory == null) {
			return null;
		}
		return factory.createTable(recordSets);
	}
	private synchronized ItemTable getRecordTableByItemset(TableizerData tabletransformdata, List<ItemSet> recordSets) {

		if (recordSets == null) {
			logger.error("the recordset list is null");

			return null;
		}
		ItemTableFactory factory = getRecordTableFactory(tabletransformdata);
		if (factory == null) {
			return null;
		}
		return factory.createTable(recordSets);
	}
	private ItemTableFactory getRecordTableFactory(TableizerData transformData) {

		// Cached by the transform data's id, so a later call with different data under the same id
		// reuses the first factory.
		if(dteTableCache.containsKey(transformData.getID())){
			return dteTableCache.get(transformData.getID());
		}
		ItemTableFactory dteTable = new ItemTableTransformFactory(transformData, manager);
		dteTable.init();
		dteTableCache.put(transformData.getID(), dteTable);
		return dteTable;
	}

	private ItemTableFactory getRecordTableFactory(String transformID) {

		if(dteTableCache.containsKey(transformID)){
			return dteTableCache.get(transformID);
		}

		// Only tableizer definitions are accepted; the transform-type check below repeats this
		// after loading.
		if (!existDTEData(transformID, ItemTransformData.ItemTransformType.TABLEIZER)) {
			logger.error("dte table definition not found: {}", transformID);
			return null;
		}

		ItemTransformData data = getItemTransformData(transformID);

		if (data.getTransformType() != ItemTransformData.ItemTransformType.TABLEIZER) {
			logger.error("Unable to create table, the itemtransform has incorrect type: {}", data.getTransformType());
			return null;
		}

		// Tableizer definitions that are not TableizerData have no supported factory and yield
		// null.
		if (data instanceof TableizerData) {
			TableizerData tData = (TableizerData) data;
			ItemTableFactory dteTable = new ItemTableTransformFactory(tData, manager);
			dteTable.init();
			dteTableCache.put(transformID, dteTable);
			
			return dteTable;
		} else {
			logger.error(DebugController.DEPRECATED, "The old-style itemtable has been disabled after having been deprecated several years.");
			return null;
		}

	}

	@Override
	public synchronized List<ItemSet> runOrganizer(String organizerId, List<ItemSet> recordSets) {

		if (!existDTEData(organizerId, ItemTransformData.ItemTransformType.ORGANIZER)) {
			logger.error("Unable to organize sets. Organizer definition not found: {}", organizerId);
			return null;
		}

		ItemTransformData data = getItemTransformData(organizerId);


		// Unlike the tableizer path, organizers are rebuilt on every call rather than cached.
		if (data instanceof OrganizerData) {
			Organizer organizer = new Organizer((OrganizerData) data);
			return organizer.organize(recordSets);
		} else {
			logger.error("DEPRECATED - Encountered an 'arrangelist' dte-organizer id='{}'. This form is deprecated and is no longer supported.", organizerId);
			return null;
		}
	}

	/**
	 * Create a record table from the records of a single dts, using all
	 * generic components of the configuration.
	 * 
	 * @param dtetableid       The tableizer to transform the data with
	 * @param dts        The dts to be tabelized
	 * @param grouperid       The grouper to group the records by, or null
	 * @param organizerid       The organizer to run on the sets, or null
	 * @return The new RecordTable
	 */
	@Override
	public ItemTable getRecordTable(String dtetableid, String dts,
			String grouperid, String organizerid) {


		return getRecordTable(dtetableid, Arrays.asList(dts), grouperid, organizerid, null);
	}

	@Override
	public ItemTable getRecordTable(String dtetableid, List<String> tableDTSList,
			String organizerid, Collection<BaseComponent> components) {
		return getRecordTable(dtetableid, tableDTSList, null, organizerid, components);
	}

	@Override
	public ItemTable getRecordTable(String dtetableid, List<String> tableDTSList,
			String grouperid, String organizerid, Collection<BaseComponent> components) {
		// Both the tableizer id and at least one dts are required; the grouper and organizer are
		// optional.
		if (tableDTSList == null || tableDTSList.isEmpty() || dtetableid == null) {


			throw new IllegalArgumentException("Invalid arguments to 'getRecordTable'. The must be at least one dts, and the tabletransform is required.");
		}
		// A null component list means every generic component of the configuration.
		if (components == null) {

			components = manager.getConfiguration().getAllGenericComponents();
		}

		List<ItemSet> recordSetList = null;
		if (grouperid != null) {
			List<Group> groups = getGroups(grouperid, components);
			recordSetList = getRecordSetsByGroup(tableDTSList, groups);
		} else {
			// The cast requires callers to pass a List when they supply components.
			ItemSet set = getRecordSet(tableDTSList, (List<BaseComponent>) components);
			recordSetList = new ArrayList<ItemSet>();
			// An empty record set is dropped, so the tableizer then gets an empty list.
			if (set.getRecords().size() > 0) {
				recordSetList.add(set);
			} else {
				logger.warn("No records created for table '{}'", dtetableid);
			}
		}

		if (organizerid != null) {
			recordSetList = runOrganizer(organizerid, recordSetList);
		}
		return getRecordTableByItemset(dtetableid, recordSetList);
	}

	@Override
	public ItemTable getRecordTable(String tabletransformid, Collection<BaseComponent> components) {
		if (tabletransformid == null) {
			throw new IllegalArgumentException("Invalid arguments to 'getRecordTable'. The tabletransform is required.");
		}
		if (components == null) {

			components = manager.getConfiguration().getAllGenericComponents();
		}
		ItemTransformData ttdata = getItemTransformData(tabletransformid);
		if (ttdata == null) {
			logger.error("Unknown itemtransformer  '{}'", tabletransformid);
			return null;
		}
		if (ttdata.getTransformType() != ItemTransformData.ItemTransformType.TABLETRANSFORM) {
			logger.error("Invalid model - 'type' of itemtransform must be 'tabletransform' and is '{}'. Continuing tentatively", ttdata.getTransformType());

		}
		// A table needs either a tableizer object on the transform or a "tableizer" constant
		// naming one; without either there is nothing to tableize with.
		if(ttdata.getTableizer() == null && !ttdata.existConstant("tableizer")){
			logger.error("getRecordTableFull - no tableizer specified");
			return null;
		}

		// Null when a tableizer object is attached; that object then takes precedence at the end,
		// and this id is used only otherwise.
		String dtetableid = ttdata.getTableizer() != null ? null : ttdata.getConstantValue("tableizer");
		if(ttdata.getDTS() == null && !ttdata.existConstant("dts") && !ttdata.existList("dtslist")){
			logger.error("getRecordTableFull - no dts specified");
			return null;
		}
		// The "dtslist" list is used when present; when the list is absent, a single dts is
		// taken from getDTS() and falls back to the "dts" constant, giving a one-element list.
		List<String> dtsList = !ttdata.existList("dtslist")?Arrays.asList(ttdata.getDTS()==null?ttdata.getConstantValue("dts"):ttdata.getDTS()):ttdata.getListAsStrings("dtslist");
		
		// A "grouper" constant overrides the grouper set on the transform data.
		String grouperid = !ttdata.existConstant("grouper") ? ttdata.getGrouper() : ttdata.getConstantValue("grouper");
		String organizerid = ttdata.existConstant("organizer") ? ttdata.getConstantValue("organizer") : null;
		
		String groupbagoperationstr = ttdata.existConstant("bagoperation") ? ttdata.getConstantValue("bagoperation"):null;
		// An unknown operation name parses to null, which turns off rebagging below instead of
		// failing.
		Rebagger.MERGEBAGOPERATIONS groupbagoperation = groupbagoperationstr!=null ? Rebagger.MERGEBAGOPERATIONS.parse(groupbagoperationstr):null;
		List<ItemSet> recordSetList = null;
		if (grouperid != null) {
			List<Group> groups = getGroups(grouperid, components);
			recordSetList = getRecordSetsByGroup(dtsList, groups);
			// Rebagging merges all group bags into at most one set, so the table then gets a
			// single set, or none when the merge returns null.
			if (groupbagoperation != null && recordSetList != null && !recordSetList.isEmpty()) {
				Rebagger rebagger = new Rebagger(this);
				recordSetList = rebagger.rebag(groupbagoperation, recordSetList, ttdata);
			}
		} else {
			ItemSet set = getRecordSet(dtsList, (List<BaseComponent>) components);
			recordSetList = new ArrayList<ItemSet>();
			if (set.getRecords().size() > 0) {
				recordSetList.add(set);
			} else {
				logger.warn("No records created for table '{}'", dtetableid);
			}
		}

		// An organizer object attached to the transform runs in preference to the "organizer"
		// constant; the two never both run.
		if (ttdata.getOrganizer() != null) {
			Organizer organizer = new Organizer(ttdata.getOrganizer());
			recordSetList = organizer.organize(recordSetList);
		} else 
		if (organizerid != null) {
			recordSetList = runOrganizer(organizerid, recordSetList);
		}
		
		
		// The tableizer object is cached under its own id, so it shares the factory cache with
		// tableizers looked up by name.
		if(ttdata.getTableizer()!=null){
			return getRecordTableByItemset(ttdata.getTableizer(), recordSetList);
		}
		else {
			return getRecordTableByItemset(dtetableid, recordSetList);
		}
	}

	public Map<Group, ItemTable> getRecordTablesByGroup(List<Group> groups, String tabletransformer) {


		Rebagger bagger = new Rebagger(this);
		return bagger.getRecordTablesByGroup(groups,  tabletransformer);

	}

	private static class Rebagger {

		private DTEControllerImpl dtectr;

		private Rebagger(DTEControllerImpl dtectr) {
			this.dtectr = dtectr;
		}

		public Map<Group, ItemTable> getRecordTablesByGroup(List<Group> groups, String tabletransformer) {
			if(!dtectr.existDTEData(tabletransformer,ItemTransformData.ItemTransformType.GROUPTABLETRANSFORM)){
				logger.error("Unknown tabletransform '{}'", tabletransformer);
				return null;
			}
			ItemTransformData ttdata = dtectr.getItemTransformData(tabletransformer);

			if(!ttdata.existConstant("tableizer")){
				logger.error("tableizeGroups - no tableizer specified");
				return null;
			}

			if(!ttdata.existConstant("dts") && !ttdata.existList("dtslist")){
				logger.error("tableizeGroups - no dts specified");
				return null;
			}

			String dtetableid = ttdata.existConstant("tableizer") ? ttdata.getConstantValue("tableizer") :null;
			// The "dtslist" list is used when present; when the list is absent, the "dts"
			// constant is used as a one-element list.
			List<String> dtslist = !ttdata.existList("dtslist")?Arrays.asList(ttdata.getConstantValue("dts")):ttdata.getListAsStrings("dtslist");
			String grouperid = ttdata.existConstant("grouper") ? ttdata.getConstantValue("grouper") : null;
			String organizerid = ttdata.existConstant("organizer") ? ttdata.getConstantValue("organizer") : null;
			String bagoperation = ttdata.existConstant("bagoperation") ? ttdata.getConstantValue("bagoperation") : null;

			Map<Group, List<ItemSet>> bagmap = new HashMap<Group, List<ItemSet>>();
			for (Group group : groups) {

				List<BaseComponent> components = group.getComponents();
				logger.debug("calculate bags for group : {}", components);
				List<ItemSet> recordSetList = null;
				if (grouperid != null) {
					List<Group> subgroups = dtectr.getGroups(grouperid, components);
					recordSetList = dtectr.getRecordSetsByGroup(dtslist, subgroups);
				} else {
					ItemSet set = dtectr.getRecordSet(dtslist, components);
					if(set==null)logger.error("DEVERROR - unexpected null-set");
					recordSetList = new ArrayList<ItemSet>();
					recordSetList.add(set);
				}

				if (organizerid != null) {
					recordSetList = dtectr.runOrganizer(organizerid, recordSetList);
				}

				if(recordSetList.isEmpty()){

					logger.error("tableizeGroups - created an empty bag for group {}",group);

				}
				logger.debug("calculate bags for group : {}. Found {} records",group,recordSetList.size());

				bagmap.put(group, recordSetList);
			}


			// A null or unknown bagoperation parses to null here, so the bags are tableized
			// unchanged.
			MERGEBAGOPERATIONS op = MERGEBAGOPERATIONS.parse(bagoperation);
			if (op == MERGEBAGOPERATIONS.GROUPDELTA) {
				logger.debug("calculating deltas");
				// Group order matters: each group loses what every earlier group in the list
				// already had.
				bagmap = rebagByGroup_groupdelta(groups, bagmap, ttdata);
			}
			else {
				logger.warn("Running grouptableizer without a known bagoperation '{}'. This correspond to a standard tableization.",bagoperation);
			}

			Map<Group, ItemTable> tablemap = new HashMap<Group, ItemTable>();
			for (Group group : groups) {
				// A group with an empty bag has no entry after the delta step, so its table is
				// built from a null list and comes back null.
				List<ItemSet> bags = bagmap.get(group);
				ItemTable table = dtectr.getRecordTableByItemset(
						dtetableid,
						bags);
				logger.debug("calculated table ({}) for group {}", table, group);
				tablemap.put(group, table);
				// Besides the returned map, each group also keeps its table as its data object.
				group.setDataObject(table);

			}
			return tablemap;
		}

		/**
		 * Subtracts the bags of all preceding groups from the bag of each group.
		 */
		private Map<Group, List<ItemSet>> rebagByGroup_groupdelta(List<Group> groups, Map<Group, List<ItemSet>> bagmap, ItemTransformData opdata) {
			// Groups whose bag is null or empty are left out of the result map.
			Map<Group, List<ItemSet>> result = new HashMap<Group, List<ItemSet>>();
			String amountproperty = null;
			if (opdata.existConstant("amountproperty")) {
				amountproperty = opdata.getConstantValue("amountproperty");
			}
			List<Group> subtracts = new ArrayList<Group>();
			for (Group group : groups) {
				List<ItemSet> groupbag = bagmap.get(group);
				// Starts from the group's own bag and subtracts each earlier group's bag in turn;
				// with groups A, B, C, bag C becomes C minus A minus B.
				List<ItemSet> tempresultbag = groupbag;
				for (Group sub : subtracts) {
					List<ItemSet> subtractbag = bagmap.get(sub);
					// The earlier group's bag is the first argument, so its sets are the ones
					// matched by bag id against this group's sets.
					tempresultbag = subtractBagLists(subtractbag, tempresultbag, amountproperty);
					if (tempresultbag.isEmpty()) {
						logger.warn("calculateDeltas - calculated an empty bag");
					}
				}
				if (groupbag != null && !groupbag.isEmpty()) {
					result.put(group, tempresultbag);
				} else {
					logger.error("found an empty bag={}", groupbag);
				}
				// Added after the subtraction so a group never subtracts itself.
				subtracts.add(group);
			}
			return result;
		}

		private List<ItemSet> rebag(MERGEBAGOPERATIONS groupbagoperation, List<ItemSet> bagList, ItemTransformData dataset) {

			ItemSet set = mergebags(groupbagoperation, bagList, dataset);

			ArrayList<ItemSet> templist = new ArrayList<ItemSet>();
			if (set != null) {
				templist.add(set);
			}
			return templist;
		}

		/**
		 * Names are matched case-insensitively by parse, which upper-cases the input first.
		 */
		static enum MERGEBAGOPERATIONS {
			MAX, SUM, DELTA_TO_FIRSTGROUP, GROUPDELTA, INTERSECTION;
			static MERGEBAGOPERATIONS parse(String str){
				if (str == null) {
					return null;
				}
				try{
					return valueOf(str.toUpperCase());

				}
				catch(IllegalArgumentException e){
					logger.error("Unknown rebagoperation: {}",str);
					return null;
				}
			}
		}
		;

		private static ItemSet mergebags(MERGEBAGOPERATIONS groupbagoperation, List<ItemSet> bagList, ItemTransformData dataset) {

			if (bagList == null || bagList.isEmpty()) {
				logger.error("Empty baglist for rebagging. Doing nothing");
				return null;
			}

			String amountproperty = null;
			if (dataset.existConstant("amountproperty")) {
				amountproperty = dataset.getConstantValue("amountproperty");
			}

			// GROUPDELTA needs the whole group map and is only handled by rebagByGroup_groupdelta.
			if (groupbagoperation == MERGEBAGOPERATIONS.GROUPDELTA) {
				logger.error("Rebagoperation 'delta' has not been implemented in this context. Please contact Acme Platform Team");
				return null;
			}

			switch (groupbagoperation) {

			case DELTA_TO_FIRSTGROUP:
				// With fewer than two bags there is nothing to subtract from the first, so no
				// merged set is produced.
				if (bagList.size() < 2) {
					return null;
				}
				ItemSet first = bagList.iterator().next();
				List<ItemSet> rest = new ArrayList<ItemSet>();
				for (ItemSet bag : bagList) {
					// Compared by identity, so only the first list element is skipped, even if a
					// later bag is equal to it.
					if (bag == first) {
						continue;
					}
					rest.add(bag);
				}
				// The rest are merged with UNION before being subtracted from the first bag in a
				// single step.
				ItemSet maxOfRest = rebagSimple(ItemSet.BAGOPERATION.UNION, rest, amountproperty);
				return first.calculateOperation(ItemSet.BAGOPERATION.DIFFERENCE, maxOfRest, amountproperty);

			case MAX:	return rebagSimple(ItemSet.BAGOPERATION.UNION, bagList, amountproperty);

			case SUM:		return rebagSimple(ItemSet.BAGOPERATION.SUM, bagList, amountproperty);

			case INTERSECTION:		return rebagSimple(ItemSet.BAGOPERATION.INTERSECTION, bagList, amountproperty);

			default:
				logger.error("Unhandled groupoperation '{}'", groupbagoperation);
				return null;
			}
		}

		/**
		 * Folds left to right starting from the first bag; with bags A, B, C the result is (A op
		 * B) op C. A single bag is returned as it is, and an empty list gives null.
		 */
		private static ItemSet rebagSimple(ItemSet.BAGOPERATION bagop, List<ItemSet> bagList, String amountproperty) {
			ItemSet resultset = null;
			for (ItemSet bag : bagList) {
				if (resultset == null) {
					resultset = bag;
					continue;
				}
				resultset = resultset.calculateOperation(bagop, bag, amountproperty);
			}
			return resultset;
		}

		private List<ItemSet> subtractBagLists(List<ItemSet> baglist1, List<ItemSet> baglist2, String amountproperty) {
			List<ItemSet> result = new ArrayList<ItemSet>();
			ItemSet.BAGOPERATION operation = ItemSet.BAGOPERATION.DIFFERENCE;
			for (ItemSet set2 : baglist2) {
				// Bags are paired by their "bagid" property; a set with no partner is handled by
				// the operation's solo rules below.
				ItemSet set1 = findBag(baglist1, set2.getBagProperty("bagid"));

				if (set1 == null) {
					if (operation.includeFirstSolo()) {
						result.add(set2);
					}
					continue;
				}
				ItemSet resultset = set2.calculateOperation(operation, set1, amountproperty);
				if (resultset == null) {
					logger.error("subtractBags - calculated an empty bag");
					continue;
				}
				result.add(resultset);
			}
			// Sets found only in the first list are added after the paired results, and only when
			// the operation asks for them.
			if (operation.includeLastSolo()) {
				for (ItemSet set1 : baglist1) {
					ItemSet set2 = findBag(baglist2, set1.getBagProperty("bagid"));

					if (set2 == null) {
						result.add(set1);
					}
				}
			}
			return result;
		}

		private ItemSet findBag(List<ItemSet> bag, String id) {
			for (ItemSet set : bag) {

				String bagid = set.getBagProperty("bagid");
				// Every bag must carry a "bagid" property, otherwise this throws.
				if (bagid.equals(id)) {
					return set;
				}
			}
			return null;

		}

	}

	/**
	 * Check whether a dtedata exist in dte-defs
	 * 
	 * @param dataID the id of the dtedata
	 * @return dataID exists in dte-defs as DataSetType
	 * DTEDATA
	 */
	public boolean existDTEData(String dataID) {
		if (dataID == null) {
			logger.error("Called with a null id");

			return false;
		}
		ProtoDataset data = getDataSet(dataID);
		if (data == null) {

			return false;
		}
		return data.getDatasetType() == ProtoDataset.DataSetType.DTEDATA;
	}

	public boolean existDTEData(String dataID, ItemTransformData.ItemTransformType type) {
		if (existDTEData(dataID)) {

			// The dataset is looked up again here instead of reusing the one from existDTEData.
			ItemTransformData itdata = (ItemTransformData) getDataSet(dataID);

			if (itdata.getTransformType() == type) {
				return true;
			} else {

				logger.error("DTE-Dataset '" + dataID + "' was found but has incorrect type. It should be '{}' but was '{}'",
						type, itdata.getTransformType());

			}
		}
		return false;
	}

	@Override
	public boolean existTableTransform(String dataID) {
		if (existDTEData(dataID)) {

			ItemTransformData itdata = (ItemTransformData) getDataSet(dataID);

			if (itdata.getTransformType() == ItemTransformData.ItemTransformType.TABLETRANSFORM) {
				return true;
			} else {

				logger.error("DTEData '" + dataID + "' was found but has incorrect type. It should be 'TableTransform' but was '{}'", itdata.getTransformType());

			}
		}
		return false;
	}

	private ItemTransformData getItemTransformData(String dataID) {

		if (!existDTEData(dataID)) {
			logger.error("Dataset with id '{}' not found", dataID);
			return null;
		}

		return (ItemTransformData) getDataSet(dataID);
	}

	private ProtoDataset getDataSet(String dataSetId) {
		return dataManager.getDataset(dataSetId);
	}

	@Override
	public List<String> getDtes() {
		// Lists dataset ids only; no exporters are built or cached.
		return dataManager.getDatasets(ProtoDataset.DataSetType.ITEMEXPORTER);
	}

	@Override
	public List<String> getGroupers() {
		return dataManager.getDatasets(ProtoDataset.DataSetType.GROUPER);
	}

	@Override
	public List<String> getTableTransforms() {
		return getItemTransformType(ItemTransformData.ItemTransformType.TABLETRANSFORM);
	}

	@Override
	public List<String> getOrganizers() {
		return getItemTransformType(ItemTransformData.ItemTransformType.ORGANIZER);
	}

	/**
	 * Get the ids of all item transforms of a particular type from dte-defs
	 * 
	 * @param type the transform-type to filter by
	 * @return List of dataset ids
	 */
	public List<String> getItemTransformType(ItemTransformData.ItemTransformType type) {

		List<String> datasets = dataManager.getDatasets(ProtoDataset.DataSetType.DTEDATA);

		List<String> tabletransforms = new ArrayList<String>();
		for (String datasetid : datasets) {
			if (isItemTransformType(datasetid, type)) {
				tabletransforms.add(datasetid);
			}
		}

		return tabletransforms;
	}

	private boolean isItemTransformType(String datasetid, ItemTransformData.ItemTransformType type) {

		ProtoDataset dataset = dataManager.getDataset(datasetid);
		if (dataset instanceof ItemTransformData) {
			ItemTransformData itd = (ItemTransformData) dataset;

			return itd.getTransformType() == type;
		} else {

			return false;
		}
	}
}
