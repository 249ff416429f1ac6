/*
 * Flattens a hierarchy of submodels into one model with a single global variable index space.
 * Construction walks the root model factory recursively and gives each instance a contiguous
 * offset range. It copies each instance's constraints, wrapping those of controlled instances in
 * the instance's controller variable, and sibling instances of one source model get uniqueness and
 * activation tables. After that, queued bound initial states are cleared and SYSTEM.REF and
 * SYSTEM.RES variables are resolved into filter, equality or resource constraints; the gathered
 * counter relations are compiled last. Variables from addVariable are numbered after all instanced
 * ones, and index lookups go through a binary search over the offset-ordered instance list.
 */
package com.array.runtime.models.submodel;

import com.array.runtime.IConstraint;
import com.array.runtime.IConstraintHeader;
import com.array.runtime.IModel;
import com.array.runtime.IProperties;
import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.runtime.models.base.Column;
import com.array.runtime.models.base.GenericConstraintHeader;
import com.array.runtime.models.base.Relation;
import com.array.runtime.models.base.VInteger;
import com.array.runtime.models.editable.EditableModel;
import com.array.runtime.models.linear.LinearRelationFactory;
import com.array.runtime.models.linear.Part;
import com.array.runtimefactory.IModelFactory;
import com.array.runtimefactory.RuntimeFactory;
import com.array.shared.CONST;
import com.array.shared.DateTime;
import com.array.shared.DynArray;
import com.array.shared.DynIntArray;
import com.array.shared.ParserHelp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class MappedModel extends EditableModel {
	/**
	 * Prefix of the root instance, and also the final element of every sub-instance prefix that
	 * appendHierarchy builds.
	 */
	private static String[] ROOT_NAME = new String[] { "/" };

	private DateTime m_BuildTime = new DateTime();
	/**
	 * Constraints and their headers are kept in two parallel arrays; every add path appends one to
	 * each, so index i of one belongs with index i of the other.
	 */
	private DynArray m_Constraints = new DynArray(100);
	private DynArray m_ConstraintHeaders = new DynArray(100);
	private IProperties m_Properties;
	/**
	 * Instances in creation order, which is also ascending offset order, since each is added
	 * before m_VarCount grows by its variable count; getInstancedModelForVariable depends on this.
	 */
	private ArrayList<InstancedModel> m_Instances = new ArrayList<InstancedModel>();
	/**
	 * Variables from addVariable; the k-th of them has global index m_VarCount - length + k, so
	 * they always follow all instanced variables.
	 */
	private DynArray m_AdditionalVars = new DynArray(10);
	/**
	 * Total of instanced and added variables, and so also the next free global index.
	 */
	private int m_VarCount = 0;
	/**
	 * Counter relations gathered by addCountLinRel during the hierarchy walk and compiled only at
	 * the end of the constructor.
	 */
	private ArrayList<LinearRelationInSubModel> m_CounterRelations = new ArrayList<LinearRelationInSubModel>();

	/**
	 * Pairs a counter's relation factory with its instance so the constructor can wrap the
	 * compiled constraints in that instance's controller.
	 */
	static class LinearRelationInSubModel {
		public LinearRelationFactory factory;
		public InstancedModel instance;

		public LinearRelationInSubModel(InstancedModel inst, LinearRelationFactory eq) {
			instance = inst;
			factory = eq;
		}
	}

	public MappedModel(final RuntimeFactory rf, String model) {
		long time = System.currentTimeMillis();
		m_Properties = new MappedProperties(this);
		IModelFactory rootmf = rf.getModelFactory(model);

		// The root instance has no controller (-1) and offset 0, so its constraints and headers
		// are copied unwrapped and unshifted.
		appendHierarchy(-1, ROOT_NAME, rf, rootmf);
		time = System.currentTimeMillis() - time;
		
		CONST.println("Hierarchy Generated in " + time + "ms");
		CONST.println("Constraint count so far: " + getConstraintCount());
		
		// clear the initial states of bound sub-instance controllers
		modifyTSVs();
		
		// generate all references
		time = System.currentTimeMillis();
		// Runs after the hierarchy is complete because matching scans every instance and scoping
		// walks up through the controllers of other instances.
		createReferences();
		time = System.currentTimeMillis() - time;
		
		CONST.println("References Generated in " + time + "ms");
		CONST.println("Constraint count so far: " + getConstraintCount());
		
		// add linear relations that determine the counter variable
		for (LinearRelationInSubModel lris : m_CounterRelations) {
			final InstancedModel instance = lris.instance;

			if (instance.controller >= 0) {
				// For a controlled instance the factory compiles into a thin EditableModel that
				// forwards variable lookups and additions to this model but wraps each constraint
				// it adds in the instance's controller; the header offset is 0 because the parts
				// already hold global indices.
				EditableModel edmodel = new EditableModel() {

					@Override
					public int getVariableIndex(String name) {
						return MappedModel.this.getVariableIndex(name);
					}

					@Override
					public IVariable getVariable(int idx) {
						return MappedModel.this.getVariable(idx);
					}

					@Override
					public int getVariableCount() {
						return MappedModel.this.getVariableCount();
					}

					@Override
					public int addVariable(IVariable v) {
						return MappedModel.this.addVariable(v);
					}

					@Override
					public void addConstraint(IConstraint c, IConstraintHeader h) {
						MappedModel.this.addConstraint(new ControlledConstraint(instance.controller, c),
								new ControlledConstraintHeader(0, instance.controller, h));
					}
				};

				lris.factory.compile(edmodel);
			} else
				lris.factory.compile(this);
		}
	}

	@Override
	public DateTime getBuildTime() {
		return m_BuildTime;
	}

	// --- IModel Interface ---

	@Override
	public void release() {
		// -not supported-
	}

	@Override
	public boolean isComplete() {
		return false;
	}

	@Override
	public int getVariableCount() {
		return m_VarCount;
	}

	/**
	 * Lazily filled cache of variable views, padded with nulls up to the requested index, so its
	 * size can lag behind m_VarCount.
	 */
	private ArrayList<IVariable> m_Cache = new ArrayList<IVariable>();

	/**
	 * Retrieves the specified variable from the hierarchical model and caches
	 * it. Indices beyond the instanced variables refer to variables added via
	 * addVariable.
	 * 
	 * @param iVarNo
	 *            the variable index to get
	 * @param im
	 *            the InstancedModel containing the variable; required for
	 *            instanced variables that are not cached yet
	 */
	private IVariable getVariable(int iVarNo, InstancedModel im) {
		if (m_Cache == null)
			m_Cache = new ArrayList<IVariable>(m_VarCount);
		while (m_Cache.size() <= iVarNo)
			m_Cache.add(null);
		if (m_Cache.get(iVarNo) == null) {
			// cnt is the first index of the added variables. Example: with 120 instanced and 2
			// added variables m_VarCount is 122, cnt is 120, and index 121 maps to
			// m_AdditionalVars[1].
			int cnt = m_VarCount - m_AdditionalVars.length();
			if (iVarNo >= cnt)
				m_Cache.set(iVarNo, (IVariable) m_AdditionalVars.get(iVarNo - (m_VarCount - m_AdditionalVars.length())));
			else {
				// Below cnt the index belongs to an instance, and without that instance no view
				// can be built.
				if (im == null)
					throw new RuntimeException("No variable with index " + iVarNo);
				// The view holds the global index together with its instance; it is built once and
				// then served from the cache.
				m_Cache.set(iVarNo, new InstancedVariable(im, iVarNo));
			}
		}
		return m_Cache.get(iVarNo);
	}

	@Override
	public IVariable getVariable(int iVarNo) {
		// For an added variable the instance lookup returns null, which the helper accepts because
		// such indices take the additional-variable branch.
		return getVariable(iVarNo, getInstancedModelForVariable(iVarNo));
	}

	@Override
	public IProperties getProperties() {
		return m_Properties;
	}

	@Override
	public void setProperties(IProperties properties) {
		// Copies each key of the argument into this model's own property set; keys absent from the
		// argument keep their current values.
		int cnt = properties.getKeyCount();
		for (int i = 0; i < cnt; i++) {
			String key = properties.getKey(i);
			m_Properties.setProperty(key, properties.getProperty(key));
		}
	}


	@Override
	public int getVariableIndex(String strIdentifier) {
		// search all instanced models for a variable with a matching name
		return getVariableIndex(ParserHelp.splitIdentifier(strIdentifier));
	}
	
	@Override
	public int getVariableIndex(String[] strIdentifier) {
		// Linear scan in instance order: the first instance whose prefix leads the identifier and
		// whose source model has a variable with exactly the remaining name parts wins, so on
		// duplicates the earlier-created instance is returned.
		for (InstancedModel inst : m_Instances) {
			// The identifier must be strictly longer than the prefix, leaving at least one part
			// for the variable name.
			if (strIdentifier.length <= inst.prefix.length)
				continue;

			boolean bComplete = true;
			for (int j = 0; j < inst.prefix.length; j++) {
				if (!strIdentifier[j].equals(inst.prefix[j])) {
					bComplete = false;
					break;
				}
			}
			if (!bComplete)
				continue;

			for (int j = 0; j < inst.source.getVariableCount(); j++) {
				String[] aParts = inst.source.getVariable(j).getNameParts();
				if (aParts.length != strIdentifier.length - inst.prefix.length)
					continue;

				bComplete = true;
				for (int k = inst.prefix.length; k < strIdentifier.length; k++) {
					if (!aParts[k - inst.prefix.length].equals(strIdentifier[k])) {
						bComplete = false;
						break;
					}
				}
				if (!bComplete)
					continue;
				
				// Local index plus the instance offset gives the global index; -1 below means no
				// instance matched.
				return j + inst.offset;
			}
		}

		return -1;
	}

	@Override
	public int getConstraintCount() {
		return m_Constraints.length();
	}

	@Override
	public IConstraint getConstraint(int iConstraintIdx) {
		return (IConstraint) m_Constraints.get(iConstraintIdx);
	}

	@Override
	public IConstraintHeader getConstraintHeader(int iConstraintIdx) {
		return (IConstraintHeader) m_ConstraintHeaders.get(iConstraintIdx);
	}

	// --- Helper functions ---

	private void createResource(String res, int refvar_idx, DynIntArray matches, DynIntArray ctrls, String condition) {
		// Builds one linear equality: the reference variable alone on side 1, and on side 0 one
		// ResourcePart per match whose property named res parses to a nonzero coefficient,
		// carrying the reference index and condition. Example: matches with values 2 and 0.5 give
		// 2*a + 0.5*b against 1*ref; a match without the property or with 0 adds nothing.
		IProperties props = getProperties();
		LinearRelationFactory eq = new LinearRelationFactory();
		eq.setOperator(LinearRelationFactory.OP_EQ);

		for (int i = 0; i < matches.length(); i++) {
			double coeff = 0.0;
			
			try {
				int id = matches.get(i);
				String p = props.getVarProperty(id, res);
				if (p != null)
					coeff = Double.parseDouble(p);
				
				if (coeff != 0) {
					Part part = new ResourcePart(coeff, getVariable(id), refvar_idx, condition);
					eq.add(0, part);
				}
			}
			catch (Exception ex) {
				// A value that fails to parse only drops that match's part; the relation is still
				// compiled.
				ex.printStackTrace();
				CONST.println("WARNING: Skipping variable "+getVariable(i).getName() + " contribution to resource "+res);
			}
		}
		
		Part part = new ResourcePart(1.0, getVariable(refvar_idx), -1, null);
		eq.add(1, part);
		// Compiles straight into this model, so the resulting constraints are not wrapped in the
		// reference's controller.
		eq.compile(this);
	}

	// --- Write operations ---

	@Override
	public void addConstraint(IConstraint c, IConstraintHeader h) {
		m_Constraints.add(c);
		m_ConstraintHeaders.add(h);
	}

	@Override
	public int addVariable(IVariable var) {
		// Example: with 120 variables the copy gets index 120 and m_VarCount becomes 121.
		int idx = m_VarCount;
		var = var.createCopy(idx);
		var.getInitialState().clear();
		m_AdditionalVars.add(var);
		m_VarCount++;
		return idx;
	}

	// --- Object Creation ---
	long searchtime=0;
	/**
	 * Walks every instanced variable; one whose name starts with SYSTEM.RES is a resource and one
	 * starting with SYSTEM.REF is a reference. For each, it reads scope, target, model qualifier,
	 * condition and constraint kind from the properties, collects matches over all instances, and
	 * turns them into constraints. Reference matches need the same type and a local name equal to
	 * the target; resource matches need a property named by the target that is present and not
	 * '0'.
	 */
	private void createReferences() {
		long time = 0,createtime=0,pathtime=0,matchtime=0;
		searchtime = 0;
		
		IProperties props = getProperties();
		int varcnt = getVariableCount();
		for (InstancedModel refvar_inst : getInstances()) {
			// Only this instance's own range is scanned; the total count read above is overwritten
			// here.
			varcnt = refvar_inst.offset + refvar_inst.source.getVariableCount();
			
			for (int refvar_idx = refvar_inst.offset; refvar_idx < varcnt; refvar_idx++) {
				IVariable orgvar = refvar_inst.source.getVariable(refvar_idx-refvar_inst.offset);
				boolean bResource = orgvar.getName().startsWith("SYSTEM.RES");
				boolean bReference = !bResource && orgvar.getName().startsWith("SYSTEM.REF");
				if (bReference || bResource) {
					String ref_model    = props.getVarProperty(refvar_idx, bResource ? "_res_model"     : "_ref_model");
					// Integer.parseInt throws when the scope property is missing or not a number,
					// which aborts construction.
					int relative_scope  = Integer.parseInt(props.getVarProperty(refvar_idx, bResource ? "_res_scope": "_ref_scope"));
					String ref_target   = props.getVarProperty(refvar_idx, bResource ? "_res_property"  : "_ref_target");
					String condition    = props.getVarProperty(refvar_idx, bResource ? "_res_condition" : "_ref_condition");
					// Read under the same key for both kinds, though only the reference branch
					// below uses it.
					String ref_constraint = props.getVarProperty(refvar_idx, "_ref_constraint");
					
					if (condition != null) condition = condition.trim();
					
					if (ref_target == null || ref_target.equals("")) {
						throw new RuntimeException((bResource?"Resource":"Reference")+" variable "+refvar_inst.sourcename+":"+refvar_inst.source.getVariable(refvar_idx-refvar_inst.offset).getName()+" has no " + (bResource?"_res_property":"_ref_target") + " property!");
					}

					DynIntArray matches = new DynIntArray(10);
					DynIntArray matchctrls = new DynIntArray(10); // controller variables of the matched instances
					String search_path = "";
					
					// compute search path (if relative_scope has a particular value)
					if (relative_scope >= 0) {
						time = System.currentTimeMillis();
						
						// Each step moves to the instance that owns the current instance's
						// controller. Stepping past the root asks for index -1, which yields null,
						// so search_path stays empty and no scope limit applies; a negative scope
						// leaves it empty too.
						InstancedModel p = getInstancedModelForVariable(refvar_idx);
						while (p != null && relative_scope > 0) {
							p = getInstancedModelForVariable(p.controller);
							relative_scope--;
						}

						if (p != null) {
							search_path = ParserHelp.makeIdentifier(p.prefix);
							search_path = search_path.substring(0, search_path.length() - 3); // cut off the trailing three characters
						}
						
						pathtime += System.currentTimeMillis() - time;
					}
					
					// search for matches
					CONST.println("Search path: ["+search_path+"] for "+ref_target); 

					time = System.currentTimeMillis();
					
					String scope = null;
					// With an empty search path every instance is searched, so the scope string is
					// never built.
					boolean nosearchpath = search_path.equals("");
					for (InstancedModel match_inst : getInstances()) {
						if (!nosearchpath) { // the scope is only needed with a search path
							scope = ParserHelp.makeIdentifier(match_inst.prefix);
						}
						
						// compare type, search path and name
						int end = match_inst.offset + match_inst.source.getVariableCount();
						for (int match_idx = match_inst.offset; match_idx < end; match_idx++) {
							IVariable match_var = getVariable(match_idx, match_inst);
							
							// A link variable ends the scan of this instance, since the code relies on
							// tasks coming last.
							if (match_var.getType() == IVariable.VTYPE_LINK)
								break; // tasks always come at the end so we can break here.
							
							// Resources accept any type; references only match variables of the
							// reference's own type.
							if (bResource || match_var.getType() == orgvar.getType()) {
								// The scope belongs to the whole instance, so one mismatch rejects
								// the rest of it at once.
								if (!nosearchpath)
									if (!scope.startsWith(search_path))
										break;
								boolean bMatch = false;
								if (bResource) {
									String resfac = props.getVarProperty(match_idx, ref_target);
									bMatch = resfac != null && !resfac.equals("0");
								} else {
									String vname = match_inst.source.getVariable(match_idx - match_inst.offset).getName();
									bMatch = vname.equals(ref_target);
								}
								if (bMatch) {
									CONST.println("      Matching "+match_var.getName());
									// addMatch may still reject the candidate by model qualifier,
									// or because it lies in the reference's own instance.
									addMatch(refvar_inst, refvar_idx, match_inst, match_idx, ref_model, matches, matchctrls, bResource);
								}
							}
						}
					}
					
					matchtime += (System.currentTimeMillis() - time);
					
					// A reference without matches only prints a warning and adds no constraint.
					if (matches.length() == 0) {
						CONST.println("WARNING: Reference " + refvar_inst.sourcename + "." + orgvar.getName() + " has no matches!");
					} else { // *MATCHES FOUND*
						int ctrlvar = refvar_inst.controller;
						
						time = System.currentTimeMillis();

						if (bResource) { // ------------RESOURCES-------------------
							createResource(ref_target, refvar_idx, matches, matchctrls, condition);
						}
						else	
						if (ref_constraint == null || ref_constraint.equals("filter")) {
							boolean bHasCtrlVars = false; // if false then this is an attribute/property match: all matches are root variables
							for (int i = 0; i < matchctrls.length(); i++) bHasCtrlVars |= matchctrls.get(i) != ctrlvar; // a controlled match never has the reference's controller
							// Example: a reference under controller 7 whose matches all report 7
							// has matchctrls cleared, so the header carries no controller block
							// and FilterConstraint is told so.
							if (!bHasCtrlVars) matchctrls.clear();
							int[] conditionctrls = new int[0];
							
							// check if we need to build an intermediate table to filter out the references that do not
							// meet the constraint
							if (condition != null && !condition.equals("")) {
								// Sized and filled by matches: one condition controller per match.
								conditionctrls = new int[matches.length()];
								// Each match gets its own Boolean link index from TableFactory and
								// a table from the condition expression over the reference, that
								// match and the link.
								for (int i = 0; i < matches.length(); i++) { // at the same time, allocate controller Booleans for each match variable
									conditionctrls[i] = TableFactory.createBooleanLink(this , "REFERENCE CONDITION: " + condition + " {$" + getVariable(refvar_idx, refvar_inst).getName() + "} FILTER {" + getVariable(matches.get(i)).getName() + "}");
									TableFactory.createTblFromExpr(this, refvar_idx, matches.get(i), conditionctrls[i], condition);
								}
							}
							
							// Create the constraint, its header and add them to the model
							// actual scoping rules are handled by the filtering constraint
							int[] headerids = new int[1+matches.length() + matchctrls.length() + conditionctrls.length];
							// Header layout: reference, then the matches, then their controllers
							// if kept, then the condition links if any. Example with two matches,
							// kept controllers and a condition: [ref, m0, m1, c0, c1, k0, k1];
							// without controllers the links sit at 3 and 4.
							headerids[0] = refvar_idx;
							for (int i = 0; i < matches.length(); i++) {
								headerids[i + 1]                   = matches.get(i);
								if (bHasCtrlVars) headerids[i+matches.length()+1] = matchctrls.get(i);
								if (conditionctrls.length > 0) headerids[i+matches.length()+matchctrls.length()+1] = conditionctrls[i]; // (move to back so that if not used, indices are the same)
								CONST.print("  " + getVariable(headerids[i + 1]).getName() + "[" + (bHasCtrlVars?getVariable(headerids[i + matches.length() + 1]).getName():"no ctrl")+"]");
							}
							
							// The two flags tell the constraint which optional header blocks are
							// present.
							IConstraint constraint = new FilterConstraint(conditionctrls.length > 0, bHasCtrlVars);
							IConstraintHeader header = new GenericConstraintHeader(headerids);
							// A controlled reference runs the whole filter under its controller;
							// the header offset is 0 since all ids are already global.
							if (ctrlvar >= 0)
								addConstraint(new ControlledConstraint(ctrlvar, constraint), new ControlledConstraintHeader(0, ctrlvar, header));
							else
								addConstraint(constraint, header);
						}
						else { // *EQUALITY*
							// A missing _ref_constraint counts as filter above; equality makes one
							// TableFactory reference per match, and any other value aborts
							// construction.
							if (ref_constraint.equals("equality")) {
								for (int i = 0; i < matches.length(); i++) {
									// make an equality constraint between orgvar and matches[i]
									TableFactory.createReference(this, refvar_idx, matches.get(i), refvar_idx, condition, false);
								}
							} else
								throw new RuntimeException("Unkown constraint type (" + ref_constraint + ") for reference variable " + getVariable(refvar_idx).getName() + "!\n(Supported types are: 'filter' and 'equality')");
						}

						createtime += System.currentTimeMillis() - time;
					}
				}
			}
		}
		
		CONST.println("  Paths Expanded in "+ pathtime+"ms");
		CONST.println("  Matches found in "+ matchtime +"ms");
		CONST.println("  Constraints created in "+ createtime +"ms");
		CONST.println("  Spend "+ searchtime +"ms searching for instanced models");
	}

	/**
	 * Appends to the two parallel arrays only when no qualifier is given or the match's source
	 * name equals it, and, for references, when the match lies in another instance than the
	 * reference.
	 */
	private void addMatch(InstancedModel refvar_inst, int refvar_idx, InstancedModel match_inst, int match_idx, String modelqualifier, DynIntArray matches, DynIntArray matchctrls, boolean resource) {
		// some conditions that have to hold for a match
		
		// - if a modelqualifier is given it must be matched.
		if (modelqualifier == null || match_inst.sourcename.equals(modelqualifier)) {
			// - finally, only match from different instances unless we have a resource variable
			if (resource || match_inst != refvar_inst) {
				matches.add(match_idx);
				// A root match is always present, so it takes the reference's own controller, which the
				// whole filter constraint already runs under; matchctrls stays parallel to matches.
				matchctrls.add(match_inst.controller != -1 ? match_inst.controller : refvar_inst.controller);
			}
		}
	}

	/**
	 * Initial states of bound sub-instance controllers inside controlled instances, queued by
	 * appendHierarchy; being a set, a state reached more than once is kept once.
	 */
	private HashSet m_TSVsToModify = new HashSet();

	/**
	 * Clears the queued states only after the whole hierarchy is built, so isBound still reports
	 * the bound state to any later instance that reads the same state object.
	 */
	private void modifyTSVs() {
		Iterator it = m_TSVsToModify.iterator();
		while (it.hasNext()) {
			IState tsv = (IState) it.next();
			tsv.clear();
		}
	}

	/**
	 * Recursively appends the model from mf as a new instance with the given controller and prefix
	 * and returns it. SYSTEM.SUB integer variables become counters and Boolean ones become
	 * controllers of child instances. Each child is appended depth-first before this instance's
	 * constraints are copied, so children's constraints precede the parent's; siblings are grouped
	 * by _source for the index and activation tables at the end.
	 */
	private InstancedModel appendHierarchy(int globalctrlidx, String[] rootname, RuntimeFactory rf, IModelFactory mf) {
		IModel m = mf.getModel();

		InstancedModel inst = new InstancedModel();
		inst.source = m;
		inst.prefix = rootname;
		inst.offset = m_VarCount;
		inst.controller = globalctrlidx;
		inst.sourcename = mf.getId();
		m_Instances.add(inst);

		// Reserving the range before recursion keeps child offsets above this instance's
		// variables, which keeps m_Instances in ascending offset order.
		m_VarCount += m.getVariableCount();

		HashMap<String, ArrayList<InstancedModel>> siblingsbymodel = new HashMap<String, ArrayList<InstancedModel>>();

		int varcnt = m.getVariableCount();
		for (int v = 0; v < varcnt; v++) {
			IVariable var = m.getVariable(v);
			String[] vname = var.getNameParts();
			// Only names with at least three parts starting SYSTEM, SUB are submodel variables;
			// such names of other types are ignored.
			if (vname.length <= 2 || !vname[0].equals("SYSTEM") || !vname[1].equals("SUB"))
				continue;

			// An integer variable is a counter; with _sub_seqinst true it gets an instantiation table,
			// otherwise a linear sum over its numbered members.
			if (var.getType() == IVariable.VTYPE_INTG) {
				if (Boolean.valueOf(m.getProperties().getVarProperty(v, "_sub_seqinst")).booleanValue()) {
					addInstantiationTable(inst, var);
				} else {
					addCountLinRel(inst, var);
				}
			} else if (var.getType() == IVariable.VTYPE_BOOL) {
				String source = m.getProperties().getVarProperty(v, "_source");
				if (source == null)
					throw new RuntimeException("Submodel Instance Controller " + var.getName() + " has no '" + "_source" + "' property!");
				// Child prefix: this prefix without its trailing '/', then the controller's name
				// parts after SYSTEM.SUB, then '/'. Example: under {'/'}, parts {SYSTEM, SUB, A,
				// 1} give {A, 1, '/'}; under that, {SYSTEM, SUB, B, 2} give {A, 1, B, 2, '/'}.
				String[] nextsubname = new String[rootname.length + vname.length - 2];
				int j = 0;
				for (int i = 0; i < rootname.length - 1; i++)
					nextsubname[j++] = rootname[i];
				for (int i = 2; i < vname.length; i++)
					nextsubname[j++] = vname[i];
				nextsubname[j++] = ROOT_NAME[0];

				ArrayList<InstancedModel> siblings = siblingsbymodel.get(source);
				if (siblings == null) {
					siblings = new ArrayList<InstancedModel>();
					siblingsbymodel.put(source, siblings);
				}
				// The child's controller is this Boolean variable's global index, offset plus
				// local index.
				siblings.add(appendHierarchy(inst.offset + v, nextsubname, rf, rf.getModelFactory(source)));

				// Only inside a controlled instance: a bound initial state is queued for clearing
				// and replaced by an implication constraint whose header lists the parent's
				// controller, then this sub-controller.
				if (inst.controller >= 0) {
					IState tsv = var.getInitialState();
					if (tsv.isBound()) {
						m_TSVsToModify.add(tsv);
						addImplication(inst.controller, inst.offset + v); 
					}
				}
			}
		}

		int constraintcnt = m.getConstraintCount();
		for (int c = 0; c < constraintcnt; c++) {
			// Each source constraint is wrapped in the controller when the instance has one; the
			// header is shifted by the offset whenever it is nonzero, which holds for every
			// instance but the root.
			if (globalctrlidx >= 0)
				m_Constraints.add(new ControlledConstraint(globalctrlidx, m.getConstraint(c)));
			else
				m_Constraints.add(m.getConstraint(c));

			if (inst.offset > 0)
				m_ConstraintHeaders.add(new ControlledConstraintHeader(inst.offset, globalctrlidx, m.getConstraintHeader(c)));
			else
				m_ConstraintHeaders.add(m.getConstraintHeader(c));
		}

		for (ArrayList<InstancedModel> a : siblingsbymodel.values()) {
			// Siblings sort by the numeric second-to-last prefix element, the number ending the
			// controller's name; a non-numeric value makes parseInt throw.
			Collections.sort(a, new Comparator<InstancedModel>() {

				public int compare(InstancedModel instancedModel, InstancedModel instancedModel2) {
					int inst1num = Integer.parseInt(instancedModel.prefix[instancedModel.prefix.length - 2]);
					int inst2num = Integer.parseInt(instancedModel2.prefix[instancedModel2.prefix.length - 2]);
					return inst1num < inst2num ? -1 : inst1num == inst2num ? 0 : 1;
				}
			});

			// if we have a sequence, add uniqueness constraints and maybe
			// instantiation ordering constraint (which only applies if those
			// instances have controller models)
			if (!a.isEmpty()) {
				// All siblings in a group come from the same _source model, so local indices read
				// from the first one hold for each.
				InstancedModel im = a.get(0);
				for (int seq = 0; seq < im.source.getVariableCount(); seq++) {
					IVariable var = im.source.getVariable(seq);
					String[] seqname = var.getNameParts();
					if (seqname.length <= 2 || !seqname[0].equals("SYSTEM") || !seqname[1].equals("INDEX"))
						continue;

					// Each SYSTEM.INDEX variable gets one uniqueness constraint across the group;
					// auto-assign is on only for the exact string 'true'.
					String autoAssign = im.source.getProperties().getVarProperty(var.getIndex(), "_index_autoAssign");
					addUniquenessConstraint(a, seq, autoAssign != null && autoAssign.equals("true"));
				}
				// Under a controlled parent, one table relates the sibling controllers to the
				// parent's. Row h holds g_BoolTrue for sibling h and the parent and
				// g_BoolTautology for the other siblings; the last row holds g_BoolFalse for every
				// sibling and g_BoolTautology for the parent. Example with two siblings: (T, Taut,
				// T), (Taut, T, T), (F, F, Taut).
				if (inst.controller >= 0) {
					int[] head = new int[a.size() + 1];
					Column[] cols = new Column[head.length];
					int h;
					for (h = 0; h < a.size(); h++) {
						im = a.get(h);
						head[h] = im.controller;

						IValue[] vals = new IValue[a.size() + 1];
						for (int r = 0; r < vals.length - 1; r++)
							vals[r] = r == h ? TableFactory.g_BoolTrue : TableFactory.g_BoolTautology;
						vals[vals.length - 1] = TableFactory.g_BoolFalse;
						cols[h] = new Column(vals);
					}
					head[h] = inst.controller;

					IValue[] vals = new IValue[a.size() + 1];
					for (int r = 0; r < vals.length - 1; r++)
						vals[r] = TableFactory.g_BoolTrue;
					vals[vals.length - 1] = TableFactory.g_BoolTautology;
					cols[h] = new Column(vals);

					// Added without a controller wrapper; the parent controller is an ordinary
					// column of the table.
					addConstraint(new Relation(0, null, null, cols), new GenericConstraintHeader(head));
				}
			}
		}

		return inst;
	}

	/**
	 * Builds counter = sum of members: the counter on side 1 with coefficient 1, and members named
	 * <prefix>'i' on side 0 for i from 1 to domain length - 1, prefix being the counter name minus
	 * its trailing 'Count'. Example: WCount with 4 domain values sums W'1', W'2' and W'3'. The
	 * relation is only stored here.
	 */
	private void addCountLinRel(InstancedModel inst, IVariable var) {
		LinearRelationFactory eq = new LinearRelationFactory();
		eq.setOperator(LinearRelationFactory.OP_EQ);
		
		Part part = new Part(1.0, getVariable(var.getIndex() + inst.offset));
		eq.add(1, part);
		
		int cnt = var.getDomain().length();
		String prefix = var.getName().substring(0, var.getName().length() - "Count".length());
		for (int i = 1; i < cnt; i++) {
			String colvar = prefix + "'" + i + "'";
			// getVariableIndex returns -1 for a missing member; such a member is skipped with the
			// warning below.
			int localidx = inst.source.getVariableIndex(colvar);
			int varidx = inst.offset + localidx;

			try {
				if (localidx < 0)
					throw new RuntimeException("No variable " + colvar);
				part = new Part(1.0, getVariable(varidx));
				eq.add(0, part);
			}
			catch (Exception ex) {
				System.out.println("WARNING: Skipping variable "+colvar + " contribution to counter "+var.getName());
			}
		}
		
		m_CounterRelations.add(new LinearRelationInSubModel(inst, eq));
	}

	/**
	 * Builds a table with the counter as first column and its members as the rest, named as in
	 * addCountLinRel. Row r stands for the counter's r-th domain value; a member column holds 1
	 * from the member's number onward and 0 before it. Example: 3 domain values and members '1',
	 * '2' give rows (d0, 0, 0), (d1, 1, 0), (d2, 1, 1).
	 */
	private void addInstantiationTable(InstancedModel inst, IVariable var) {
		int[] header = new int[var.getDomain().length()];
		String prefix = var.getName().substring(0, var.getName().length() - "Count".length());
		header[0] = inst.offset + var.getIndex();
		// A missing member is skipped with a warning; member[c] keeps the number of column c.
		int[] member = new int[header.length];
		int n = 1;
		for (int i = 1; i < header.length; i++) {
			String colvar = prefix + "'" + i + "'";
			int localidx = inst.source.getVariableIndex(colvar);
			if (localidx < 0) {
				System.out.println("WARNING: Skipping variable "+colvar + " in instantiation table for counter "+var.getName());
				continue;
			}
			// n counts only found members, so the header is trimmed below, and member keeps each
			// column's number even after a skipped member.
			member[n] = i;
			header[n++] = inst.offset + localidx;
		}
		header = Arrays.copyOf(header, n);

		IValue VBoolFalse = new VInteger(new int[] { 0 });
		IValue VBoolTrue = new VInteger(new int[] { 1 });
		Column cols[] = new Column[header.length];
		for (int c = 0; c < cols.length; c++) {
			IValue[] col = new IValue[var.getDomain().length()];
			for (int r = 0; r < col.length; r++) {
				if (c == 0)
					col[r] = var.getDomain().select(r); // first column is just
														// the domain
				else {
					col[r] = r < member[c] ? VBoolFalse : VBoolTrue;
				}
			}
			cols[c] = new Column(col);
		}
		Relation rel = new Relation(-1, "Instantiation table for counter " + var.getName(), null, cols);
		GenericConstraintHeader head = new GenericConstraintHeader(header);

		// Wrapped in the instance's controller when there is one; header offset 0 since the
		// indices are already global.
		if (inst.controller >= 0) {
			addConstraint(new ControlledConstraint(inst.controller, rel), new ControlledConstraintHeader(0, inst.controller, head));
		} else
			addConstraint(rel, head);
	}

	/**
	 * The header pairs each sibling's copy of the index variable with that sibling's controller.
	 * Example: three siblings give six ids (i0, c0, i1, c1, i2, c2). Appended to the arrays
	 * directly, never wrapped in a controller.
	 */
	private void addUniquenessConstraint(ArrayList<InstancedModel> a, int localidx, boolean autoAssign) {
		int[] varids = new int[2 * a.size()];
		int i = 0;
		for (InstancedModel im : a) {
			varids[i++] = im.offset + localidx;
			varids[i++] = im.controller;
		}
		m_ConstraintHeaders.add(new GenericConstraintHeader(varids));
		m_Constraints.add(new InequalityConstraint(false));
		if (autoAssign) {
			// Auto-assign groups get a separate header with the same ids, exposed through
			// getAutoAssignHeaders.
			m_AutoAssignHeaders.add(new GenericConstraintHeader(varids));
		}
	}

	private ArrayList<IConstraintHeader> m_AutoAssignHeaders = new ArrayList<IConstraintHeader>();
	static final long serialVersionUID = 1L;

	/**
	 * Returns the live list, not a copy.
	 */
	public Collection<IConstraintHeader> getAutoAssignHeaders() {
		return m_AutoAssignHeaders;
	}

	private void addImplication(int a, int b) {
		int[] varids = new int[2];
		varids[0] = a;
		varids[1] = b;
		m_ConstraintHeaders.add(new GenericConstraintHeader(varids));
		m_Constraints.add(new ImplicationConstraint());
	}

	/**
	 * Returns the live list, ordered by offset.
	 */
	public Collection<InstancedModel> getInstances() {
		return m_Instances;
	}

	/**
	 * m_Instances is assumed to be ordered by offset as created
	 * hierarchically in appendHierarchy.
	 */
	public InstancedModel getInstancedModelForVariable(int iVarNo) {
		// Binary search over the offset-ordered instances for the one whose range [offset, offset
		// + count) holds iVarNo. Example with offsets 0, 5, 8 and counts 5, 3, 4: index 9 checks
		// instance 1, moves up, then finds instance 2; index 13 passes the last range and yields
		// null, as do negative indices and added variables.
		long time = System.currentTimeMillis();
		
		int lo = 0;
		int hi = m_Instances.size();

		do {
			// bisect range and find index for the instance according to
			// the search direction in the return values of the tests
			int i = (hi + lo) / 2;
			InstancedModel inst = m_Instances.get(i);
			if (iVarNo - inst.offset < 0)
				hi = i;
			else {
				if (iVarNo - inst.offset < inst.source.getVariableCount()) {
					// Only successful lookups add to the accumulated search time.
					searchtime += (System.currentTimeMillis() - time);
					return inst;
				}
				lo = i + 1;
			}
		} while (lo != hi);
		return null;
	}
}
