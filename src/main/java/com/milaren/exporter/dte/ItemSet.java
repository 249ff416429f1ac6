package com.milaren.exporter.dte;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A bag of item records with properties of its own (the bag properties), as made by organizers
 * and groupers.
 */
public class ItemSet {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.ItemSet");

	/**
	 * Operations on two bags. Records are equal by {@link ItemRecord#equals(ItemRecord)}; their
	 * amount is the amount property, or one per record when there is none.
	 */
	public enum BAGOPERATION {
		/** the larger amount of each record */
		UNION(true, true),
		/** the amounts added */
		SUM(true, true),
		/** the smaller amount of the records in both bags */
		INTERSECTION(false, false),
		/** the amount of the first bag less that of the second */
		DIFFERENCE(true, false);

		private final boolean firstSolo;
		private final boolean lastSolo;

		BAGOPERATION(boolean firstSolo, boolean lastSolo) {
			this.firstSolo = firstSolo;
			this.lastSolo = lastSolo;
		}

		/** Whether a bag of the first operand without a partner goes into the result. */
		public boolean includeFirstSolo() {
			return firstSolo;
		}

		/** Whether a bag of the second operand without a partner goes into the result. */
		public boolean includeLastSolo() {
			return lastSolo;
		}

		double combine(double first, double second) {
			switch (this) {
			case UNION:
				return Math.max(first, second);
			case SUM:
				return first + second;
			case INTERSECTION:
				return Math.min(first, second);
			default:
				return Math.max(0, first - second);
			}
		}
	}

	private final String id;
	private final String parentId;
	private final List<ItemRecord> records = new ArrayList<ItemRecord>();
	private final Map<String, String> bagProperties = new LinkedHashMap<String, String>();

	public ItemSet(String id) {
		this(id, null);
	}

	public ItemSet(String id, String parentId) {
		this.id = id;
		this.parentId = parentId;
	}

	public String getID() {
		return id;
	}

	public void addRecord(ItemRecord record) {
		records.add(record);
	}

	public void addRecords(Collection<ItemRecord> newRecords) {
		records.addAll(newRecords);
	}

	/** The records, live, in the order they were added or sorted. */
	public List<ItemRecord> getRecords() {
		return records;
	}

	public ItemRecord firstRecord() {
		return records.isEmpty() ? null : records.get(0);
	}

	public void addBagProperty(String key, String value) {
		bagProperties.put(key, value);
	}

	public String getBagProperty(String key) {
		return bagProperties.get(key);
	}

	public Map<String, String> getBagProperties() {
		return bagProperties;
	}

	/**
	 * True if no given parameter names a bag property with another value.
	 */
	public boolean matchBag(Map<String, String> parameters) {
		for (Map.Entry<String, String> each : parameters.entrySet()) {
			String value = bagProperties.get(each.getKey());
			if (value != null && !value.equals(each.getValue())) {
				return false;
			}
		}
		return true;
	}

	/** Sorts the records by the properties, the first the most significant. */
	public void sortRecords(List<String> properties) {
		Comparator<ItemRecord> comparator = null;
		for (String property : properties) {
			Comparator<ItemRecord> c = byProperty(property);
			comparator = comparator == null ? c : comparator.thenComparing(c);
		}
		if (comparator != null) {
			Collections.sort(records, comparator);
		}
	}

	/** A sorted copy of the records; the set keeps its order. */
	public List<ItemRecord> getSortedRecords(String property) {
		List<ItemRecord> sorted = new ArrayList<ItemRecord>(records);
		Collections.sort(sorted, byProperty(property));
		return sorted;
	}

	/**
	 * Numbers compare by value and go before text; a missing property goes last.
	 */
	private static Comparator<ItemRecord> byProperty(final String property) {
		return new Comparator<ItemRecord>() {
			@Override
			public int compare(ItemRecord o1, ItemRecord o2) {
				String v1 = o1.getPropertyValue(property);
				String v2 = o2.getPropertyValue(property);
				if (v1 == null || v2 == null) {
					return v1 == null ? (v2 == null ? 0 : 1) : -1;
				}
				BigDecimal n1 = toNumber(v1);
				BigDecimal n2 = toNumber(v2);
				if (n1 != null && n2 != null) {
					return n1.compareTo(n2);
				}
				if (n1 != null || n2 != null) {
					return n1 != null ? -1 : 1;
				}
				return v1.compareTo(v2);
			}
		};
	}

