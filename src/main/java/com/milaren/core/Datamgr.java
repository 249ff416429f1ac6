package com.milaren.core;

import com.milaren.core.proto.ModelData;
import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.SystemData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to the data model read from the model file: its protos and datasets by id and kind.
 */
public class Datamgr {

	private static final Logger logger = LoggerFactory.getLogger(Datamgr.class.getName());

	private static final String PROTO_SYSTEM = "system";

	private final ModelData model;

	public Datamgr(ModelData model) {
		this.model = model;
	}

	public ModelData getModel() {
		return model;
	}

	/**
	 * @return the top-level proto of that id, or null
	 */
	public Proto getProto(String id) {
		return model.getProto(id);
	}

	/**
	 * @return the dataset of that id, found among the datasets of the model at any depth, or
	 *         null
	 */
	public ProtoDataset getDataset(String id) {
		ProtoDataset result = findDataset(model, id);
		if (result == null)
			logger.warn("no dataset '{}' in the model", id);
		return result;
	}

	private static ProtoDataset findDataset(ProtoDataset in, String id) {
		Proto p = in.getProto(id);
		if (p instanceof ProtoDataset)
			return (ProtoDataset) p;
		for (Proto each : in.getProtos()) {
			if (each instanceof ProtoDataset) {
				ProtoDataset found = findDataset((ProtoDataset) each, id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * @return the ids of the datasets of that kind, in the order of the model
	 */
	public List<String> getDatasets(ProtoDataset.DataSetType type) {
		List<String> result = new ArrayList<>();
		collect(model, type, result);
		return result;
	}

	private static void collect(ProtoDataset in, ProtoDataset.DataSetType type, List<String> result) {
		for (Proto each : in.getProtos()) {
			if (!(each instanceof ProtoDataset))
				continue;
			ProtoDataset ds = (ProtoDataset) each;
			if (ds.getDatasetType() == type && !result.contains(ds.getID()))
				result.add(ds.getID());
			collect(ds, type, result);
		}
	}

	/**
	 * @return the ids of the exporters of the model
	 */
	public List<String> getExporterIds() {
		return getDatasets(ProtoDataset.DataSetType.EXPORT);
	}

	/**
	 * @return the GUI dataset of that id, or the first GUI dataset if there is none of that id
	 */
	public ProtoDataset getGuiData(String guiid) {
		ProtoDataset ds = guiid == null ? null : findDataset(model, guiid);
		if (ds != null && ds.getDatasetType() == ProtoDataset.DataSetType.GUI)
			return ds;
		List<String> guis = getDatasets(ProtoDataset.DataSetType.GUI);
		if (guis.isEmpty()) {
			logger.error("no gui '{}' in the model", guiid);
			return null;
		}
		return findDataset(model, guis.get(0));
	}

	/**
	 * @return the system data of the model, or null
	 */
	public SystemData getSystemData() {
		Proto p = model.getProto(PROTO_SYSTEM);
		return p instanceof SystemData ? (SystemData) p : null;
	}
}
