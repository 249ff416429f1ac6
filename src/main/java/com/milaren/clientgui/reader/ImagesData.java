package com.milaren.clientgui.reader;

import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.reader.Tag;

import java.util.Map;

/**
 * Class with parsed information from a 'graphics' tag.
 *
 */
public class ImagesData {
	public final boolean hidevartext;
	public final String defaultImage;
	public final String defaultSelectedImage;
	public final String tablereference;
	public final String imagemapRef;
	public final String imagemapSelectedRef;
	public final Map<String,String> map;	// Null when the graphics tag has no graphicsmap table.
	
	ImagesData(Builder b) {
		hidevartext = b.hidevartext;
		defaultImage = b.defaultImage;
		defaultSelectedImage = b.defaultSelectedImage;
		tablereference = b.tablereference;
		imagemapRef = b.imagemapRef;
		imagemapSelectedRef = b.imagemapSelectedRef;
		map = b.map;
	}
	 
	/**
	 * Used when only a component graphics table id is known: the default images are empty strings
	 * and no image maps are set.
	 */
	public ImagesData(String componentGraphicsId) {
		this.hidevartext=false;
		this.defaultImage="";
		this.defaultSelectedImage="";
		this.tablereference=componentGraphicsId;
		this.imagemapRef = null;
		this.imagemapSelectedRef = null;
		this.map = null;
	}
	
	/**
	 * Reads the graphics tag parameters; defaultimage, defaultselectedimage, compgfxref and the
	 * image map references stay null when absent.
	 */
	public static class Builder {
		public final boolean hidevartext;
		private final String defaultImage;
		private final String defaultSelectedImage;
		private final String tablereference;
		private final String imagemapRef;
		private final String imagemapSelectedRef;
		private Map<String, String> map;
		
		public Builder(Tag tag) {
			hidevartext = Boolean.parseBoolean(tag.getParameter("hidevartext","false"));
			defaultImage = tag.getParameter("defaultimage");
			defaultSelectedImage = tag.getParameter("defaultselectedimage");
			tablereference = tag.getParameter("compgfxref");

			imagemapRef = tag.getParameter("imagemap");
			imagemapSelectedRef = tag.getParameter("selectedimagemap");
			map = parseChildren(tag);
		}
		
		/**
		 * Reads the child tags as extra data and returns the graphicsmap table as a map, or null
		 * when that table is missing. The builder constructor calls it to set the map field.
		 */
		private Map<String, String> parseChildren(Tag tag) {
			ProtoDataset dataSet = new ProtoDataset(new ProtoReader(), ProtoDataset.DataSetType.EXTRADATA);
			dataSet.parseTags(tag);
			if(dataSet.existTable("graphicsmap"))
				return dataSet.getTableAsMap("graphicsmap");
			return null;
		}
		
		public ImagesData build() {
			return new ImagesData(this);
		}
	}
}
