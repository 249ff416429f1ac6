package com.milaren.exporter.cad.schematic;

import com.milaren.core.api.Dataset;
import com.milaren.reader.ParserUtil;
import com.milaren.util.debug.DebugController;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A validated data-construct that contains the definition of a space.<br>
 * Used to pass the data of a space to different classes that should not handle validation logic.
 */
class DrawingSpaceDefinition {
	private static final Logger logger = LoggerFactory.getLogger(DrawingSpaceDefinition.class.getName());

	/**
	 * Space of type "block" contains the unit data of the unit in the container.
	 */
	static final String SPACETYPE_BLOCK = "block";

	/**
	 * Space of type "compound" contains several spaces, but no unit specific data
	 */
	static final String SPACETYPE_COMPOUND = "compound";

	/**
	 * Space of type "dynamic" contains several spaces batched together for any group of units obtained from a
	 * particular grouper.<br>
	 * Used for spaces that handle "all units that match a particular criterion".
	 */
	static final String SPACETYPE_DYNAMIC = "dynamic";

	private static final String PARAM_DTS = "dts";

    private static final String PARAM_SPACETYPE = "type";
    
    private static final String PARAM_OFFSET = "offset";

	static final String PROP_PATH = "path";

	static final String PROP_COMMON_ROTATION = "commonrotation";

	static final String PROP_ACCUMULATED = "offset_next_acc";

	static final String PROP_OFFSET = "offset";

	static final String PROP_OFFSET_X = "offset_x";

	static final String PROP_ACCUMULATED_X = "offset_next_acc_x";

	static final String PROP_OFFSET_Y = "offset_y";

	static final String PROP_ACCUMULATED_Y = "offset_next_acc_y";

	static final String PROP_IMAGE = "image";

	static final String PROP_TEXT = "text";

	static final String PROP_ANCHOR = "anchor";

	static final String PROP_BLOCKTYPE = "blocktype";

	static final String BLOCKTYPE_IMAGE = "image";

	static final String BLOCKTYPE_TEXT = "text";

	static final String BLOCKTYPE_TEXTCONTROL = "textcontrol";

	String type = null;

	String dts = null;

	int[] offset = new int[] { 0, 0 };

    private static final String PARAM_BLOCKOFFSETS = "blockOffsets";

	private static final String PARAM_BLOCKROTATIONS = "blockRotations";

	@Deprecated
	private static final String PARAM_BLOCKTYPES = "blockTypes";

    /** The {@link Dataset}-table containing the rotations for the individual columns.<br>Used only for 'block' spacetypes */
    Map<String, String> blockRotations;

    /** The {@link Dataset}-table containing the offsets for the individual columns.<br>Used only for 'block' spacetypes */
    Map<String, String> blockOffsets;

    /** The {@link Dataset}-table containing the types for the individual columns.<br>Used only for 'block' spacetypes */
    Map<String, String> blockTypes;

	private static final String PARAM_GROUPER = "grouper";

	String grouperid;

