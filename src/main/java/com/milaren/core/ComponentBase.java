package com.milaren.core;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateValue;
import com.milaren.core.connection.Connection;
import com.milaren.core.connection.ConnectionFactory;
import com.milaren.core.event.PickEvent;
import com.milaren.core.event.PickType;
import com.milaren.core.event.StructureEventGenerator;
import com.milaren.core.event.StructureListener;
import com.milaren.core.geometry.GeometryData;
import com.milaren.core.proto.ComponentClassType;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.proto.VisualData;
import com.milaren.core.state.BaseVar;
import com.milaren.core.state.RoleVar;
import com.milaren.util.Pickable;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;
import com.milaren.visual.component.VisualComponent;
import com.milaren.visual.component.VisualSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridge between the proto layer and the structural layer. It stores state,
 * creates the visual component and delegates to the structuralComponent on
 * certain operations
 *
 * @see StructuralComponent
 */
public abstract class ComponentBase extends ComponentInfo implements Pickable {

	private static final Logger logger = LoggerFactory.getLogger(ComponentBase.class.getName());

	/** world that owns this component */
	private final World world; 

	/** visual representation of this component */
	private VisualComponent visual;
	
	/** name of the main visual component on this class */
	public static final String MAIN_VISUAL_NAME = "visual";

	private StructureEventGenerator structureEventGenerator = null;

	/** handles parent/child structure and keeps track of master connection and locks on component */
	private StructuralComponent struct = null; 

	/** if true, the master is the "world" - not really part of the component structure */
	private boolean hasWorldAsMaster = false;

	private final StructuralControllerProvider structuralControllerProvider;

	/** separator between the parts of a role path */
	public final static char DELIMETER_ROLEPATH = ':';

	public ComponentBase(final World world, final ComponentType typeData, int idNumber,
			String id) {
		super(typeData, idNumber, id);

		this.world = world;
		this.structuralControllerProvider = new StructuralControllerProvider();
				
		initDeleteMode();
	}

	/**
	 * Initializes the structure and the visual component from the type data
	 * and creates the structure event generator.
	 * 
	 * @throws Exception
	 */
	public void init() throws Exception {
		ComponentType type = getTypeData();

		
		logger.debug(DebugController.SUBIN, "number : " + getIDNumber() + ", type " + type.getID());

		initStructure();

		initVisual(type);
		
		logger.debug(DebugController.SUBOUT, "node {} constructed",  this.getID());

		structureEventGenerator = new StructureEventGenerator();
	}

	private void initStructure() {
		struct = new StructuralComponent((ComponentState) this);
	}

	private final void initVisual(ComponentType typedata) throws Exception {
		VisualData visualData = typedata.getVisualData(MAIN_VISUAL_NAME);
		if(visualData==null) return;
		
		VisualController visualController = this.world.getVisualController();
		
		String owner = this.getID()+":"+visualData.getID();
		VisualNode main = visualController.getVisualNode(visualData, owner+":mainnode");
		if(main==null)
			throw new IllegalArgumentException("Could not get nodes from Proto: " + visualData);
		GeometryData geodata = typedata.getGeometry();

		Vector3f offset=null;
		if (geodata.offset != null)
			offset = new Vector3f(geodata.offset);

		visual=new VisualComponent(
				main,
				visualController,
				visualData,
				owner,
				this,
				offset);
	}
	
	@Override
	public final void pick(double time) {
		this.getWorld().getVisualController().disableUpdates();
		
		unPickSensor();
		pick(true);
		
		this.getWorld().getVisualController().enableUpdates();
	}
	
	abstract void unPickSensor();
	
	public final void pick() {
		pick(false);	
	}
	
	public final void pick(boolean fromGui) {
		// A PARTOF component forwards the pick to its master, recursively, so the whole assembly
		// is picked. Without a master it logs a warning and is picked itself.
		if (this.getClassType() == ComponentClassType.PARTOF) {
			if (this.hasMaster()) {
				ComponentBase parent = (ComponentBase) this.getMaster();
				logger.trace(DebugController.MARK,
						"found a 'partof'-component. Picking 'parent' : {}/{}",
						this, parent);
				parent.pick(fromGui);
				return;
			}
			logger.warn("found a 'partof'-component, but found no parent : "+this);
		}

		world.componentPicked(this, fromGui);
	}

