/*
 * Builds a bill-of-materials XML document from the item records of a second exporter named in this
 * exporter's parameters table. prepareData first reads that exporter's ID, then walks its records
 * in one pass. Two special item numbers supply per-parent production sites and root attributes.
 * Every other record with supply=yes becomes a BomItem, merged into an equal one already
 * collected. The items are then grouped by parent and by sub-parent into nested composite tags,
 * and the serialized XML is kept for getDataString, while the indent field grows and shrinks in
 * step with the nesting.
 */
package com.milaren.exporter.custom.ai;

import com.milaren.core.Exporter;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.Tag;
import com.milaren.util.XMLEscapeConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BOMExporter extends Exporter {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.custom.ai.BOMExporter");

	/**
	 * Put in front of the serialized root tag; the trailing newline starts the root element on its
	 * own line.
	 */
	final static String XML_PREFIX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	/**
	 * resolveParameters reads the table named by the exporter ID, a dot, then this value.
	 */
	private static final String TBL_PARAMETERS = "parameters";
	/**
	 * Prefixes are matched with case-sensitive startsWith on the item number, and are tried in the
	 * order CALC, nonconfig-price, nonconfig-hours.
	 */
	private static final String CALC_PREFIX = "CALC";
	private static final String NONCONFIG_PRICE_PREFIX = "nonconfig-price";
	private static final String NONCONFIG_HOURS_PREFIX = "nonconfig-hours";
	/**
	 * Exact item numbers of records that carry settings rather than BOM items; such records are
	 * consumed and never become BomItems.
	 */
	private static final String BOILER_PRODSITE_ITEM = "boilerProdSite";
	private static final String GENERAL_PROPERTIES_ITEM = "generalProperties";
	private static final String SUPPLY_PROP = "supply";
	private static final String PRODSITE_PROP = "prodSite";
	private static final String PARENT_PROP = "parent";
	private static final String SUBPARENT_PROP = "subParent";
	private static final String COUNT_PROP = "count";
	private static final String ITEMNO_PROP = "itemNo";
	private static final String DESCRIPTION_PROP = "description";
	/**
	 * The amount passed to NonConfigPriceItem comes from the property named price.
	 */
	private static final String AMOUNT_PROP = "price";
	private static final String CONTRIBUTION_PROP = "contribution";
	private static final String CURRENCY_PROP = "currency";
	private static final String COSTTYPE_PROP = "costType";
	private static final String PURCHASETYPE_PROP = "purchaseType";

	/**
	 * Finished XML from the last prepareData call, returned as is by getDataString; null until
	 * prepareData has run.
	 */
	private String expContents;
	/**
	 * Grows by three spaces per nesting level, and every increase must be undone so it is empty
	 * again when prepareData ends.
	 */
	private String indentString = ""; // temporary variable to keep track of
										// the indenting

	private String itemExporter; // the deferred exporter invoked for items only

	/**
	 * The world argument is not read; input comes only from the records of the exporter named by
	 * itemExporter and from API values.
	 */
	@Override
	public void prepareData(Collection world) {
		
		// read the parameters, then collect the items from the item exporter
		resolveParameters();

		List<BomItem> bomItems = new ArrayList<BomItem>();
		Map<String, String> boilerProdSites = new HashMap<String, String>();
		Map<String, String> generalProperties = new HashMap<String, String>();

		Iterator<ItemRecord> records = getDTEController().getRecords(itemExporter).iterator();
		logger.debug("prepareData - ItemRecords found: " + records.hasNext());
		while (records.hasNext()) {
			ItemRecord ir = records.next();
			String itemNo = ir.getItemNumber();
			logger.debug("prepareData - ItemRecord.getItemNumber() = " + itemNo);

			// Special records are checked first and end with continue, so they never reach the
			// supply check below; the match is exact and case-sensitive.
			if (itemNo.equals(BOILER_PRODSITE_ITEM)) { // supports nonstandard
														// boilers production
														// site
				logger.debug("prepareData - special item " + BOILER_PRODSITE_ITEM + " found");
				String bomParent = ir.getPropertyValue(PARENT_PROP); // get parent
																// and prodSite,
																// supply doesn't
																// have to be
																// set = yes in
																// this case
				String productionSite = ir.getPropertyValue(PRODSITE_PROP);
				// Both values are needed for the map entry, and a later record for the same parent
				// overwrites the earlier site.
				if (bomParent == null || productionSite == null) {
					logger.warn("prepareData - parent or prodSite is null, ignoring this entry");
					continue; // skip to next record
				} else {
					logger.debug("prepareData - bomParent=" + bomParent + " productionSite=" + productionSite);
					boilerProdSites.put(bomParent, productionSite);
					continue;
				}
			} else if (itemNo.equals(GENERAL_PROPERTIES_ITEM)) {
				logger.debug("prepareData - special item " + GENERAL_PROPERTIES_ITEM + " found");
				// Each property of this record later becomes a root attribute; a key repeated in
				// another such record takes the later value.
				Iterator keys = ir.getPropertyKeys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					generalProperties.put(key, ir.getPropertyValue(key));
					logger.debug("prepareData - general property " + key + " with value " + ir.getPropertyValue(key));
				}
				continue;
			}

			String supply = ir.getPropertyValue(SUPPLY_PROP);
			String prodSite = ir.getPropertyValue(PRODSITE_PROP);
			String parent = ir.getPropertyValue(PARENT_PROP);
			// A missing parent or subParent becomes the literal UNKNOWN, so such items still group
			// together under one composite of that name.
			if (parent == null) {
				logger.warn("prepareData - parent is null, setting it to UNKNOWN to avoid complete failure later");
				parent = "UNKNOWN";
			}
			String subParent = ir.getPropertyValue(SUBPARENT_PROP);
			if (subParent == null) {
				logger.warn("prepareData - subParent is null, setting it to UNKNOWN to avoid complete failure later");
				subParent = "UNKNOWN";
			}

			// Only records whose supply equals yes in any letter case become BomItems; the rest,
			// including those without supply, are only logged.
			if (supply != null && supply.equalsIgnoreCase("yes")) { // skip
																	// items
																	// with
																	// supply !=
																	// yes
				logger.debug("prepareData - found supply = yes");
				BomItem item;
				// Prefix order matters: an item number starting with CALC is never tested against
				// the nonconfig prefixes. CalcItem and SuperItem get quantity 1 and the record's
				// item number, while nonconfig items read their item number and count from
				// properties.
				if (itemNo.startsWith(CALC_PREFIX)) {
					// this is a calc item
					item = new CalcItem(1, prodSite, true, parent, subParent, itemNo);
					logger.debug("prepareData - CalcItem created");

				} else if (itemNo.startsWith(NONCONFIG_PRICE_PREFIX)) {
					// this is a nonconfig price item
					String strCount = ir.getPropertyValue(COUNT_PROP);
					int count = 0;
					// Integer.parseInt throws on null and on text such as 2x, leaving count at 0,
					// so the item is still kept, with zero quantity; the text 3 gives 3.
					try {
						count = Integer.parseInt(strCount);
					} catch (Exception ex) {
						logger.error("prepareData - error parsing count from string: " + strCount
								+ " setting count to zero!", ex);
					}

					String itemNumber = ir.getPropertyValue(ITEMNO_PROP);
					String description = ir.getPropertyValue(DESCRIPTION_PROP);
					String amount = ir.getPropertyValue(AMOUNT_PROP);
					String contribution = ir.getPropertyValue(CONTRIBUTION_PROP);
					String currency = ir.getPropertyValue(CURRENCY_PROP);
					String costType = ir.getPropertyValue(COSTTYPE_PROP);
					String purchaseType = ir.getPropertyValue(PURCHASETYPE_PROP);
					item = new NonConfigPriceItem(count, prodSite, false, parent, subParent, itemNumber, description,
							amount, contribution, currency, costType, purchaseType);
					logger.debug("prepareData - NonConfigPriceItem created");

				} else if (itemNo.startsWith(NONCONFIG_HOURS_PREFIX)) {
					// this is a nonconfig hours item
					String strCount = ir.getPropertyValue(COUNT_PROP);
					int count = 0;
					// Same fallback as for price items: a missing or unparseable count yields 0.
					try {
						count = Integer.parseInt(strCount);
					} catch (Exception ex) {
						logger.error("prepareData - error parsing count from string: " + strCount
								+ " setting count to zero!", ex);
					}

					String itemNumber = ir.getPropertyValue(ITEMNO_PROP);
					String description = ir.getPropertyValue(DESCRIPTION_PROP);
					String costType = ir.getPropertyValue(COSTTYPE_PROP);
					String purchaseType = ir.getPropertyValue(PURCHASETYPE_PROP);
					item = new NonConfigHoursItem(count, prodSite, false, parent, subParent, itemNumber, description,
							costType, purchaseType);
					logger.debug("prepareData - NonConfigHoursItem created");

				} else {
					item = new SuperItem(1, prodSite, true, parent, subParent, itemNo);
					logger.debug("prepareData - SuperItem created");
				}

				// Linear search using BomItem.equals; on the first match the new quantity is added
				// to the existing item and the new object is dropped. For example, two equal
				// SuperItems of quantity 1 end up as one entry of quantity 2.
				if (item != null) {
					// if an equal item already exists, add the quantity to it,
					// otherwise add the item as a new element
					boolean inserted = false;
					Iterator<BomItem> ite = bomItems.iterator();
					while (ite.hasNext()) {
						BomItem tmp = ite.next();
						if (item.equals(tmp)) {
							int newQty = tmp.getQty() + item.getQty();
							tmp.setQty(newQty);
							inserted = true;

							logger.debug(
									"prepareData - inserted in bomItems appending it to existing element (count now = "
											+ newQty + ")");
							break;
						}
					}

					if (!inserted) {
						bomItems.add(item);
						logger.debug("prepareData - inserted in bomItems as new element");
					}
				}
			} else {
				logger.debug("prepareData - supply is either null or != yes");
			}
		}

		// build the XML output from the collected items

		Map<String, List<BomItem>> itemTbl = sortItemsByParent(bomItems);

		// Model version and the two flags become root attributes, and the flags are lowercased, so
		// TRUE is written as true.
		String pmVersion = getAPI().getPMVersion();
		String isValid = getAPI().getValueAsString("world", "world:groupall:isValid").toLowerCase();
		String isComplete = getAPI().getValueAsString("world", "world:groupall:isComplete").toLowerCase();

		Tag roottag = Tag.createTag("bomExport");
		roottag.setParameter("pmversion", pmVersion);
		roottag.setParameter("isValid", isValid);
		roottag.setParameter("isComplete", isComplete);

		// append generalProperties
		Iterator genProp = generalProperties.keySet().iterator();
		while (genProp.hasNext()) {
			String prop = (String) genProp.next();
			roottag.setParameter(prop, generalProperties.get(prop));
		}

		// Indent trace for one item: 3 spaces here, 6 after the parent composite, 9 after the
		// sub-parent composite, which is what getOutput receives; the two endComposite calls and
		// the final decreaseIndent bring it back to empty.
		increaseIndent();
		// Parents are visited in HashMap iteration order, so composite order in the XML need not
		// follow record order.
		Iterator<String> parentIte = itemTbl.keySet().iterator();
		while (parentIte.hasNext()) {
			String parent = parentIte.next();
			String boilerProdSite = boilerProdSites.get(parent);
			// A parent without a boilerProdSite record still gets the attribute as an empty
			// string, whereas sub-parent composites omit it by passing null.
			if (boilerProdSite == null) {
				logger.warn("prepareData - boilerProdSite for parent '" + parent
						+ "' is null, outputting empty attribute");
				boilerProdSite = "";
			}

			Tag outercomposite = newComposite(1, parent, "", boilerProdSite);
			roottag.addSubTag(outercomposite);

			// This parent's items are regrouped by subParent, giving one inner composite per
			// sub-parent, again in HashMap order.
			Map<String, List<BomItem>> subItemTbl = sortItemsBySubParent(itemTbl.get(parent));
			Iterator<String> subParentIte = subItemTbl.keySet().iterator();
			while (subParentIte.hasNext()) {
				String subParent = subParentIte.next();

				Tag subcomposite = newComposite(1, subParent, "", null);
				outercomposite.addSubTag(subcomposite);

				List<BomItem> items = subItemTbl.get(subParent);
				Iterator<BomItem> itemIte = items.iterator();
				while (itemIte.hasNext()) {
					BomItem item = itemIte.next();
					// Each BomItem builds its own tag from the current indent and the exporter's
					// nl string.
					Tag itemtag = item.getOutput(indentString, nl);
					subcomposite.addSubTag(itemtag);
				}
				// Balances the increase made by newComposite for the sub-parent composite.
				endComposite();
			}

			endComposite();
		}
		decreaseIndent();

		// Stored only in the field; nothing is written elsewhere here.
		expContents = XML_PREFIX + roottag.toXML();

	}

	// returns the formatted data as a string
	@Override
	public String getDataString() {
		return expContents;
	}

	/**
	 * Groups items by getParent into lists that keep input order within each group; the key order
	 * of the returned map is not defined.
	 */
	private Map<String, List<BomItem>> sortItemsByParent(List<BomItem> bomItems) {
		Iterator<BomItem> bomItemIte = bomItems.iterator();
		HashMap<String, List<BomItem>> tbl = new HashMap<String, List<BomItem>>();

		while (bomItemIte.hasNext()) {
			BomItem item = bomItemIte.next();
			String parent = item.getParent();
			List<BomItem> li;
			// put after add matters only for a new list; for an existing key it stores the same
			// list again.
			if (tbl.containsKey(parent)) {
				li = tbl.get(parent);
			} else {
				li = new ArrayList<BomItem>();
			}

			li.add(item);
			tbl.put(parent, li);
		}

		return tbl;
	}

	/**
	 * Same grouping as sortItemsByParent but keyed by getSubParent, applied to one parent's items.
	 */
	private Map<String, List<BomItem>> sortItemsBySubParent(List<BomItem> bomItems) {
		Iterator<BomItem> bomItemIte = bomItems.iterator();
		Map<String, List<BomItem>> tbl = new HashMap<String, List<BomItem>>();

		while (bomItemIte.hasNext()) {
			BomItem item = bomItemIte.next();

			String subParent = item.getSubParent();
			List<BomItem> li;
			if (tbl.containsKey(subParent)) {
				li = tbl.get(subParent);
			} else {
				li = new ArrayList<BomItem>();
			}

			li.add(item);
			tbl.put(subParent, li);
		}

		return tbl;
	}

	/**
	 * Each call must be matched by decreaseIndent, directly or through endComposite.
	 */
	private void increaseIndent() {
		indentString += "   ";
	}

	private void decreaseIndent() {
		int indentChars = indentString.length();
		// Drops the last three characters, undoing one increaseIndent.
		indentString = indentString.substring(0, indentChars - 3);
	}
	
	/**
	 * Creates a composite with qty, an empty tagNo and itemNo and description children whose text
	 * is XML-escaped first. boilerProdSite is set only when non-null. It also raises the indent,
	 * so each call needs a matching endComposite once its children are added.
	 */
	private Tag newComposite(int qty, String itemNo, String description, String boilerProdSite) {
		Tag tag = Tag.createTag("composite");
		tag.setParameter("qty", qty + "");
		tag.setParameter("tagNo", "");
		if (boilerProdSite != null)
			tag.setParameter("boilerProdSite", boilerProdSite + "");

		increaseIndent();

		Tag itag = Tag.createTag("itemNo");
		itemNo = XMLEscapeConverter.escapeXML(itemNo);
		itag.setContent(itemNo);
		
		Tag dtag = Tag.createTag("description");
		description = XMLEscapeConverter.escapeXML(description);
		dtag.setContent(description);
		
		tag.addSubTag(itag);
		tag.addSubTag(dtag);
		
		return tag;
		
	}

	/**
	 * Closes a composite only as far as indentation goes; the tags are already linked by
	 * addSubTag.
	 */
	private void endComposite() {
		decreaseIndent();
	}

	/**
	 * A missing table or key is logged as an error and leaves itemExporter unchanged, and the
	 * method still returns normally.
	 */
	private void resolveParameters() {
		Map params = getData().getTableAsMap(getID() + "." + TBL_PARAMETERS);

		if (params == null) {
			logger.error("resolveParameters - required table " + TBL_PARAMETERS + " is missing!");
			return;
		}

		if (params.containsKey("itemexporter")) {
			itemExporter = (String) params.get("itemexporter");
		} else {
			logger.error("resolveParameters - required parameter missing: " + "itemexporter");
		}

		logger.debug("resolveParameters - completed reading of parameters");
	}
}
