package com.milaren.core.datasource;

import com.milaren.core.Manager;
import com.milaren.core.proto.GridTable;
import com.milaren.core.proto.Proto;
import com.milaren.core.system.io.CSVDatabase;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the data sources of the model by id: a grid table of the model, or a CSV file (an id
 * ending in ".csv", found from the model's folder). The parameters select the rows whose column of
 * the parameter's name holds the parameter's value. Data sources are read once and kept until
 * they are refreshed; values the user changes are kept as shadow columns until a reset.
 */
public class DataSourceManager {

	private static final Logger logger = LoggerFactory.getLogger(DataSourceManager.class.getName());

	private final Manager manager;
	private final Map<DataSourceKey, Table> sources = new LinkedHashMap<>();
	private final Map<DataSourceKey, List<ShadowColumn>> shadows = new LinkedHashMap<>();

	public DataSourceManager(Manager manager) {
		this.manager = manager;
	}

	/**
	 * @return the data source, or DataSource.NULL if there is none of that id
	 */
	public synchronized DataSource getDataSource(String id, Map<?, ?> parameters) {
		DataSourceKey key = new DataSourceKey(id, parameters);
		Table table = sources.get(key);
		if (table == null) {
			table = read(key);
			if (table == null)
				return DataSource.NULL;
			sources.put(key, table);
		}
		return table;
	}

	/**
	 * Reads all data sources again on next use.
	 */
	public synchronized void refresh() {
		sources.clear();
	}

	public synchronized void refresh(String id) {
		sources.keySet().removeIf(k -> k.getID().equals(id));
	}

	/**
	 * Drops all changed values.
	 */
	public synchronized void reset() {
		shadows.clear();
		sources.clear();
	}

	public synchronized void reset(String id) {
		shadows.keySet().removeIf(k -> k.getID().equals(id));
		refresh(id);
	}

	/**
	 * @return the changed values by data source
	 */
	public synchronized Map<DataSourceKey, List<ShadowColumn>> getShadowData() {
		return new LinkedHashMap<>(shadows);
	}

	private Table read(DataSourceKey key) {
		List<String> columns = new ArrayList<>();
		List<List<String>> rows = new ArrayList<>();
		Proto p = manager.getDatamgr() == null ? null : manager.getDatamgr().getProto(key.getID());
		if (p instanceof GridTable) {
			GridTable grid = (GridTable) p;
			for (Iterator<String> it = grid.getColumnNames(); it.hasNext();)
				columns.add(it.next());
			for (int r = 0; r < grid.getRowCount(); r++) {
				List<String> row = new ArrayList<>();
				for (String c : columns)
					row.add(grid.lookup(c, r));
				rows.add(row);
			}
		} else if (key.getID().toLowerCase().endsWith(".csv")) {
			URL url = manager.getSystem().getURL(manager.getRelativePath(key.getID()));
			CSVDatabase csv = new CSVDatabase(key.getID(), url, ",", "UTF-8");
			columns.addAll(csv.getColumnNames());
			for (int r = 0; r < csv.getRowCount(); r++) {
				List<String> row = new ArrayList<>();
				for (String c : columns)
					row.add(csv.getValue(c, r));
				rows.add(row);
			}
		} else {
			logger.error("no data source '{}'", key.getID());
			return null;
		}
		List<List<String>> selected = new ArrayList<>();
		for (List<String> row : rows) {
			boolean match = true;
			for (Map.Entry<String, String> param : key.getParameters().entrySet()) {
				int index = columns.indexOf(param.getKey());
				if (index >= 0 && !param.getValue().equals(row.get(index)))
					match = false;
			}
			if (match)
				selected.add(row);
		}
		return new Table(key, columns, selected);
	}

	private synchronized ShadowColumn shadow(DataSourceKey key, String column) {
		List<ShadowColumn> list = shadows.computeIfAbsent(key, k -> new ArrayList<>());
		for (ShadowColumn each : list) {
			if (each.getColumn().equals(column))
				return each;
		}
		ShadowColumn s = new ShadowColumn(column);
		list.add(s);
		return s;
	}

	private synchronized ShadowColumn findShadow(DataSourceKey key, String column) {
		List<ShadowColumn> list = shadows.get(key);
		if (list == null)
			return null;
		for (ShadowColumn each : list) {
			if (each.getColumn().equals(column))
				return each;
		}
		return null;
	}

	private final class Table implements DataSource {
		private final DataSourceKey key;
		private final List<String> columns;
		private final List<List<String>> rows;

		Table(DataSourceKey key, List<String> columns, List<List<String>> rows) {
			this.key = key;
			this.columns = columns;
			this.rows = rows;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnIndex(String column) {
			return columns.indexOf(column);
		}

		@Override
		public String getValueAt(int row, int column) {
			if (row < 0 || row >= rows.size() || column < 0 || column >= columns.size())
				return null;
			ShadowColumn s = findShadow(key, columns.get(column));
			String changed = s == null ? null : s.get(row);
			return changed != null ? changed : rows.get(row).get(column);
		}

		@Override
		public void setValueAt(String value, int row, int column) {
			if (row < 0 || row >= rows.size() || column < 0 || column >= columns.size()) {
				logger.error("no cell {},{} in data source {}", row, column, key);
				return;
			}
			shadow(key, columns.get(column)).set(row, value);
		}
	}
}
