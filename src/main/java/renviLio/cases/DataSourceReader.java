package renviLio.cases;

import com.milaren.core.datasource.DataSource;
import com.milaren.core.frame.rack.Position;
import com.milaren.core.frame.rack.Rectangle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the rack completer's data sources.
 * <p>
 * The vars-to-case source has one row per case and var, columns "case", "var" and "value"; a
 * value of "?" matches any value of the var. The mandatories source has one row per mandatory
 * element, columns "case", "component", the initial "posx", "posy", "width", "height", the
 * ranges "xrange", "yrange", "widthrange", "heightrange" ("min-max", a single number, or empty
 * for any), "combinations" ("x,y,w,h;x,y,w,h...", tried in that order) and "vars"
 * ("var=value;var=value...").
 */
class DataSourceReader {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.rackcompleter." + DataSourceReader.class.getSimpleName());

	private static final String COL_CASE = "case";
	private static final String COL_VAR = "var";
	private static final String COL_VALUE = "value";

	private DataSourceReader() {
	}

	/**
	 * @return the vars that choose the case, in the order they first appear
	 */
	static List<String> readCaseVars(DataSource ds) {
		List<String> vars = new ArrayList<>();
		int varCol = ds.getColumnIndex(COL_VAR);
		for (int r = 0; r < ds.getRowCount(); r++) {
			String var = ds.getValueAt(r, varCol);
			if (var != null && !var.isEmpty() && !vars.contains(var)) {
				vars.add(var);
			}
		}
		return vars;
	}

	static Collection<CaseDesc> readCases(DataSource ds) {
		Map<String, CaseDesc> cases = new LinkedHashMap<>();
		int caseCol = ds.getColumnIndex(COL_CASE);
		int varCol = ds.getColumnIndex(COL_VAR);
		int valueCol = ds.getColumnIndex(COL_VALUE);
		for (int r = 0; r < ds.getRowCount(); r++) {
			String name = ds.getValueAt(r, caseCol);
			if (name == null || name.isEmpty()) {
				continue;
			}
			CaseDesc c = cases.computeIfAbsent(name, CaseDesc::new);
			String var = ds.getValueAt(r, varCol);
			if (var != null && !var.isEmpty()) {
				String value = ds.getValueAt(r, valueCol);
				c.varValues.put(var, value == null ? "" : value);
			}
		}
		return cases.values();
	}

	static Map<String, List<ElementDesc>> readMandatories(DataSource ds) {
		Map<String, List<ElementDesc>> mandatories = new LinkedHashMap<>();
		for (int r = 0; r < ds.getRowCount(); r++) {
			String name = get(ds, r, COL_CASE);
			String component = get(ds, r, "component");
			if (name.isEmpty() || component.isEmpty()) {
				logger.warn("Skipping mandatory row {} without case or component", r);
				continue;
			}
			Position pos = new Position(getInt(ds, r, "posx"), getInt(ds, r, "posy"));
			Rectangle size = new Rectangle(getInt(ds, r, "width"), getInt(ds, r, "height"));
			ElementDesc elm = new ElementDesc(component, pos, size,
							readRange(get(ds, r, "xrange")), readRange(get(ds, r, "yrange")),
							readRange(get(ds, r, "widthrange")), readRange(get(ds, r, "heightrange")),
							readCombinations(get(ds, r, "combinations")), readVars(get(ds, r, "vars")));
			mandatories.computeIfAbsent(name, k -> new ArrayList<>()).add(elm);
		}
		return mandatories;
	}

	private static String get(DataSource ds, int row, String column) {
		String value = ds.getValueAt(row, ds.getColumnIndex(column));
		return value == null ? "" : value.trim();
	}

	private static int getInt(DataSource ds, int row, String column) {
		return Integer.parseInt(get(ds, row, column));
	}

	private static ElementDesc.Range readRange(String s) {
		if (s.isEmpty()) {
			return new ElementDesc.Range(null, null);
		}
		int dash = s.indexOf('-', 1);
		if (dash < 0) {
			int v = Integer.parseInt(s);
			return new ElementDesc.Range(v, v);
		}
		String min = s.substring(0, dash).trim();
		String max = s.substring(dash + 1).trim();
		return new ElementDesc.Range(min.isEmpty() ? null : Integer.valueOf(min),
						max.isEmpty() ? null : Integer.valueOf(max));
	}

	private static List<ElementDesc.Combination> readCombinations(String s) {
		List<ElementDesc.Combination> combinations = new ArrayList<>();
		for (String part : s.split(";")) {
			if (part.trim().isEmpty()) {
				continue;
			}
			String[] v = part.split(",");
			combinations.add(new ElementDesc.Combination(
							new Position(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim())),
							new Rectangle(Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim()))));
		}
		return combinations;
	}

	private static List<String[]> readVars(String s) {
		List<String[]> vars = new ArrayList<>();
		for (String part : s.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				vars.add(new String[] { part.substring(0, eq).trim(), part.substring(eq + 1).trim() });
			}
		}
		return vars;
	}

	/**
	 * A case and the values of the case vars it stands for.
	 */
	static class CaseDesc {

		private final String name;
		private final Map<String, String> varValues = new LinkedHashMap<>();

		CaseDesc(String name) {
			this.name = name;
		}

		String getName() {
			return name;
		}

		/**
		 * @return the case's value of the var; "?" (any) when the case names no value for it
		 */
		String getVarValue(String varId) {
			String value = varValues.get(varId);
			return value == null ? "?" : value;
		}
	}
}
