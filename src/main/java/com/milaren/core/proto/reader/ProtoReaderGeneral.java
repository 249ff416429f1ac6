package com.milaren.core.proto.reader;

import com.milaren.core.proto.GridTable;
import com.milaren.core.proto.ListData;
import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.ProtoId;
import com.milaren.core.proto.Table;
import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the data tags every part of a model file may hold:
 * 
 * <pre>
 * &lt;constant id="c" value="text"/&gt;           (or the value as content; also "data")
 * &lt;list id="l" type="string"&gt;a;b;c&lt;/list&gt;
 * &lt;table id="t" intype="string" outtype="integer"&gt;
 *     &lt;column&gt;&lt;cell&gt;key1&lt;/cell&gt;&lt;cell&gt;key2&lt;/cell&gt;&lt;/column&gt;
 *     &lt;column&gt;&lt;cell&gt;1&lt;/cell&gt;&lt;cell&gt;2&lt;/cell&gt;&lt;/column&gt;
 * &lt;/table&gt;                                     (colheader and rowheader are labels only)
 * &lt;multitable id="m"&gt;
 *     &lt;column id="width" type="integer"&gt;&lt;cell&gt;10&lt;/cell&gt;...&lt;/column&gt;
 * &lt;/multitable&gt;
 * &lt;dataset id="d" template="other"&gt; ...data tags... &lt;/dataset&gt;  (also "extradata"; the
 *                                     template's data are the defaults)
 * </pre>
 * 
 * A subclass reads the tags of its own part in parseTag and hands the rest to this class.
 */
public class ProtoReaderGeneral {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.core.proto.reader.ProtoReaderGeneral");

	/**
	 * Reads one data tag.
	 * 
	 * @return the proto, or null for a tag this reader does not know
	 */
	public Proto parseTag(Tag t) {
		if (t.nameIs("constant") || t.nameIs("data")) {
			return parseConstant(t);
		}
		if (t.nameIs("list")) {
			return parseList(t);
		}
		if (t.nameIs("table")) {
			return parseTable(t);
		}
		if (t.nameIs("multitable")) {
			return parseGridTable(t);
		}
		if (t.nameIs("dataset") || t.nameIs("extradata")) {
			return parseExtraData(t);
		}
		logger.error("Tag not recognized: <{}> {}", t.getName(), t.getParameters());
		return null;
	}

	/**
	 * Gives the proto the id, name and description of the tag; the id is the "id" parameter,
	 * else the "name" parameter, else the tag's name.
	 */
	public static void parseProto(Proto data, Tag tag) {
		parseProto(data, tag, tag.getName());
	}

	/**
	 * Gives the proto the id, name and description of the tag; the id is the "id" parameter,
	 * else the "name" parameter, else the default id.
	 */
	public static void parseProto(Proto data, Tag tag, String defaultId) {
		String id = tag.getParameter("id", tag.getParameter("name", defaultId));
		String name = tag.getParameter("name", id);
		data.setProtoId(new ProtoId(id, name, tag.getParameter("description")));
	}

	/**
	 * Reads every subtag of the tag into the dataset, each by the reader of the dataset, and then
	 * lets the dataset sort them (init).
	 */
	public static ProtoDataset parseDataset(ProtoDataset data, Tag tag) {
		ProtoReaderGeneral reader = data.getReader();
		for (Tag sub : tag) {
			data.addProto(reader.parseTag(sub));
		}
		data.init();
		return data;
	}

	/**
	 * Reads the tag as a general dataset whose subtags the given reader reads.
	 */
	public static ProtoDataset parseDataset(ProtoReader reader, Tag tag) {
		ProtoDataset data = new ProtoDataset(reader, ProtoDataset.DataSetType.GENERAL);
		parseProto(data, tag);
		return parseDataset(data, tag);
	}

	/**
	 * Reads a tag that only wraps a part's protos (e.g. "exporters"): the model takes the protos
	 * of a wrapper as its own.
	 */
	public static ProtoDataset parseWrapper(ProtoReader reader, Tag tag) {
		ProtoDataset data = new ProtoDataset(reader, ProtoDataset.DataSetType.WRAPPER);
		parseProto(data, tag);
		return parseDataset(data, tag);
	}

	/**
	 * Reads a dataset of data tags.
	 */
	public static ProtoDataset parseExtraData(Tag tag) {
		ProtoDataset data = new ProtoDataset(new ProtoReader(), ProtoDataset.DataSetType.EXTRADATA);
		parseProto(data, tag, "extradata");
		data.setTemplateid(tag.getParameter("template"));
		return parseDataset(data, tag);
	}

	/**
	 * Reads a constant; its value is the "value" parameter, else the content of the tag.
	 */
	public static Proto parseConstant(Tag tag) {
		Proto p = new Proto(Proto.TYPE_CONSTANT);
		parseProto(p, tag);
		String value = tag.getParameter("value");
		p.setDataValue(value != null ? value : tag.getContent() != null ? tag.getContent() : "");
		return p;
	}

	/**
	 * Reads a list: the content, split at semicolons.
	 */
	public static ListData parseList(Tag tag) {
		List<String> values = new ArrayList<String>();
		String content = tag.getContent();
		if (content != null) {
			for (String v : content.split(";")) {
				if (v.trim().length() > 0) {
					values.add(v.trim());
				}
			}
		}
		ListData list = new ListData(new ProtoId(tag.getName()), values);
		parseProto(list, tag);
		return list;
	}

	/**
	 * Reads a table: the cells of the first column are the keys, those of the second the values.
	 */
	public static Table parseTable(Tag tag) {
		Table table = new Table(new ProtoId(tag.getName()), Table.ContentType.parse(tag.getParameter("intype")),
				Table.ContentType.parse(tag.getParameter("outtype")));
		parseProto(table, tag);
		List<List<String>> columns = new ArrayList<List<String>>();
		for (Tag sub : tag) {
			if (sub.nameIs("column")) {
				columns.add(cells(sub));
			}
		}
		if (columns.size() < 2) {
			if (!columns.isEmpty()) {
				logger.error("table '{}' needs a key column and a value column", table.getID());
			}
			return table;
		}
		List<String> keys = columns.get(0);
		List<String> values = columns.get(1);
		if (keys.size() != values.size()) {
			logger.error("table '{}': {} keys but {} values", table.getID(), keys.size(), values.size());
		}
		for (int i = 0; i < Math.min(keys.size(), values.size()); i++) {
			table.put(keys.get(i), values.get(i));
		}
		return table;
	}

	/**
	 * Reads a multitable: each column has an id, a content type and its cells.
	 */
	public static GridTable parseGridTable(Tag tag) {
		GridTable grid = new GridTable(new ProtoId(tag.getName()));
		parseProto(grid, tag);
		for (Tag sub : tag) {
			if (sub.nameIs("column")) {
				String id = sub.getParameter("id", true);
				if (id != null) {
					grid.addColumn(id, Table.ContentType.parse(sub.getParameter("type")), cells(sub));
				}
			}
		}
		return grid;
	}

	private static List<String> cells(Tag column) {
		List<String> cells = new ArrayList<String>();
		for (Tag cell : column) {
			if (cell.nameIs("cell")) {
				cells.add(cell.getContent() == null ? "" : cell.getContent());
			}
		}
		return cells;
	}
}