	@Override
	public final void mouseOver(boolean isover, double time) {
		getWorld().sendPickEvent(new PickEvent(
				isover ?  PickType.MOUSEOVER_IN : PickType.MOUSEOVER_OUT,
						this, getID())
		);
	}
	
	@Override
	public void mousePressed(boolean isDown, double time) {
	}

	public final void addToNode(VisualHandle parentnode) {
		visual.addToNode(parentnode);
	}

	public void removeFromParentNode() {
		if (visual != null)
			visual.removeFromParentNode();
	}

	@Override
	public boolean isChild() {
		// must be hasParent - a child that is sublinked must be counted as child
		return hasParent();
	}

	@Override
	public boolean isSublinked() {
		return hasLinkParent();
	}

	public boolean hasParent() {
		return struct.hasParent();
	}

	@Override
	public BaseComponent getParent() {
		return struct.getParentComponent();
	}

	@Override
	public GenericComponent getLinkParent() {
		return struct.getLinkParent();
	}

	@Override
	public String getParentID() {
		if (!hasParent())
			return null;
		return getParent().getID();
	}

	private boolean isLinkOwner() {
		return (getClassType() == ComponentClassType.LINKOWNER); 
	}

	@Override
	public List<Component> getLinkMesh() {
		// Only link-class components and link owners have a mesh; every other component gets an
		// immutable empty list.
		if (!isLinkClass() && !isLinkOwner()) {
			return Collections.emptyList();
		}
		// A link owner's mesh is the union of the meshes of its sublinked children. A component
		// that appears in more than one child mesh is not removed as a duplicate.
		if (isLinkOwner()) {
			List<Component> result = new ArrayList<>();
			for (Component subchild : struct.getSubLinked()) {
				result.addAll(subchild.getLinkMesh());
			}
			return result;
		}
		List<ComponentBase> temp = new ArrayList<>();
		List<Component> mesh = new ArrayList<>();
		buildLinkMesh(temp);
		mesh.addAll(temp);

		return mesh;
	}

	public List<Component> getLineComponents() {
		if (isLinkOwner()) {
			return ((ComponentState) this).getLineController("").getLineComponents();
		}
		// Returns null, not an empty list, when the component is neither a link owner nor inside
		// one.
		if (hasLinkParent()) {
			return ((ComponentBase) getLinkParent())
					.getLineComponents();
		}

		return null;
	}

	@Override
	public boolean isAncestor(BaseComponent ancestor) {
		if (this == ancestor)
			return true;
		// The link parent is followed before the ordinary parent, so a sublinked child reaches its
		// ancestors through the link owner.
		if (hasLinkParent()) {
			return ((ComponentBase) getLinkParent()).isAncestor(ancestor);
		}
		if (hasParent()) {
			return ((ComponentBase) getParent()).isAncestor(ancestor);
		}
		return false;
	}

	@Override
	public BaseComponent getStructuralRoot() {
		if (isStructuralRoot())
			return this;
		if (hasLinkParent()) {
			return getLinkParent();
		}
		if (hasParent()) {
			if (!getParent().isComponent()) {
				logger.error("found a non-component parent - not implement");
				return getParent();
			} else {
				return ((ComponentBase) getParent()).getStructuralRoot();
			}
		}
		logger.error(DebugController.DEV,
				"getStructuralRoot - unhandled situation. '{}' is not structural root, nor has parent or linkparent.", this);
		// Fallback when no root can be found: the world component is returned instead of null.
		return getWorld().getWorldComponent();
	}

	

	/**
	 * A link-class component is a root only when it has no link parent. Any other component is a
	 * root when it has no parent.
	 */
	private boolean isStructuralRoot() {
		if (isLinkClass()) {
			if (hasLinkParent()) {
				return false;
			}
			return true;
		} else
			if (!hasParent())
				return true;
		return false;
	}

