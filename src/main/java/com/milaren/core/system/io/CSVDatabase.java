package com.milaren.core.system.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A CSV file read into rows of values, addressed by column name and row number.
 */
public class CSVDatabase {

	private static final Logger logger = LoggerFactory.getLogger(CSVDatabase.class.getName());

	private final String name;
	private List<String> columnNames;
	private final List<String[]> rows = new ArrayList<>();

	/**
	 * Reads a file whose first line holds the column names.
	 */
	public CSVDatabase(String name, URL url, String delimiter, String encoding) {
		this(name, url, null, delimiter, encoding);
	}

	/**
	 * Reads a file with the given column names (the first line is data).
	 */
	public CSVDatabase(String name, URL url, List<String> columnNames, String delimiter, String encoding) {
		this.name = name;
		this.columnNames = columnNames;
		read(url, delimiter, encoding);
	}

	private void read(URL url, String delimiter, String encoding) {
		if (url == null) {
			logger.error("no file found for {}", name);
			if (columnNames == null)
				columnNames = new ArrayList<>();
			return;
		}
		Charset charset = encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
		String regex = java.util.regex.Pattern.quote(delimiter == null ? "," : delimiter);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), charset))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty())
					continue;
				String[] values = line.split(regex, -1);
				for (int i = 0; i < values.length; i++)
					values[i] = values[i].trim();
				if (columnNames == null)
					columnNames = new ArrayList<>(Arrays.asList(values));
				else
					rows.add(values);
			}
		} catch (IOException e) {
			logger.error("could not read {} from {}", name, url, e);
		}
		if (columnNames == null)
			columnNames = new ArrayList<>();
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * @return the value, or null if the column does not exist or the row is too short
	 */
	public String getValue(String column, int row) {
		int index = columnNames.indexOf(column);
		if (index < 0 || row < 0 || row >= rows.size())
			return null;
		String[] values = rows.get(row);
		return index < values.length ? values[index] : null;
	}
}
