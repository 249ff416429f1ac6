package com.array.runtime.engines.submodel;

import com.array.runtime.IConstraintHeader;
import com.array.runtime.IProperties;
import com.array.runtime.ISelection;
import com.array.runtime.IValue;
import com.array.runtime.engines.base.BaseEngine;
import com.array.runtime.engines.piggyback.PiggybackEngine;
import com.array.runtime.models.submodel.InstancedModel;
import com.array.runtime.models.submodel.MappedModel;
import com.array.runtime.models.submodel.MappedProperties;
import com.array.runtimefactory.IPropertyFactory;
import com.array.runtimefactory.RuntimeFactory;
import com.array.shared.CONST;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Engine running on a MappedModel built from a root model, with localized
 * properties per model instance and automatic assignment of index variables.
 */
public class SubModelEngine extends PiggybackEngine {
	private final String m_Locale;
	private final MappedProperties m_Properties;
	/**
	 * Caches localized properties per model instance; an instance is only cached when its factory
	 * returned non-null properties.
	 */
	private HashMap<InstancedModel,IProperties> m_LocalProps = new HashMap<InstancedModel,IProperties>();
	private MappedModel m_Model;
	
	public SubModelEngine(final RuntimeFactory rf, String rootmodel, String locale) {
		m_Locale = locale;
		m_Model = new MappedModel(rf, rootmodel);
		m_Engine = new BaseEngine(m_Model);
		m_Properties = new MappedProperties(m_Model) {
			// Falls back to the instance source's own properties when there is no factory or the
			// factory yields null, so callers never receive null from here.
			protected IProperties getPropertiesForInstance(InstancedModel im) {
				IProperties props = m_LocalProps.get(im);
				if (props == null) {
					IPropertyFactory pf = rf.getPropertyFactory(im.sourcename);
					if (pf != null) {						
						props = pf.getProperties(im.source, m_Locale);
						if (props != null) m_LocalProps.put(im, props);
					}
				}
				if (props == null) return im.source.getProperties();
				return props; 
			}
		};
	}
	
	public IProperties getProperties() {
		return m_Properties;
	}

	/**
	 * Tracks which domain element each index variable tried last. While enabled is set, the next
	 * lookup advances like an odometer digit, wrapping to 0 and carrying into the next variable.
	 */
	private static class SearchStructure {
		boolean enabled;
		HashMap<Integer,Integer> _indices = new HashMap<Integer,Integer>();
		public boolean found = false;
		public int permutations;
		
		/**
		 * A value of length 3 at index 2 wraps to 0 and leaves enabled set, so the carry passes to
		 * the next variable. Index 1 steps to 2 and clears enabled, so only one variable advances
		 * per permutation.
		 */
		private int nextElementIndexFor(int varIndex, IValue value) { // TODO: Roll over avoidance
			int elemidx = lastIndexOf(varIndex);
			// The carry stays set only when this variable runs past its last element.
			if(enabled) enabled = ++elemidx >= value.length();
			if(elemidx >= value.length()) elemidx = 0;
			_indices.put(varIndex, elemidx);
			return elemidx;
		}
		
		/**
		 * A variable that has never been visited starts at element 0.
		 */
		public int lastIndexOf(int varIndex) {
			Integer idx = _indices.get(varIndex);
			if (idx == null) return 0;
			return idx;
		}
	}
	