	@Override
	public List<Component> getDescendants() {
		List<Component> result = new ArrayList<>();
		List<Component> children = getChildren();
		for (Component component : children) {
			result.add(component);
			result.addAll(component.getDescendants());
		}
		// For a link owner, the mesh members and their descendants are added too, because they are
		// not among its ordinary children.
		if (isLinkOwner()) {
			List<Component> submesh = this.getLinkMesh();
			if (submesh != null) {
				for (Component component : submesh) {
					result.add(component);
					result.addAll(component.getDescendants());
				}
			}
		}
		return result;
	}

	@Override
	public String getRole() {
		if (isLinkMeshed()) {
			if(isRootOfLinkMesh()) {
				return "head of links";	
			}
			if(isLeafOfLinkMesh()) {
				return "tail of links";		
			}
			return "linked";
		}
		if (!isChild())
			return "free";

		// Any other child's role is the ID of the parent variable that holds it.
		return struct.getParentVar().getID();
	}

	@Override
	public String getRolePath() {
		if (isStructuralRoot())
			return this.getTypeID();
		if(isLinkClass()) {
			return getTypeID();
		}
		if (!getParent().isComponent()) {
			logger.error("found a non-component parent - not implement");
			return getParent().getID();
		}
		return ((ComponentBase) getParent()).getRolePath()
				+ DELIMETER_ROLEPATH + getRole();
	}

	/**
	 * Like getRolePath, but follows the master chain, not the parent chain, and ends at the first
	 * component without a master.
	 */
	public String geGeometricPath() {
		if (!hasMaster()) {
			return getTypeID();
		}
		if (!getMaster().isComponent()) {
			logger.error("found a non-component parent - not implement");
			return getMaster().getID();
		}
		return ((ComponentBase) getMaster()).geGeometricPath()
				+ DELIMETER_ROLEPATH + getRole();
	}

	protected boolean isLinkMeshed() {
		return struct.isLinkMeshed();
	}

	protected boolean isRootOfLinkMesh() {
		return struct.isRootOfLinkMesh();
	}

	protected boolean isLeafOfLinkMesh() {
		return struct.isLeafOfLinkMesh();
	}
	
	@Override
	public Connection getConnection(BaseComponent id) {
		return struct.getConnection(id);
	}
	@Override
	public Iterable<Connection> getConnections() {
		return struct.getConnections();
	}

	/**
	 * Follows masters up to the topmost component. A non-component master, such as the world, ends
	 * the walk at this component.
	 */
	public ComponentState getRoot() {
		if (!hasMaster())
			return (ComponentState) this;
		GenericComponent master = getMaster();
		if (master.isComponent()) {
			return ((ComponentBase) master).getRoot();
		}
		return (ComponentState) this;
	}

	@Override
	public BaseComponent getGeometricRoot() {
		return getRoot();
	}

	/**
	 * If true, the component is a slave of another component
	 */
	@Override
	public final boolean hasMaster() {
		return struct.hasMaster();
	}

	public final boolean isSlave() {
		return struct.hasMaster(); 
	}


	@Override
	public GenericComponent getMaster() {
		if (!hasMaster())
			return null;
		return (GenericComponent) struct.getMasterComponent();
	}

	public List<ComponentState> getVisualChildren() {
		return struct.getVisualChildren();
	}
	@Override
	public List<Component> getChildren() {
		return struct.getChildren();
	}
	
	/**
	 * The connection is created with 'other' first and this component second. Any exception is
	 * logged and reported as false.
	 */
	public final boolean connectTo(Component other) {
		logger.debug(DebugController.SUBIN, "connectTo called : {}", other);
		boolean flag = true;
		Connection con;
		try {
			con = new ConnectionFactory().create(
					(ComponentState) other, (ComponentState) this);
			flag=con.connect();
		} catch (Exception e) {
			logger.error("connectTo " + this.getID(), e);
			logger.debug(DebugController.SUBOUT, "failed connecting {} to {}", this, other);
			return false;
		}
		logger.debug(DebugController.SUBOUT, "succes={}", flag);
		return flag;
	}