	/**
	 * Builds a definition from the space's parameter map, or returns null (after logging) when the
	 * type, dts or a required per-type entry is missing, so callers must treat null as "space
	 * disabled".
	 */
	public static DrawingSpaceDefinition create(String space, Map parameters, Dataset dataset)
	{
		DrawingSpaceDefinition def = new DrawingSpaceDefinition();

		String typestr = (String) parameters.get(PARAM_SPACETYPE);
		if (typestr == null)
		{
			logger.error("space '{}' does not contain an entry for 'typestr'. Disabling spacetype.",
					space);
			return null;
		}
		// The type is matched case-insensitively but stored as the shared constant, which lets
		// later checks compare with == instead of equals.
		if (typestr.equalsIgnoreCase(SPACETYPE_BLOCK))
		{
			def.type = SPACETYPE_BLOCK;
		}
		else if (typestr.equalsIgnoreCase(SPACETYPE_COMPOUND))
		{
			def.type = SPACETYPE_COMPOUND;
		}
		else if (typestr.equalsIgnoreCase(SPACETYPE_DYNAMIC))
		{
			def.type = SPACETYPE_DYNAMIC;
		}
		else
		{
			logger.error("unrecognized 'spacetype' : {}", typestr);
			return null;
		}

		def.dts = (String) parameters.get(PARAM_DTS);
		if (def.dts == null)
		{
			logger.error("space '{}' does not contain an entry for '" + PARAM_DTS + "'. Disabling spacetype.", space);
			return null;
		}

		// The offset is optional and defaults to (0,0); only the first two parsed integers are
		// used, so "(3,4,5)" yields (3,4).
		String stroffset = (String) parameters.get(PARAM_OFFSET);
		if(stroffset!=null)
		{
			def.offset = ParserUtil.parseIntegers(stroffset);
			// Fewer than two numbers falls back to (0,0) instead of rejecting the whole space.
			if(def.offset==null || def.offset.length<2)
			{
				logger.error("The "+PARAM_OFFSET+"-parameter of space '"+space+"' must have the form '(x,y)'.");
				def.offset = new int[] { 0, 0 };
			}
		}
			
		
		
		// Reference comparison is valid here because def.type is only ever assigned one of the
		// constants above.
		if (def.type == SPACETYPE_BLOCK)
		{

			// The offsets table is mandatory for block spaces; a missing name or a missing table
			// disables the space.
			String tmp = (String) parameters.get(PARAM_BLOCKOFFSETS);
			if (tmp == null)
			{
				logger.error("blockspace '{}' does not contain a reference to a '" + PARAM_BLOCKOFFSETS
						+ "'-table. Disabling spacetype.", space);
				return null;
			}
			if (!dataset.existTable(tmp))
			{
				logger.error("blockspace '" + space + "' contains a reference to a '" + PARAM_BLOCKOFFSETS
						+ "'-table '" + tmp + "', but table is missing. Disabling spacetype.");
				return null;
			}

			def.blockOffsets = dataset.getTableAsMap(tmp);

			// process optional BlockTypes-table
			tmp = (String) parameters.get(PARAM_BLOCKTYPES);
			// The deprecated types table is ignored without error when its table is missing,
			// leaving blockTypes null.
			if (tmp != null)
			{

				logger.warn("Attribute 'blocktypes' is deprecated. Please remove the attribute from the Block Space table '" +tmp +"' and use attribute '"+PROP_TEXT+"' or '"+PROP_IMAGE+"' directly in your dts instead.");
				
				if (dataset.existTable(tmp))
				{
					def.blockTypes = dataset.getTableAsMap(tmp);
				}
			}

			// process optional BlockRotations-table
			tmp = (String) parameters.get(PARAM_BLOCKROTATIONS);
			// Without a rotations table an empty map is used, so readers get an empty map instead
			// of null.
			if (tmp == null)
			{
				logger.debug(DebugController.NOTE,
						"blockspace '{}' does not contain a reference to a '" + PARAM_BLOCKROTATIONS
								+ "'-table. ", space);
				def.blockRotations = Collections.emptyMap();

			}
			else
			{
				// Unlike the types table, a named but missing rotations table disables the space.
				if (!dataset.existTable(tmp))
				{
					logger.error("blockspace '" + space + "' contains a reference to a '" + PARAM_BLOCKROTATIONS
							+ "'-table '" + tmp + "', but table is missing. Disabling spacetype.");
					return null;
				}
				def.blockRotations = dataset.getTableAsMap(tmp);
			}

		}

		if (def.type == SPACETYPE_COMPOUND)
		{
			// no compound-specific configuration
		}

		// Dynamic spaces need a grouper id, which DynamicSpace uses to split components into
		// groups.
		if (def.type == SPACETYPE_DYNAMIC)
		{
			def.grouperid = (String) parameters.get(PARAM_GROUPER);
			if (def.grouperid == null)
			{
				logger.error("dynamicspace '{}' does not contain an entry for '" + PARAM_GROUPER
						+ "'. Disabling spacetype.", space);
				return null;
			}
		}

		return def;
	}

}