	private static BigDecimal toNumber(String value) {
		try {
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * This bag combined with the other by the operation. Without an amount property every record
	 * counts one and the result holds that many records; with one, the result holds one record
	 * per item whose amount property is the combined amount. Records with no amount left are
	 * dropped. The result keeps this bag's id and properties.
	 */
	public ItemSet calculateOperation(BAGOPERATION operation, ItemSet other, String amountproperty) {
		ItemSet result = new ItemSet(id, parentId);
		result.bagProperties.putAll(bagProperties);
		if (other == null) {
			logger.error("calculateOperation {} on bag {} without a second bag", operation, id);
			return result;
		}
		List<List<ItemRecord>> firstKinds = kinds(records, amountproperty);
		List<List<ItemRecord>> secondKinds = kinds(other.records, amountproperty);
		for (List<ItemRecord> kind : firstKinds) {
			List<ItemRecord> match = find(secondKinds, kind.get(0), amountproperty);
			addKind(result, kind, amount(kind, amountproperty), operation.combine(amount(kind, amountproperty),
					amount(match, amountproperty)), amountproperty);
		}
		for (List<ItemRecord> kind : secondKinds) {
			if (find(firstKinds, kind.get(0), amountproperty).isEmpty()) {
				addKind(result, kind, amount(kind, amountproperty), operation.combine(0, amount(kind, amountproperty)),
						amountproperty);
			}
		}
		return result;
	}

	private static void addKind(ItemSet result, List<ItemRecord> kind, double had, double amount, String amountproperty) {
		if (amount <= 0) {
			return;
		}
		if (amountproperty == null) {
			// one record per count; records beyond those of the kind repeat its first
			for (int i = 0; i < (int) Math.round(amount); i++) {
				result.records.add(kind.get(Math.min(i, kind.size() - 1)));
			}
			return;
		}
		ItemRecord first = kind.get(0);
		if (kind.size() == 1 && had == amount) {
			result.records.add(first);
			return;
		}
		ItemRecord copy = new ItemRecord(first.getSource(), first.getItemNumber());
		for (Iterator<String> keys = first.getPropertyKeys(); keys.hasNext();) {
			String key = keys.next();
			copy.addProperty(key, first.getPropertyValue(key));
		}
		for (Map.Entry<String, List<Map<String, String>>> group : first.getGroups().entrySet()) {
			copy.addPropertyGroup(group.getKey(), group.getValue().get(0));
		}
		copy.overwriteProperty(amountproperty, BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString());
		result.records.add(copy);
	}

	private static double amount(List<ItemRecord> kind, String amountproperty) {
		if (amountproperty == null) {
			return kind.size();
		}
		double sum = 0;
		for (ItemRecord record : kind) {
			sum += ItemRecordCounter.findItemCountDouble(record, amountproperty);
		}
		return sum;
	}

	/** The records split into lists of equal records, in first-seen order. */
	private static List<List<ItemRecord>> kinds(List<ItemRecord> records, String amountproperty) {
		List<List<ItemRecord>> kinds = new ArrayList<List<ItemRecord>>();
		for (ItemRecord record : records) {
			List<ItemRecord> kind = find(kinds, record, amountproperty);
			if (kind.isEmpty()) {
				kind = new ArrayList<ItemRecord>();
				kinds.add(kind);
			}
			kind.add(record);
		}
		return kinds;
	}

	private static List<ItemRecord> find(List<List<ItemRecord>> kinds, ItemRecord record, String amountproperty) {
		for (List<ItemRecord> kind : kinds) {
			if (same(kind.get(0), record, amountproperty)) {
				return kind;
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Equal item numbers (ignoring case) and equal properties, apart from the amount property.
	 */
	private static boolean same(ItemRecord a, ItemRecord b, String amountproperty) {
		if (!String.valueOf(a.getItemNumber()).equalsIgnoreCase(String.valueOf(b.getItemNumber()))) {
			return false;
		}
		return properties(a, amountproperty).equals(properties(b, amountproperty));
	}

	private static Map<String, String> properties(ItemRecord record, String amountproperty) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (Iterator<String> keys = record.getPropertyKeys(); keys.hasNext();) {
			String key = keys.next();
			if (!key.equals(amountproperty)) {
				result.put(key, record.getPropertyValue(key));
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "ItemSet " + id + (parentId == null ? "" : " (from " + parentId + ")") + " " + bagProperties + ", "
				+ records.size() + " records";
	}
}