	/**
	 * Returns true when the base state call returns true, or when the permutation limit is
	 * exceeded; otherwise returns false.
	 */
	public boolean state() {
		// Auto-unassignment
		for(IConstraintHeader head : m_Model.getAutoAssignHeaders()) {
			// Header variables come in pairs (index variable, control variable), so an odd
			// trailing variable is ignored. For example, 5 variables give 2 pairs.
			final int indexVarCount = head.getVariableCount()>>1;
			for(int i = 0; i < (indexVarCount<<1); ) {
				int indexVar = head.getVariableIndex(i++);
				int ctrlVar = head.getVariableIndex(i++);
				IValue st = m_Engine.getValue(ctrlVar);
				// A control value that is exactly the single value 1 marks its index variable as
				// auto-assigned.
				if(st.length() == 1 && st.getInt(0) == 1) {
					// Automatically reset index vars if not assigned, to avoid lock-down
					// TODO: Don't do this if we're attempting a move? Or will we be called again?
					if(getPriority(indexVar) < 0) super.resetVariable(indexVar);
				}
			}
		}
		
		if(super.state()) return true;

		// Here we attempt to brute force the index variables.
		// We try different permutations of values in the indices until we can assign everything.
		// The order of index variables is remembered (since order matters).
		final int oldpri = getDefaultPriority();
		try {
			for(IConstraintHeader head : m_Model.getAutoAssignHeaders()) {
				final int indexVarCount = head.getVariableCount()>>1;
				ArrayList<IndexVarWrapper> order_org = new ArrayList<IndexVarWrapper>();
				int maxCombinations = 1;
				for(int i = 0; i < (indexVarCount<<1); ) {
					int indexVar = head.getVariableIndex(i++);
					int ctrlVar = head.getVariableIndex(i++);				
					IValue st = m_Engine.getValue(ctrlVar);
					// Any priority set by the index variables themseves will be ignored.
					if(st.length() == 1 && st.getInt(0) == 1) {
						order_org.add(new IndexVarWrapper(indexVar));
					}
					if(i == 2) {
						// Only the first pair's index variable supplies the limit. A missing or
						// non-numeric property throws, and the catch below turns that into a
						// return of false.
						maxCombinations = Integer.parseInt(m_Model.getProperties().getVarProperty(indexVar, "_index_maxIterations"));
					}
				}
				// Snapshot of the user selections, restored after every failed permutation so each
				// attempt starts from the same state.
				final ISelection[] oldstack = getUserSelections();

				CONST.println("Testing "+maxCombinations+" combinations of "+order_org.size()+" indices: ");
				SearchStructure search = new SearchStructure();
				while(!search.found) {
					final ArrayList<IndexVarWrapper> order = new ArrayList<IndexVarWrapper>(order_org);
	
					boolean contradiction = false;
					setDefaultPriority(-50);
					// Picks the most constrained variable first by sorting on the current domain
					// size. It re-sorts each round because assignments shrink the other domains.
					while(order.size() != 0 && !contradiction) {
						// Sort
						Collections.sort(order, new Comparator<IndexVarWrapper>() {
							public int compare(IndexVarWrapper p1, IndexVarWrapper p2) {
								int p1cnt = m_Engine.getValue(p1.indexVar).length();
								int p2cnt = m_Engine.getValue(p2.indexVar).length();
								if(p1cnt < p2cnt) return -1;
								if(p1cnt > p2cnt) return 1;
								return 0;
							}});
						
						final IndexVarWrapper pair = order.remove(0);
						
						IValue val = getValue(pair.indexVar);
						CONST.print(" "+pair.indexVar+":"+val);
						if(val.length() != 1) {
							// TODO: Could assign first, then filter? This code duplication might fall...
							val = val.select(search.nextElementIndexFor(pair.indexVar, val));
							setValue(pair.indexVar,val);
	
							for(IndexVarWrapper idxvar : order) {
								IValue otherval = getValue(idxvar.indexVar);
								if(otherval.intersects(val)) {
									IValue v = otherval.without(val);
									if(v.length() == 0) {
										contradiction = true;
										break;
									}
									setValue(idxvar.indexVar,v);
								}
							}
						}
						CONST.print("->"+val);
					}
					
					search.permutations++;
					// The permutation count is checked before the attempt is evaluated, so up to
					// maxCombinations+1 permutations are tried. The index variables are left
					// reset.
					if(!search.found && search.permutations > maxCombinations) {
						CONST.println("Max iterations exceeded - no solution found (Index variables are now unassigned)");
						return true;
					}
					
					if(contradiction) search.found = false;
					else search.found = !super.state();
					if(!search.found) {
						CONST.println("->Contradiction!");
						resetVariables();
						setUserSelections(oldstack);
						super.state();
						// Enables the odometer carry so that the next permutation advances the
						// element indices.
						search.enabled = true;
					} else {
						CONST.println("->OK!");
					}
				}
			}
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			setDefaultPriority(oldpri);
		}
	}
	
	private static class IndexVarWrapper {
		int indexVar;
		public IndexVarWrapper(int idxVariable) {
			indexVar = idxVariable;
		}
	}
}
