package com.milaren.core.proto;

import com.milaren.core.api.Dataset;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.core.proto.reader.ProtoReaderGeneral;
import com.milaren.core.system.io.ResourceLocator;
import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A named group of protos (constants, lists, tables, multitables and nested protos), read by the
 * reader that it was made with.
 */
public class ProtoDataset extends Proto implements Dataset {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.core.proto.ProtoDataset");

	/**
	 * What a dataset holds; each part of the program looks for its own kind.
	 */
	public enum DataSetType {
		GENERAL, MODEL, WRAPPER, GUI, EXPORT, ITEMEXPORTER, DTEDATA, GROUPER, EXTRADATA, FUNCTIONALHANDLER
	}

	private final Map<String, Proto> protos = new LinkedHashMap<String, Proto>();
	private final ProtoReader parser;
	private final DataSetType datasetType;
	private String templateid;

	/**
	 * An empty general dataset.
	 */
	public ProtoDataset() {
		this(new ProtoReader(), DataSetType.GENERAL);
	}

	public ProtoDataset(ProtoReader parser, DataSetType datasetType) {
		super(TYPE_DATASET);
		this.parser = parser;
		this.datasetType = datasetType;
	}

	/**
	 * @return the reader that parses the subtags of this dataset
	 */
	public ProtoReader getReader() {
		return parser;
	}

	/**
	 * @return the dataset's id and the ids of the protos it holds, for log messages
	 */
	public String printOverview() {
		return "dataset '" + getID() + "': " + protos.keySet();
	}

	public DataSetType getDatasetType() {
		return datasetType;
	}

	/**
	 * Reads the subtags of the tag into this dataset, each by the reader of the dataset.
	 */
	public void parseTags(Tag tag) {
		ProtoReaderGeneral.parseDataset(this, tag);
	}

	/**
	 * Called when all protos have been read; a subclass sorts them into its own fields here.
	 */
	public void init() {
	}

	/**
	 * @param templateid
	 *            the id of the dataset whose protos this one takes as defaults, or null
	 */
	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}

	public String getTemplateid() {
		return templateid;
	}

	/**
	 * Takes the protos of the template that this dataset does not define itself.
	 */
	public void addTemplate(ProtoDataset template) {
		for (Proto p : template.getProtos()) {
			if (!protos.containsKey(p.getID())) {
				protos.put(p.getID(), p);
			}
		}
	}

	/**
	 * Adds a proto; a proto with the same id replaces the earlier one. A null proto (a tag its
	 * reader could not read) is not added.
	 */
	public void addProto(Proto proto) {
		if (proto == null) {
			logger.debug("null proto not added to dataset {}", getID());
			return;
		}
		Proto old = protos.put(proto.getID(), proto);
		if (old != null) {
			logger.warn("proto '{}' given twice in dataset {}; the last one is used", proto.getID(), getID());
		}
	}

	public Proto getProto(String name) {
		return protos.get(name);
	}

	public Collection<Proto> getProtos() {
		return Collections.unmodifiableCollection(protos.values());
	}

	/**
	 * @return the type of the named proto, or -1 when it does not exist
	 */
	public int getProtoType(String name) {
		Proto p = protos.get(name);
		return p == null ? -1 : p.getType();
	}

	@Override
	public boolean existProto(String name) {
		return protos.containsKey(name);
	}

	@Override
	public boolean existTable(String name) {
		return protos.get(name) instanceof Table;
	}

	@Override
	public boolean existList(String name) {
		return protos.get(name) instanceof ListData;
	}

	@Override
	public List<String> getListAsStrings(String name) {
		Proto p = protos.get(name);
		if (p instanceof ListData) {
			return ((ListData) p).getValues();
		}
		logger.error("list '{}' not found in dataset {}", name, getID());
		return new ArrayList<String>();
	}

	@Override
	public boolean existConstant(String name) {
		Proto p = protos.get(name);
		return p != null && p.getType() == TYPE_CONSTANT;
	}

	/**
	 * @return the value of the constant, or null when it does not exist
	 */
	@Override
	public String getConstantValue(String name) {
		Proto p = protos.get(name);
		if (p == null || p.getType() != TYPE_CONSTANT) {
			return null;
		}
		return p.getConstantValue();
	}

	/**
	 * @return the value for the key in the table, or null when the table or the key does not
	 *         exist
	 */
	@Override
	public String lookupInTable(String tablename, String key) {
		Proto p = protos.get(tablename);
		if (!(p instanceof Table)) {
			logger.error("table '{}' not found in dataset {}", tablename, getID());
			return null;
		}
		return ((Table) p).lookup(key);
	}

	@Override
	public Map<String, String> getTableAsMap(String name) {
		Proto p = protos.get(name);
		if (!(p instanceof Table)) {
			return Collections.emptyMap();
		}
		return ((Table) p).getTable();
	}

	@Override
	public boolean existGridTable(String name) {
		return protos.get(name) instanceof GridTable;
	}

	/**
	 * The multitables are read with the model, so the locator is not needed to find them.
	 */
	@Override
	public GridTable getGridTable(ResourceLocator locator, String name) {
		Proto p = protos.get(name);
		return p instanceof GridTable ? (GridTable) p : null;
	}
}