	public final boolean disconnectFrom(ComponentBase other) {
		logger.debug(DebugController.SUBIN, "disconnectFrom called : {}", other);
		boolean flag = true;
		try {
			Connection con = this.getConnection(other);
			// getConnection may return null for an unrelated component; the resulting exception is
			// caught below and reported as false.
			if (!con.isConnected()) {
				logger.error(
						"not able to disconnect {} from {}. The Connection is not connected",
						this, other);
				flag = false;
			} else {
				// prevents the parent to delete itself
				struct.notDeleteOnDisconnectParent(true);
				flag = con.disconnect();
				// The flag is reset only if disconnect returns; if it throws, the flag stays set.
				struct.notDeleteOnDisconnectParent(false);
			}
		} catch (Exception e) {
			logger.error("disconnectFrom " + this.getID(), e);
			flag = false;
		}
		logger.debug(DebugController.SUBOUT, "disconnectFrom");
		return flag;
	}

	@Override
	public final boolean disconnectRole(String role) {
		BaseVar var = this.getStateVector().getVar(role);

		if (var == null) {
			logger.error("the specified role {} is not a variable on {}", role,
					this);
			return false;
		} else if (!(var instanceof RoleVar)) {
			logger.error("the specified role {} is not a component variable on {}",
					role, this);
			return false;
		} else if (var.isNone()) {
			logger.error("unable to disconnect {} from {}. The variable has value {}",
					role, this, StateValue.NONE);
			return false;
		} else {
			// The component that fills the role is the one told to disconnect, with this component
			// as its argument. The method returns true even if that disconnect fails.
			ComponentBase other = (ComponentBase) ((RoleVar) var).getComponentValue();
			other.disconnectFrom(this);
		}
		return true;
	}

	/**
	 * Frees the master through connection 'con' by calling
	 * struct.freeMaster(con), then picks this component.
	 */
	public boolean freeMaster(Connection con) {
		// Only the current master connection may be freed; any other connection is refused and
		// false is returned.
		if (struct.getMasterConnection() != con) {
			logger.error("called on a connection other than the master : {}", this);
			return false;
		}
		logger.trace(DebugController.TEST, "called on : {}", con);
		struct.freeMaster(con);
		// pick - an implicit substitute of freemaster
		pick();
		return true;
	}

	public void clearMaster() {
		struct.clearMaster();
	}

	public final void connect(Connection con) {
		// if hasWorldAsMaster, then we must remove the motion from world
		if (hasWorldAsMaster() && con.isChild(this)) {
			world.disconnectMotion(
					(ComponentMove) this);
			setWorldAsMaster(false);
		}

		struct.connect(con);
	}

	/**
	 * Disconnects 'con'. Notifies about the lost descendants, delegates the
	 * call to the structural component and then fires a removed-connection
	 * event.
	 * 
	 * @param con
	 */
	public final void disconnect(Connection con) {
		// The pre event must run while the connection still exists, so that the lost link mesh can
		// still be built. The post event runs after the structure has been recomputed.
		fireDisconnectionEvent_pre(con);
		struct.disconnect(con);
		fireDisconnectionEvent_post(con);
	}

	public final void fireConnectionEvent(ComponentState parent,
			ComponentState child) {
		// if we have a parent - we must let it know that it has a new
		// descendant
		if (this == child) {
			// partlinked will add to parent, not to linkparent
			if (struct.hasParent() && struct.getParentComponent()==parent) {
				parent.newDescendant(Collections.singletonList(this));
			} else if (struct.hasLinkParent()) {
				struct.getLinkParent().newDescendant(
						linkMeshFrom(parent, child));
			}
		}
		structureEventGenerator.fireAddedConnection(parent, child);
	}

	/**
	 * Builds the link mesh of 'child' without 'parent'.
	 */
	private List<ComponentBase> linkMeshFrom(ComponentBase parent, ComponentBase child) {
		List<ComponentBase> mesh = new ArrayList<>();
		// The parent is put in before the mesh is built so that the walk does not cross into it;
		// it is taken out again afterwards.
		mesh.add(parent);
		child.buildLinkMesh(mesh);

		// the parent is not part of the result; if the mesh contains a child
		// of a link owner while we are not one, only we are reported
		mesh.remove(parent);
		if (!isChildOfLinkOwner() && containsChildOfLinkOwner(mesh)) {
			mesh = Collections.singletonList(this);
		}
		return mesh;
	}

