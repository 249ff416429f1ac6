package com.milaren.core.proto;

import com.milaren.core.proto.reader.ProtoReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole model read from a model file: every top-level proto (component types, features,
 * visuals, cursors, the GUI, the exporters, data) by its id.
 */
public class ModelData extends ProtoDataset {

	public ModelData(ProtoReader reader) {
		super(reader, DataSetType.MODEL);
	}

	/**
	 * @return the component type, or null when there is none of that id
	 */
	public ComponentType getComponentType(String id) {
		Proto p = getProto(id);
		return p instanceof ComponentType ? (ComponentType) p : null;
	}

	public List<ComponentType> getComponentTypes() {
		List<ComponentType> result = new ArrayList<ComponentType>();
		for (Proto p : getProtos()) {
			if (p instanceof ComponentType) {
				result.add((ComponentType) p);
			}
		}
		return result;
	}

	/**
	 * @return the feature, or null when there is none of that id
	 */
	public Feature getFeature(String id) {
		Proto p = getProto(id);
		return p instanceof Feature ? (Feature) p : null;
	}
}
