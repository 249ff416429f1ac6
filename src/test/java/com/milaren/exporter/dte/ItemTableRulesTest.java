package com.milaren.exporter.dte;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.milaren.core.Manager;
import com.milaren.exporter.SampleExport;
import com.milaren.exporter.dte.ItemTable.ColumnValueType;
import com.milaren.exporter.dte.table.ItemTableRowSorter;
import com.milaren.reader.DFParser;

import java.io.StringReader;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules the item tables rest on: bag operations on item sets (with and without an amount
 * property), column accumulation and the numeric order of number entries.
 */
class ItemTableRulesTest {

	private static ItemSet bag(String amountproperty, Object... itemsAndAmounts) {
		ItemSet set = new ItemSet("bag");
		for (int i = 0; i < itemsAndAmounts.length; i += 2) {
			ItemRecord record = new ItemRecord(null, (String) itemsAndAmounts[i]);
			if (amountproperty != null) {
				record.addProperty(amountproperty, String.valueOf(itemsAndAmounts[i + 1]));
				set.addRecord(record);
			} else {
				for (int n = 0; n < (Integer) itemsAndAmounts[i + 1]; n++) {
					set.addRecord(new ItemRecord(null, (String) itemsAndAmounts[i]));
				}
			}
		}
		return set;
	}

	private static List<String> amounts(ItemSet set, String amountproperty) {
		List<String> result = new ArrayList<>();
		for (ItemRecord record : set.getRecords()) {
			result.add(record.getItemNumber() + (amountproperty == null ? "" : "=" + record.getPropertyValue(amountproperty)));
		}
		return result;
	}

	@Test
	void bagOperationsCombineAmountsPerItem() {
		ItemSet a = bag("qty", "X", 3, "Y", 1);
		ItemSet b = bag("qty", "X", 1, "Z", 2);

		assertEquals(Arrays.asList("X=3", "Y=1", "Z=2"), amounts(a.calculateOperation(ItemSet.BAGOPERATION.UNION, b, "qty"), "qty"));
		assertEquals(Arrays.asList("X=4", "Y=1", "Z=2"), amounts(a.calculateOperation(ItemSet.BAGOPERATION.SUM, b, "qty"), "qty"));
		assertEquals(Arrays.asList("X=2", "Y=1"), amounts(a.calculateOperation(ItemSet.BAGOPERATION.DIFFERENCE, b, "qty"), "qty"));
		assertEquals(Arrays.asList("X=1"), amounts(a.calculateOperation(ItemSet.BAGOPERATION.INTERSECTION, b, "qty"), "qty"));
		// the operands are left as they were
		assertEquals(Arrays.asList("X=3", "Y=1"), amounts(a, "qty"));
	}

	@Test
	void bagOperationsWithoutAmountCountRecords() {
		ItemSet a = bag(null, "X", 3, "Y", 1);
		ItemSet b = bag(null, "X", 1, "Y", 2);

		assertEquals(Arrays.asList("X", "X"), amounts(a.calculateOperation(ItemSet.BAGOPERATION.DIFFERENCE, b, null), null));
		assertEquals(Arrays.asList("X", "X", "X", "Y", "Y"), amounts(a.calculateOperation(ItemSet.BAGOPERATION.UNION, b, null), null));
	}

	private static ItemTable numberTable(String... values) {
		ItemTableColumn column = new ItemTableColumn("n", "n", ColumnValueType.NUMBER);
		List<ItemTableRow> rows = new ArrayList<>();
		for (String value : values) {
			ItemTableRow row = new ItemTableRow(1);
			row.setValue("n", value.equals("x") ? new ItemTableEntry(value) : new ItemTableEntry(new BigDecimal(value)));
			rows.add(row);
		}
		return new ItemTable(Collections.singletonList("n"), rows, Collections.singletonList(column));
	}

	@Test
	void accumulatorsReduceTheNumbersOfAColumn() {
		ColumnAccumulator ca = new ColumnAccumulator(numberTable("2", "5", "x", "3.5"), "n");

		assertEquals("10.5", ca.getSum());
		assertEquals("2", ca.accumulate("MIN"));
		assertEquals("5", ca.accumulate("max"));
		assertEquals("3.5", ca.accumulate("avg"));
		assertEquals(4, ca.accumulateInt("count"));
		assertNull(ca.accumulate("median"));
		assertNull(new ColumnAccumulator(numberTable("x"), "n").accumulate("max"));
	}

	@Test
	void numberEntriesSortByValue() {
		ItemTable table = numberTable("10", "9", "10.5");
		List<ItemTableRow> sorted = new ItemTableRowSorter(Collections.singletonList("n")).sort(table.getRows());

		List<String> order = new ArrayList<>();
		for (ItemTableRow row : sorted) {
			order.add(row.getValue("n").getValueAsString());
		}
		assertEquals(Arrays.asList("9", "10", "10.5"), order);
	}

	@Test
	void organizerKeepsGroupsApartWhoseValuesRunTogether() throws Exception {
		OrganizerData data = new OrganizerData.Builder(new DFParser(new StringReader(
				"<organizer id=\"o\"><organizeproperty id=\"a\"/><organizeproperty id=\"b\"/></organizer>")).parse()
				.getSubtag("organizer")).build();
		ItemSet bag = new ItemSet("bag");
		ItemRecord first = new ItemRecord(null, "X");
		first.addProperty("a", "x");
		first.addProperty("b", "yz");
		bag.addRecord(first);
		ItemRecord second = new ItemRecord(null, "X");
		second.addProperty("a", "xy");
		second.addProperty("b", "z");
		bag.addRecord(second);

		// "x"+"yz" and "xy"+"z" read the same when run together, but are two groups
		List<ItemSet> sets = new Organizer(data).organize(Collections.singletonList(bag));
		assertEquals(2, sets.size());
		assertEquals(1, sets.get(0).getRecords().size());
		assertEquals(1, sets.get(1).getRecords().size());
	}

	@Test
	void unclosedNestedMappingEndsResolution() {
		Manager manager = SampleExport.emptyModel();
		DataTransformerData dts = (DataTransformerData) manager.getDatamgr().getDataset("itemexporter");
		PatternHandler handler = new PatternHandler(manager.getConfigAPI(),
				new DataTransformer(manager, manager.getConfigAPI(), dts));
		DataTransformerData.PatternData pattern = DataTransformerData.createPatternData("p");
		// the nested mapping start "[?B" lacks its "]": the pattern is left as it is
		pattern.setPattern("[?A]x[?B y[?]");

		String result = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> handler.parsePattern(manager.getConfiguration().getWorldComponent(), pattern));
		assertEquals("[?A]x[?B y[?]", result);
	}
}