	private boolean containsChildOfLinkOwner(List<ComponentBase> list) {
		for (ComponentBase c : list) {
			if (c.isChildOfLinkOwner())
				return true;
		}
		return false;
	}

	/**
	 * If we are listening to this, we are still connected, but are just about
	 * to be disconnected. If 'con' is our parent connection, the parent is
	 * notified. Otherwise the link parent is notified with the mesh that is
	 * lost.
	 */
	private void fireDisconnectionEvent_pre(Connection con) {
		if (con.isChild(this)) {
			if (struct.hasParentConnection() && con == struct.getParentConnection()) {
				con.getParentAsComponent().lostDescendant(
						Collections.singletonList(this));
			} else if (struct.hasLinkParent()) {
				struct.getLinkParent().lostDescendant(
						linkMeshFrom(con.getParentAsComponent(),
								con.getChildAsComponent()));
			}
		}
	}

	/**
	 * we are no longer connected, the structure has been calculated again.
	 * Notify interested parties by calling
	 * structureEventGenerator.fireRemovedConnection().
	 * 
	 * @param con
	 */
	private void fireDisconnectionEvent_post(Connection con) {
		structureEventGenerator.fireRemovedConnection(con.getParent(), con.getChild());
	}

	/**
	 * Handle a new descendant of this component by passing it on to the
	 * parent or, if there is none, to the link parent.
	 *
	 * @param childMesh
	 */
	protected void newDescendant(List<ComponentBase> childMesh) {
		if (hasParent()) {
			((ComponentBase) getParent()).newDescendant(childMesh);
		} else if (hasLinkParent()) {
			struct.getLinkParent().newDescendant(childMesh);
		}
	}

	/**
	 * a subchild is no longer connected. If we are connected notify our parent.
	 *
	 */
	protected void lostDescendant(List<ComponentBase> childMesh) {
		if (struct.hasParentConnection()) {
			// Reached during delete, when the connection flag is still set but the parent has
			// already been cleared; the walk stops there.
			if(getParent()==null) {
				logger.error(DebugController.DEV, "'hasParent'=true but parent-connection is cleaned up - called during 'delete'?");
				return;
			}
			logger.trace(DebugController.TEST, "call recursively : {}/{}", this,
					getParent());
			((ComponentBase) getParent()).lostDescendant(childMesh);
		} else if (struct.hasLinkParent()) {
			struct.getLinkParent().lostDescendant(childMesh);
		}
	}

	/**
	 * copies all locking-connections from 'other' into current. all existing
	 * locks are cleared from the current
	 */
	public void copyXLockingConnections(ComponentBase other) {
		// Locks are always kept on the geometric root: slaves forward to getRoot().
		if (hasMaster()) {
			getRoot().copyXLockingConnections(other);
			return;
		}
		struct.copyXLockingConnections(other.struct);
	}

	public void addXLockingConnection(Connection con) {
		if (hasMaster()) {
			getRoot().addXLockingConnection(con);
			return;
		}
		struct.addXLockingConnection(con);
	}

	public void removeXLockingConnection(Connection con) {
		if (con==null) {
			logger.trace(DebugController.MARK, "removing all locking connections for {}",this.getID());
		} else {
			logger.trace(DebugController.MARK, "removing locking connection {}", con);		
		}
		// Here the call is forwarded to the root and is also applied to the local structure. A
		// null connection removes all locks.
		if (hasMaster()) {
			getRoot().removeXLockingConnection(con);
		}
		struct.removeLockingConnection(con);
	}

	public void updateXLockingConnections() {
		logger.trace(DebugController.MARK, "tests for locking connections on {}", getID());
		struct.updateXLockingConnections();
		List<ComponentState> children=getVisualChildren();
		for (ComponentBase each:children) {
			each.updateXLockingConnections();
		}
	}


	protected boolean isXLocked() {
		if(hasMaster())
			return getRoot().isXLocked();
		return struct.isXLocked();
	}

	@Override
	public VisualSource getVisual() {
		return visual;
	}
	public final VisualComponent getVisualComponent() {
		return visual;
	}
	public final boolean hasVisual() {
		return visual != null;
	}

	@Override
	public final World getWorld() {
		return world;
	}

