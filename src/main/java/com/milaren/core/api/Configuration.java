package com.milaren.core.api;

import com.milaren.core.ComponentBase;
import com.milaren.core.ComponentGroup;
import com.milaren.core.GenericComponent;
import com.milaren.core.SystemComponent;
import com.milaren.core.WorldComponent;
import com.milaren.core.event.PickEventListener;
import com.milaren.core.event.StateListener;
import com.milaren.core.event.StructureListener;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.plane.MeasurementPlanes;
import com.milaren.motion.MotionManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Central contract for one loaded configuration: the component tree, groups, ToA lookups,
 * listeners, measurements and the lifecycle status. Implementations expose no locking here, so
 * callers coordinate access themselves.
 */
public interface Configuration {
	// status
	public final static int STATUS_INITIALIZING = 0;
	/**
	 * Status codes returned by getStatus. They are plain ints rather than an enum, so callers
	 * compare against these constants and must not assume any ordering between them beyond their
	 * values.
	 */
	public final static int STATUS_READY = 1;
	public final static int STATUS_LOADING = 2;
	public final static int STATUS_RESETTING = 3;
	public final static int STATUS_CREATING_COMPONENT = 4;
	public final static int STATUS_POSTLOADING = 5;
	public final static int STATUS_SHUTDOWN = 6;

	/**
	 * Returns one of the STATUS_ constants above. Whether the configuration is ready for normal
	 * use should be judged from STATUS_READY, not from the other phases.
	 */
	public int getStatus();

	/**
	 * resets the configuration.
	 * 
	 * This will shutdown the services and their API for all components in the
	 * configuration.
	 */
	public void reset();

	/**
	 * Deletes all components and ToAs directly from the world folder, other components
	 * will be deleted automatically.
	 */
	public void clearConfiguration();

	/**
	 * inserts a new component of the given TOA into the configuration
	 * 
	 * @param toaid
	 *            the toa id of the ToA which the component must be part of
	 * @return the name of the created component
	 */
	public String insertComponent(String toaid);

	/**
	 * creates a new component of the given TOA into the configuration and
	 * returns the created component.
	 * <ol>
	 * <li>creates the component
	 * <li>adds the component to the component catalog
	 * <li>initializes the component if the configuration is ready
	 * <li>creates the Actions for the component if the configuration is ready
	 * </ol>
	 * 
	 * @param toaID
	 *            the toa id of the ToA which the component must be part of
	 * @return the created IComponent
	 */
	public Component createComponent(String toaID);

	/**
	 * deletes the component directly from the world e.g. without checking for
	 * dependencies etc. This is used internally to delete specific connections,
	 * and is normally called by the components old parent in order to delete the
	 * connected component or by the component itself if there is no parent
	 * actually.
	 * 
	 */
	public void deleteFromWorld(Component w);

	/**
	 * 
	 * @return viewpoint controller for the configuration
	 */
	public ViewpointController getViewpointController();

	/**
	 * returns the state holder of the given id
	 * 
	 * @param id
	 *            the id of the state holder which should be returned
	 * @return the state holder or null if the state holder does not exist
	 */
	public BaseComponent getStateHolder(String id);

	/**
	 * 
	 * @return the {@link WorldComponent} of this configuration
	 */
	public WorldComponent getWorldComponent();

	/**
	 * 
	 * @return the {@link SystemComponent} of this configuration
	 */
	public SystemComponent getSystemComponent();

	/**
	 * 
	 * @return returns the {@link WorldGroup}
	 */
	public ComponentGroup getWorldGroup();
	
	/**
	 * Returns the {@link IComponent} indicated by the relative path from the
	 * current component. The path is given by ids separated by '/' according to
	 * the usual file location syntax
	 * 
	 * @return the IComponent which is at position path relative to this
	 *         component, or <code>null</code> if not present
	 */
	public Component getComponent(String id);

	/**
	 * Returns the {@link IComponent} indicated by the given system level id.
	 * 
	 * @return the IComponent which has the given system id or <code>null</code> if
	 *         not present
	 */
	public Component getComponent(int id);

	/**
	 * returns the group with the given ID
	 * 
	 * @param id
	 *            is the ID of the {@link IGroup} which should be returned
	 * @return the {@link IGroup}
	 */
	public ComponentGroup getGroup(String id);

	/**
	 * returns an component from a TOA corresponding to the index.
	 * 
	 * @param toaid
	 *            the tOA id
	 * @param toaindex
	 *            the index of the component inside the TOA (starting with 1)
	 * @return the component or <code>null</code> if the toa or component in the toa
	 *         does not exist.
	 */
	public GenericComponent getComponentFromToa(String toaid, int toaindex);

	/**
	 * returns a List of {@link IGenericComponent}s belonging to the given toa id
	 * 
	 * @param toaid
	 *            the id of the ToA for which the list of components should be
	 *            returned
	 * @return the List of IGenericComponents
	 */
	public List<BaseComponent> getTOAComponents(String toaid);

