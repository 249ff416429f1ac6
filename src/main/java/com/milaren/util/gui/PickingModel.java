package com.milaren.util.gui;

import com.milaren.core.GenericComponent;
import com.milaren.core.TOAMatcher;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.proto.Table;

/**
 * This class allows to pick actors from a table. If the use
 * of the TOAMatcher is specified then this is used. Otherwise
 * a more naive changing with directly a Table is used
 * which must then provide the key as typeId and not a
 * regular expression which the TOAMatcher uses
 */

public class PickingModel {
	private final boolean useTOAMatcher;
	private Table table = null;
	private TOAMatcher matcher = null;
	
	public PickingModel(boolean useTOAMatcher) {
		this.useTOAMatcher = useTOAMatcher;
	}
	
	public void setTable(Table table) {
		this.table = table;
		if (useTOAMatcher) {
			// In matcher mode the table must not be null, because the matcher reads it at once.
			setupTOAMatcher(table);
		}
	}
	
	private void setupTOAMatcher(Table table) {
		matcher = new TOAMatcher(table.getTable());
	}
	
	public String lookupString(BaseComponent comp) {
		if(useTOAMatcher) {
			// In matcher mode, calling this before setTable throws, because the matcher is still
			// null.
			return matcher.tryMatch(comp);
		} else if (table != null) {
			return lookupInTable(comp);
		} else {
			return null;
		}
	}
	
	public Object lookup(BaseComponent comp) {
		if(useTOAMatcher) {
			return matcher.tryMatch(comp);
		} else if (table != null) {
			return lookupInTable(comp);
		} else {
			return null;
		}
	}
	
	private String lookupInTable(BaseComponent comp) {
		// try typeID first
		if (table.containsKey(comp.getTypeID()))
			return table.lookup(comp.getTypeID());
		
		// try typeofactor then
		String toa = ((GenericComponent) comp).getTypeOfActor();
		if (table.containsKey(toa))
			return table.lookup(toa);
		else
			return null;
	}
	
}