	/**
	 * Runs from the constructor, before init(). The component's own "deletemode" constant takes
	 * precedence; only if it is absent does the world's "deletemode" table decide, with the first
	 * key this component is a type of winning. With no setting at all the field keeps
	 * DEFAULT_DELETEMODE.
	 */
	private void initDeleteMode() {
		String deletemodestr =null;
		Dataset data = getExtraData();
		if(data!=null) {
			if (data.existConstant("deletemode")) {
				deletemodestr = data.getConstantValue("deletemode");
			}
		}

		if(deletemodestr==null) {
			data = getWorld().getExtraData();
			if (data == null || !data.existTable("deletemode"))
				return;

			Map<String, String> deletemodes = data.getTableAsMap("deletemode");
			// Map iteration order decides which entry wins when several keys match this
			// component's type.
			for (Map.Entry<String, String> entry : deletemodes.entrySet()) {
				String key = entry.getKey();
				if(isTypeOfActor(key)) {
					deletemodestr=entry.getValue();
					break;
				}
			}
		}

		if(deletemodestr==null)
			return;

		deletemode = deleteMode(deletemodestr);
		// Unknown names fall back to the default instead of leaving a negative mode in the field.
		if (deletemode<0) {
			logger.error("deletemode unrecognized '{}'. Setting to default on {}", deletemodestr,this);
			deletemode = DEFAULT_DELETEMODE;
		}
		// A recognized "varvalue" setting is also replaced by the default, so canDelete only
		// reaches its VARVALUE case when the mode is set through setDeleteMode.
		if (deletemode==DELETEMODE_VARVALUE) {
			logger.error("mode=varvalue not implemented yet. Replacing with default : {}",this);
			deletemode = DEFAULT_DELETEMODE;
		}
	}

	// 1=unrestricted
	// 2=never
	// 3=only heads and tails of a link chain
	// 4=only tails of a link chain
	// 5=only where the parent var allows 'none'
	// 6=varvalue (not implemented)
	// 7=only if there are no children
	public final static int DELETEMODE_ALWAYS = 1;
	public final static int DELETEMODE_NEVER = 2;
	public final static int DELETEMODE_LINKCHAIN_HEAD_AND_TAIL = 3;
	public final static int DELETEMODE_LINKCHAIN_TAIL = 4;
	public final static int DELETEMODE_SUB_PARENTALLOW = 5;
	public final static int DELETEMODE_VARVALUE = 6;
	public final static int DELETEMODE_NO_CHILDREN = 7;
	
	
	/**
	 * Order must match the DELETEMODE_ values: the array index of a name is the mode number that
	 * deleteMode returns. Index 0 is a placeholder so that mode numbers start at 1.
	 */
	private final static String[] DELETEMODENAMES={"not_set","always","never","linkchain_ends","linkchain_tail","legal","varvalue","nochildren"};
	public final static int DEFAULT_DELETEMODE = DELETEMODE_ALWAYS;

	private static final int deleteMode(String name) {
		// Scans downward and stops before index 0, so "not_set" can never be matched and an
		// unknown or null name returns -1. Each returned index equals the matching DELETEMODE_
		// constant, e.g. "linkchain_tail" is at index 4, which is DELETEMODE_LINKCHAIN_TAIL.
		for (int i = DELETEMODENAMES.length-1; i>0;i--) {
			if (DELETEMODENAMES[i].equals(name))
				return i;
		}
		logger.error("not recognized : {}", name);
		return -1;
	}
	
	private int deletemode = DEFAULT_DELETEMODE;

