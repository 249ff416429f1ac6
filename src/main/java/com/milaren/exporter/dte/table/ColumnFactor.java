/*
 * Describes a multiplier for a column value as a kind plus a string: a world variable id, an item
 * property id or a literal constant. stringValueFor hands the string to the enum constant, which
 * resolves it against a ColumnFactorSource built from one record and the configuration.
 */
package com.milaren.exporter.dte.table;

import com.milaren.core.api.Configuration;
import com.milaren.core.api.StateControl;
import com.milaren.exporter.dte.ItemRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColumnFactor {
	
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.ColumnFactor");
	
	/**
	 * The neutral factor, the constant "1". Its value is also returned for a world variable that
	 * cannot be found, so a missing variable multiplies by one.
	 */
	public final static ColumnFactor UnitColumnFactor = new ColumnFactor(ColumnFactorType.CONSTANT,"1");
			
	public static enum ColumnFactorType {
		WORLDVAR{
			@Override
			public String stringValueFor(String varId, ColumnFactorSource source) {
				return source.getWorldVarValue(varId);
			}			
		},
		PROPERTY {
			@Override
			public String stringValueFor(String propertyId, ColumnFactorSource source) {
				return source.getItemProperty(propertyId);
			}
			
		},
		CONSTANT {
			@Override
			public String stringValueFor(String value, ColumnFactorSource source) {
				return value;
			}			
		};
		
		/**
		 * Each constant reads the key differently: as a world variable id, as a property id, or as
		 * the result itself.
		 */
		public abstract String stringValueFor(String key, ColumnFactorSource source);
	}
	
	public final ColumnFactorType type;
	public final String value;
	
	public ColumnFactor(ColumnFactorType type, String value) {
		this.type = type;
		this.value = value;
	}
	
	public String stringValueFor(ColumnFactorSource source) {		
		return type.stringValueFor(value, source);
	}

	public static class ColumnFactorSource {
		
		public final ItemRecord record;
		public final Configuration configuration;

		public ColumnFactorSource(ItemRecord record, Configuration configuration) {
			this.record = record;
			this.configuration = configuration;
		}
		
		public String getWorldVarValue(String varId) {
			// Looks up the control on the world component's state vector and returns the id of its
			// current value.
			StateControl ctrl = configuration.getWorldComponent().getStateVector().getControl(varId);
			if( ctrl == null ){
				logger.error("Variable not found on world: {}", varId);
				return ColumnFactor.UnitColumnFactor.value;
			}
			return ctrl.getValue().getID();
		}		
		
		public String getItemProperty(String id) {			
			return record.getPropertyValue(id);
		}
		
		public static ColumnFactorSource forRecord(ItemRecord record,Configuration configuration){
			return new ColumnFactorSource(record,configuration);
		}
	}
}