	/**
	 * This method returns an iterator over all Components that respond to a
	 * Pick event and also to Selection.
	 * 
	 * @return iterator of IComponentBase entries
	 */
	@Deprecated
	public Iterator getSelectableComponentsIterator();

	/**
	 * This method returns a Collection of all Components that respond to a
	 * Pick event and also to Selection.
	 * 
	 * @return collection of IComponentBase entries
	 */
	@Deprecated
	public List<ComponentBase> getSelectableComponents();

	/**
	 * This method returns a List of all Components.
	 * 
	 * @return list of IComponent entries
	 */
	public List<Component> getAllComponents();

	/**
	 * Returns an Iterator over all IGroups
	 * 
	 * @return Iterator of IComponents
	 */
	public Iterable<ComponentGroup> getGroupsIterator();

	/**
	 * Returns an ArrayList<IGroup> over all IGroups
	 * 
	 * @return ArrayList of IGroup objects
	 */
	public List<ComponentGroup> getAllGroups();

	/**
	 * Returns a collection of all group IDs.
	 * 
	 * @return collection of strings
	 */
	public Collection<String> getGroupIds();

	/**
	 * Add a {@link PickedEvent} listener for all components of this
	 * configuration and all sub-components
	 */
	public void addPickedEventListener(PickEventListener pel);

	/**
	 * Remove a {@link PickedEvent} listener for all components of this
	 * configuration
	 */
	public void removePickedEventListener(PickEventListener pel);

	/**
	 * This method can be called from an {@link IComponentBase} if the component
	 * should be picked. Actions can thereby be triggered by the configuration.
	 * 
	 * @see PickedEvent
	 */
	public void componentPicked(BaseComponent pickedComponent);

	/**
	 * Adds a listener to all structural changes in the configuration.
	 * 
	 * @param changeListener
	 *            the {@link StructureListener} which should be notified of
	 *            structural changes
	 */
	public void addStructureListener(StructureListener changeListener);

	/**
	 * Removes a listener to all structural changes in the configuration.
	 * 
	 * 
	 * @param changeListener
	 *            the {@link StructureListener} which should be removed from the
	 *            notification of structural changes
	 */
	public void removeStructureListener(StructureListener changeListener);

	/**
	 * adds a {@link StateListener} to all state variables in the configuration
	 * 
	 * @param changeListener
	 *            the state change listener
	 */
	public void addStateListener(StateListener changeListener);

	/**
	 * removes a {@link StateListener} to all state variables in the
	 * configuration
	 * 
	 * @param changeListener
	 *            the StateChangeListener which should be removed
	 */
	public void removeStateListener(StateListener changeListener);

	/**
	 * returns true if the configuration is ready for use. Else configuration is
	 * not ready.
	 * <ol>
	 * <li>you can still add new non 'base' components (Example: you cant create
	 * a new turbine)
	 * <li>states are not processed
	 * <li>Calculations are not done.
	 * </ol>
	 * This should only be called from ConfigurationFactory.
	 * 
	 * @return Returns true if finish ok
	 */
	public boolean finishConfiguration();

	/**
	 * The measurement planes used for measuring
	 * 
	 * @return {@link MeasurementPlanes}
	 */
	public MeasurementPlanes getMeasurementPlanes();

	/**
	 * adds a Measurement to the configuration.
	 * 
	 * @param me
	 *            the {@link Measurement} to add
	 */
	public void addMeasurement(Measurement me);

	/**
	 * @return the {@link MotionManager} of the configuration
	 */
	public MotionManager getMotionManager();

	/**
	 * 
	 * @return returns an list of all measurements
	 */
	public List<Measurement> getMeasurements();

	/**
	 * The measurement will be removed from the measurenent list.
	 * 
	 * @param meas
	 *            is the {@link Measurement} which should be removed
	 */
	public void deleteMeasurement(Measurement meas);

	/**
	 * creates a component of the given ToA and disables all states of all
	 * StateVariables after their initvalues have been set
	 * 
	 * @param id
	 *            the ToA id
	 * @param initvalues
	 *            a Map contaigning initvalues for all StateVarialbes in id to
	 *            setup the new component
	 * @return the created component
	 */
	public Component createComponentWithInitvalues(String id,
			Map<String, String> initvalues);

	/**
	 * Returns the ids of all generic components, which pair with getAllGenericComponents and can
	 * be passed back to resolveComponents.
	 */
	public Collection<String> getAllGenericComponentIDs();

	/**
	 * 
	 * @return a List of all Generic components in the configuration
	 */
	public List<BaseComponent> getAllGenericComponents();

	/**
	 * 
	 * @param comps
	 *            the ids of the components
	 * @return a list of {@link IComponent}s for the ids in comps
	 */
	public List<BaseComponent> resolveComponents(Collection<String> comps);

	/**
	 * 
	 * @return a List of all root components
	 */
	public List<Component> getRootComponents();
}