	/**
		Checks if this component can be deleted in its current state.
	 */
	@Override
	public final boolean canDelete() {
		// A component that is in the middle of delete() cannot be deleted again. Status 9 is the
		// value delete() sets once it has finished.
		if (isDeleting())
			return false;
		if(getStatus()==9)
			return false;
		
		switch (deletemode) {
		case DELETEMODE_ALWAYS:
			return true;
		case DELETEMODE_NEVER:
			return false;
		case DELETEMODE_LINKCHAIN_HEAD_AND_TAIL:
			if (isLinkClass() && isLinkMeshed()) {
				return isLeafOfLinkMesh() || isRootOfLinkMesh();
			}
			return true;
			
		case DELETEMODE_LINKCHAIN_TAIL:
			if (isLinkClass() && isLinkMeshed()) {
				return isLeafOfLinkMesh();
			}
			return true;
			
			
		// A free component can always be deleted. A child can only be deleted if its parent
		// variable accepts NONE, the value the variable would take once the child is gone.
		case DELETEMODE_SUB_PARENTALLOW:
			if (!hasParent())
				return true;
			RoleVar pvar = struct.getParentVar();
			if(pvar==null) {
				logger.error("DEVERROR - has parent, but no parentvariable : "+this);
				return true;
			}
			return pvar.isLegalValue(StateValue.NONE);
			
		case DELETEMODE_VARVALUE:
			logger.error("deletemode 'varvalue' not yet implemented : {}", this);
			return true;
			
		case DELETEMODE_NO_CHILDREN:
			return struct.getNumberOfChildren()==0;
			
		default:
			logger.error("deletemode '{}' not supported", deletemode);
			return true;
		}
	}

	/**
	 * Sets the type of delete-functionality allowed by the component.
	 * 
	 * @param newmode
	 */
	public void setDeleteMode(int newmode) {
		deletemode = newmode;
	}
	/**
	 * Returns the type of delete-functionality allowed by the component.
	 */
	public int getDeleteMode() {
		return deletemode;
	}

	public StructuralComponent getStruct() {
		return struct;
	}

	/**
	 * Deletes this component. The structural controller handles the
	 * structural relationships, then the component is removed from its
	 * parent node, its motion is disconnected from the world if needed and
	 * the world is notified.
	 */
	protected void delete() {
		// Guards against re-entry, since the structural controller may call back into delete while
		// the relations are being torn down.
		if(isDeleting()) {
			logger.trace(DebugController.MARK, "already deleting : {}", this);
			return;
		}
		logger.debug(DebugController.SUBIN, "deleting : {}", getID());

		// Status 8 is set before the structural teardown and 9 after the world is notified;
		// canDelete rejects status 9.
		setStatus(8);
		
		// handle structural issues
		StructuralController controller = structuralControllerProvider.get(this);
		controller.delete();
		
		removeFromParentNode();
		
		// A free component whose motion is driven by the world must be detached from it, just as
		// in connect().
		if(hasWorldAsMaster())
			world.disconnectMotion((ComponentMove) this);

		world.removeMe(this);  //notify the world, that this component is removed

		setStatus(9);
		logger.debug(DebugController.SUBOUT, "deleting  - finished deleting : {}", this);
	}

	void cleanupVisualComponent() {
		if (visual != null)
			visual.cleanUp();
		visual=null;
	}
	
	public void setWorldAsMaster(boolean flag) {
		this.hasWorldAsMaster = flag;
	}

	private boolean hasWorldAsMaster() {
		return this.hasWorldAsMaster;
	}

	@Override
	public final boolean isResetting() {
		return super.isResetting() || isDeleting();
	}
	/**
	 * The visual is cleaned up and nulled and the event generator is dropped. After dispose, the
	 * visual, listener and connection-event methods would throw on the null fields.
	 */
	protected void dispose() {
		// A failure to detach from the scene node is only logged, so the rest of the cleanup still
		// runs.
		try {
			removeFromParentNode();
		} catch (Exception e) {
			logger.error("dispose.removeFromParentNode", e);
		}
		cleanupVisualComponent();
		struct.dispose();
		structureEventGenerator.cleanup();
		structureEventGenerator = null;
	}

	@Override
	public final void addStructureListener(StructureListener listener) {
		structureEventGenerator.addStructureListener(listener);
	}

	@Override
	public void removeStructureListener(StructureListener listener) {
		structureEventGenerator.removeStructureListener(listener);
	}

	/**
	 * Sets the link-parent connection on the structural component.
	 */
	public void setLinkParentConnection(Connection con) {		
		struct.setLinkParentConnection(con);
	}

	protected boolean isChildOfLinkOwner() {
		return struct.isChildOfLinkOwner();
	}

	protected boolean hasLinkParent() {
		return struct.hasLinkParent();
	}

	protected void buildLinkMesh(List<ComponentBase> mesh) {
		struct.buildLinkMesh(mesh);
	}

}
