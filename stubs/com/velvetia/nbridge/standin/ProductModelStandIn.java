// Stand-in for the .NET product-model runtime (Configit.Runtime.dll: ProductModel, Variable, Value, Assignment,
// Conflict and their collections), which NBridge reaches in the .NET runtime and which cannot be had here. It
// answers the members that com.milaren.configit.runtime calls, from the model file that CreateFromVT names, read
// as a RuleModel (JSON, see RuleModel): the legal values and value states follow from the rules and the current
// assignments. Only the user's assignments are kept; a value the rules leave alone for a variable is shown as
// assigned by the system.
package com.velvetia.nbridge.standin;

import com.velvetia.nbridge.NBridgeException;
import com.velvetia.nbridge.NEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProductModelStandIn {

	public static final String PRODUCT_MODEL = "Configit.Runtime.ProductModel";
	private static final String PM_TYPE = "Configit.Runtime.PMType";
	private static final String VALUE_STATE = "Configit.Runtime.ValueState";

	/**
	 * An object of the runtime: answers the members (methods and get_ properties) its callers invoke.
	 */
	public interface NetObject {
		String cliType();

		Object invoke(String member, Object[] args) throws NBridgeException;
	}

	/**
	 * A runtime object of one fixed type.
	 */
	private abstract static class Typed implements NetObject {

		private final String cliType;

		Typed(String cliType) {
			this.cliType = cliType;
		}

		@Override
		public String cliType() {
			return cliType;
		}
	}

	private ProductModelStandIn() {
	}

	public static boolean hasType(String cliType) {
		return PRODUCT_MODEL.equals(cliType);
	}

	/**
	 * The static members of ProductModel: CreateFromVT(file, nativeDir) and CreateFromProductModel(model).
	 */
	public static Object invokeStatic(String cliType, String member, Object[] args) throws NBridgeException {
		if (PRODUCT_MODEL.equals(cliType) && "CreateFromVT".equals(member)) {
			if (!(args[0] instanceof String))
				throw new NBridgeException("the product-model stand-in reads models from files only, not " + args[0]);
			String file = (String) args[0];
			try {
				return new Model(new File(file).getName().replaceFirst("\\.vtz$", ""), new RuleModel(file));
			} catch (IOException | RuntimeException e) {
				throw new NBridgeException("Unable to read the model " + file, e);
			}
		}
		if (PRODUCT_MODEL.equals(cliType) && "CreateFromProductModel".equals(member)) {
			Model source = (Model) args[0];
			return new Model(source.name, source.rules);
		}
		throw unknown(cliType, member);
	}

	private static NBridgeException unknown(String cliType, String member) {
		return new NBridgeException("The stand-in of '" + cliType + "' has no member '" + member + "'");
	}

	private static NEnum type(String name) {
		return new NEnum(PM_TYPE, name);
	}

	/**
	 * A model and the user's assignments on it.
	 */
	private static final class Model extends Typed {

		private final String name;
		private final RuleModel rules;
		private final Map<String, List<String>> assigned = new LinkedHashMap<String, List<String>>();
		private final Map<String, Variable> variables = new LinkedHashMap<String, Variable>();
		private String lastAssigned;

		Model(String name, RuleModel rules) {
			super(PRODUCT_MODEL);
			this.name = name;
			this.rules = rules;
			for (String id : rules.variables.keySet())
				variables.put(id, new Variable(this, id));
		}

		@Override
		public Object invoke(String member, Object[] args) throws NBridgeException {
			switch (member) {
				case "get_FullyQualifiedName":
				case "get_PresentationName":
				case "ToString":
					return name;
				case "get_ModelType":
					return new NEnum("Configit.Runtime.ModelType", "StandardVt");
				case "get_AllVariables":
				case "get_Variables":
					return new Collection(new ArrayList<NetObject>(variables.values()));
				case "get_Groups":
				case "get_AllFunctions":
				case "get_Languages":
					return new Collection(Collections.<NetObject> emptyList());
				case "get_HasConflict":
					return !rules.consistent(assigned);
				case "GetConflict":
					return new Conflict(conflicting());
				case "GetAssignments":
					return new Collection(assignments(args.length == 0 ? null : ((NEnum) args[args.length - 1]).getValue()));
				case "Reset":
					assigned.clear();
					lastAssigned = null;
					return null;
				default:
					throw unknown(PRODUCT_MODEL, member);
			}
		}

		/**
		 * @return the other assigned variables that cannot hold together with the last assignment, else all of them
		 */
		private List<NetObject> conflicting() {
			List<NetObject> result = new ArrayList<NetObject>();
			for (String id : assigned.keySet()) {
				if (id.equals(lastAssigned))
					continue;
				Map<String, List<String>> pair = new LinkedHashMap<String, List<String>>();
				pair.put(id, assigned.get(id));
				if (lastAssigned != null)
					pair.put(lastAssigned, assigned.get(lastAssigned));
				if (!rules.consistent(pair))
					result.add(variables.get(id));
			}
			if (result.isEmpty()) {
				for (String id : assigned.keySet())
					result.add(variables.get(id));
			}
			return result;
		}

		/**
		 * @param author "User" for the user's assignments, "Constraint" for the values the rules leave alone, null
		 *            for both
		 */
		private List<NetObject> assignments(String author) {
			List<NetObject> result = new ArrayList<NetObject>();
			for (Variable variable : variables.values()) {
				List<String> values = assigned.get(variable.id);
				if (values != null && (author == null || "User".equalsIgnoreCase(author))) {
					result.add(new Assignment(variable.id, values));
				} else if (values == null && (author == null || "Constraint".equalsIgnoreCase(author))) {
					List<String> legal = rules.legalValues(assigned, variable.id);
					if (legal.size() == 1)
						result.add(new Assignment(variable.id, legal));
				}
			}
			return result;
		}
	}

	private static final class Variable extends Typed {

		private final Model model;
		private final String id;

		Variable(Model model, String id) {
			super("Configit.Runtime.Variable");
			this.model = model;
			this.id = id;
		}

		private Value value(String name) {
			return new Value(name, model.rules.typeOf(id));
		}

		private List<NetObject> values(List<String> names) {
			List<NetObject> result = new ArrayList<NetObject>();
			for (String name : names)
				result.add(value(name));
			return result;
		}

		private String state(String value) {
			List<String> own = model.assigned.get(id);
			if (own != null && own.contains(value))
				return "UserAssigned";
			Map<String, List<String>> others = new LinkedHashMap<String, List<String>>(model.assigned);
			others.remove(id);
			if (!model.rules.allows(others, id, value))
				return model.rules.allows(Collections.<String, List<String>> emptyMap(), id, value) ? "Forceable" : "Blocked";
			if (own == null && model.rules.legalValues(model.assigned, id).size() == 1)
				return "SystemAssigned";
			return "Assignable";
		}

		private static String name(Object value) {
			return value instanceof Value ? ((Value) value).name : String.valueOf(value);
		}

		@Override
		public Object invoke(String member, Object[] args) throws NBridgeException {
			switch (member) {
				case "get_FullyQualifiedName":
				case "get_PresentationName":
				case "ToString":
					return id;
				case "get_Type":
					return type(model.rules.typeOf(id));
				case "get_Values":
				case "get_Domain":
				case "get_OriginalDomain":
					return new Collection(values(model.rules.variables.get(id)));
				case "get_AssignedValues": {
					List<String> own = model.assigned.get(id);
					return new Collection(values(own == null ? Collections.<String> emptyList() : own));
				}
				case "get_AssignedValue": {
					List<String> own = model.assigned.get(id);
					if (own != null)
						return value(own.get(0));
					List<String> legal = model.rules.legalValues(model.assigned, id);
					return legal.size() == 1 ? value(legal.get(0)) : value("");
				}
				case "GetState":
					return new NEnum(VALUE_STATE, state(name(args[0])));
				case "GetLegalValueString":
					return String.join(",", model.rules.legalValues(model.assigned, id));
				case "Assign": {
					String value = name(args[0]);
					boolean disjoin = args.length > 1 && "Disjoin".equalsIgnoreCase(((NEnum) args[1]).getValue());
					List<String> own = model.assigned.get(id);
					if (!disjoin || own == null)
						model.assigned.put(id, own = new ArrayList<String>());
					if (!own.contains(value))
						own.add(value);
					model.lastAssigned = id;
					return null;
				}
				case "RemoveAssignment":
					model.assigned.remove(id);
					return null;
				case "get_HasCustomType":
				case "get_IntervalValuesAllowed":
				case "get_ExtraValuesAllowed":
					return false;
				case "get_ShowAs":
					return "";
				default:
					throw unknown(cliType(), member);
			}
		}
	}

	private static final class Value extends Typed {

		private final String name;
		private final String type;

		Value(String name, String type) {
			super("Configit.Runtime.Value");
			this.name = name;
			this.type = type;
		}

		@Override
		public Object invoke(String member, Object[] args) throws NBridgeException {
			switch (member) {
				case "get_Name":
				case "get_FullyQualifiedName":
				case "get_PresentationName":
				case "ToString":
					return name;
				case "get_Type":
					return type(type);
				case "get_IsInterval":
				case "get_IsAnyValue":
					return false;
				default:
					throw unknown(cliType(), member);
			}
		}
	}

	private static final class Assignment extends Typed {

		private final String variable;
		private final List<String> values;

		Assignment(String variable, List<String> values) {
			super("Configit.Runtime.Assignment");
			this.variable = variable;
			this.values = new ArrayList<String>(values);
		}

		@Override
		public Object invoke(String member, Object[] args) throws NBridgeException {
			switch (member) {
				case "get_VariableName":
					return variable;
				case "get_Values": {
					List<NetObject> result = new ArrayList<NetObject>();
					for (String value : values)
						result.add(new Value(value, "String"));
					return new Collection(result);
				}
				case "ToString":
					return variable + " = " + String.join(",", values);
				default:
					throw unknown(cliType(), member);
			}
		}
	}

	private static final class Conflict extends Typed {

		private final List<NetObject> variables;

		Conflict(List<NetObject> variables) {
			super("Configit.Runtime.Conflict");
			this.variables = variables;
		}

		@Override
		public Object invoke(String member, Object[] args) throws NBridgeException {
			if ("get_ConflictingAssignments".equals(member))
				return new Collection(variables);
			throw unknown(cliType(), member);
		}
	}

	/**
	 * An enumerable collection (IEnumerable) of runtime objects.
	 */
	private static final class Collection extends Typed {

		private final List<NetObject> items;

		Collection(List<NetObject> items) {
			super("System.Collections.IEnumerable");
			this.items = items;
		}

		@Override
		public Object invoke(String member, Object[] args) throws NBridgeException {
			switch (member) {
				case "GetEnumerator":
					return new Enumerator(items);
				case "get_Count":
					return items.size();
				default:
					throw unknown(cliType(), member);
			}
		}
	}

	private static final class Enumerator extends Typed {

		private final List<NetObject> items;
		private int index = -1;

		Enumerator(List<NetObject> items) {
			super("System.Collections.IEnumerator");
			this.items = items;
		}

		@Override
		public Object invoke(String member, Object[] args) throws NBridgeException {
			switch (member) {
				case "MoveNext":
					return ++index < items.size();
				case "get_Current":
					return items.get(index);
				default:
					throw unknown(cliType(), member);
			}
		}
	}
}
