package com.milaren.configit.vtlogic.connector;

import com.velvetia.concurrent.FutureExt;
import com.milaren.configit.vtlogic.api.IOperation;
import com.milaren.configit.vtlogic.serializables.VTLogicSelection;
import com.milaren.configit.vtlogic.serializables.VTLogicValue;
import com.milaren.configit.vtlogic.serializables.VTLogicVariable;
import com.milaren.configit.vtlogic.utils.OperationsQueue;
import com.milaren.configit.vtlogic.utils.VTLogicDebugInfoProvider;
import com.milaren.core.proto.ConstraintData;
import com.milaren.core.proto.LogicData;
import com.milaren.core.state.Constraint;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.logic.LogicController;
import com.milaren.util.concurrent.LaunderThrowable;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VTLogic implementation of LogicController.
 * Using {@code VTLogicEngine} to manage the connection to VTLogic
 */
public class VTLogicController extends LogicController
{
    private static final Logger logger = LoggerFactory.getLogger(VTLogicController.class);
    private VTLogicDebugInfoProvider debugInfoProvider;
    private final VTLogicConnector connector;

    private final Callable<VTLogicEngine> engineInitializer;
    private VTLogicEngine engine;
    private final String typename;

    private OperationsQueue pendingOperations = new OperationsQueue();
    private Map<String /*varid*/, VTLogicConstraint> constraints = new HashMap<>();
    private boolean isInitiated = false;

    /**
     * Creates a controller for the logic of {@code LogicData}.
     * @param data Logic data that this controller should work with.
     *             This data describes the product logic (model) file.
     * @param state State, holding variables {@code VTLogicConstraint} can manage.
     * @param engineProvider Provider that loads the logic for this data.
     * @param vtLogicConnector The logic connector, currently associated with this controller.
     */
    public VTLogicController(
        LogicData data,
        StateVector state,
        VTLogicProvider engineProvider,
        VTLogicConnector vtLogicConnector
    ){
        super(data, state);

        connector = vtLogicConnector;
        // The engine is built lazily, so no logic file is loaded until the controller is first
        // enabled or initialised.
        engineInitializer = () -> initEngine(data, engineProvider);
        debugInfoProvider = new VTLogicDebugInfoProvider();
        typename = data.getFileName();
        logger.debug("Created enabled={} controller for: {}", isEnabled(), typename);
    }


    /*
        Loads logic and create a engine instance.
     */
    private VTLogicEngine initEngine(LogicData data
            , VTLogicProvider engineProvider){
        // Each constraint's rule reference becomes an observed variable, so the engine reports
        // changes only for variables some constraint can act on.
        Collection<String> observedIds = getObservedVariables(data);
        VTLogicEngine engine = new VTLogicEngine(this, observedIds, engineProvider.get(data));
        return engine;
    }

    /*
        Detect all constraints for this logic and creates list of
        variables, which needs to be tracked.
     */
    private static Collection<String> getObservedVariables(LogicData data){
        Collection<String> observedVariableIds = new ArrayList<>();
        for (ConstraintData constraintData : data.getConstraints())
        {
            String id = constraintData.ruleRef;
            observedVariableIds.add(id);
        }
        return observedVariableIds;
    }

    /*
        Returns loaded engine instance and load a new one, if not done.
     */
    private VTLogicEngine getEngine(){
        if(engine != null)
            return engine;

        // The load runs through a future, and get() below blocks the caller until it finishes; the
        // future is only kept so debug info can report loading progress.
        Future<VTLogicEngine> pEngine = FutureExt.submit(engineInitializer);
        debugInfoProvider.setEngine(pEngine);
        if (!pEngine.isDone())
            logger.debug(DebugController.DEV,"VT Logic engine '{}' is still loading", typename);

        try{
            engine = pEngine.get();
            return engine;
        } catch (InterruptedException e){
            // The interrupt flag is restored for the caller, which then receives a null engine.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e){
            // A failed load is logged, not thrown; getEngine returns null, and later engine calls
            // fail on that null.
            logger.error("Problem obtaining VT Logic engine '" + typename + "'", LaunderThrowable.launderThrowable(e.getCause()));
            return null;
        }
    }

    /**
     * Returns {@code VTLogicConstraint} for a variable.
     * @param varid Id of the variable.
     * @return The {@code VTLogicConstraint} for the variable,
     * if there is one for the id given; Otherwise, {@code null}.
     */
    public VTLogicConstraint lookupConstraint(String varid) {
        return constraints.get(varid);
    }

    /**
     * Assign a variable with a value. While the controller is disabled,
     * the selection is only queued.
     * @param selection Selection of value for a variable.
     * @return {@code false} if the selection was rejected, otherwise {@code true}.
     */
    public boolean setVar(VTLogicSelection selection){
        // Selections are always queued first; while the controller is disabled they accumulate and
        // are applied together on reenabled().
        pendingOperations.add(selection);
        if (!isEnabled())
            return true;

        return applyPendingOperations();
    }

    /*
        Apply batch selections to a logic instance and notify this to
        all observers.
     */
    private boolean applyPendingOperations() {

        // The queue is snapshotted and cleared before applying, so a selection added during
        // propagation lands in a fresh batch instead of the one in flight.
        OperationsQueue operations = OperationsQueue.copy(pendingOperations);
        pendingOperations.clear();

        boolean accepted = apply(operations);

        // Observers are notified only when the engine accepted the batch; on rejection nothing is
        // propagated and false is returned.
        if(accepted)
            accepted = propagate(operations);

        return accepted;
    }

    /*
        Apply batch selections to a logic instance.
     */
    private boolean apply(OperationsQueue operations) {

        logger.debug(DebugController.SUBIN, "assigning the following selections to logic system on the component '{}':", getState().getHolder().getID());
        for(IOperation operation : operations.getOperations()){
            logger.debug("logicvar: '{}'", operation);
        }

        // This assumes init() or reenabled() has already loaded the engine; otherwise engine is
        // null here.
        boolean accepted = engine.apply(operations);

        if (!accepted) {
            logger.warn("Failed to find a valid solution including the new selections. Rolling back.");
            logger.debug(DebugController.SUBOUT, "Failed finding solution");
        }
        else
            logger.debug(DebugController.SUBOUT, "assigned selections to logic");
        return accepted;
    }

    /*
        Notify all observes for a batch of selections.
     */
    private boolean propagate(OperationsQueue queue) {
        Collection<IOperation> operations = queue.getOperations();
        // Each variable id is passed once, even when several operations in the batch touch it.
        boolean accepted = propagateChanges(operations.stream().map(a -> a.getVariableId()).distinct().collect(Collectors.toList()));
        if (!accepted) {
            logger.error("Something refused to receive the solution found including the new selections :");
            for (IOperation operation : operations) {
                String varid = operation.getVariableId();
                logger.error("logicvar: '{}'", varid);
            }
        }
        return accepted;
    }

    /*
        Notify all observes for a batch of selections.
     */
    private boolean propagateChanges(Collection<String> assignments)
    {
        logger.debug(DebugController.SUBIN, "Notifying changed vars after last statepropagation");
        List<String> changedVars = engine.getChangedVariables();
        // With no changes there is nothing to notify, except on the first pass after enabling,
        // where assignments must still be pushed.
        if(changedVars.size() == 0 && !isEnabling)
            return true;
        Set<String> changes = new HashSet<>();
        changes.addAll(changedVars);
        // On the first pass after enabling, the assigned variables are notified too, minus those
        // the engine holds as selections; on later passes the variables just assigned are
        // excluded, since their owners caused the change.
        if (isEnabling){
            List<String> selections = engine.getSelections().stream().map(s -> s.getVariableId()).collect(Collectors.toList());
            changes.addAll(assignments);
            changes.removeAll(selections);
            // Clearing the flag here makes the enabling behaviour apply to exactly one
            // propagation.
            isEnabling = false;
        } else {
            changes.removeAll(assignments);
        }
        // The change list is cleared before notifying, so changes produced during notification are
        // collected for the next round.
        engine.resetChanges();

        if(logger.isDebugEnabled())
            logger.debug("Resolve yielded {} vars changed: {}", changedVars.size(), changedVars);
        boolean ok = true;
        for (String changedVar : changes)
        {
            VTLogicConstraint changedHandle = lookupConstraint(changedVar);
            if (changedHandle == null)
            {
                logger.debug("Nobody is listening for changes to var: {}", changedVar);
                continue;
            }
            logger.debug("Notifying changed var: {}", changedVar);
            // Notification stops at the first constraint that refuses, so later constraints do not
            // see this solution.
            boolean flag = changedHandle.notifyRollback(true);
            if(!flag){
                logger.error("NotifyRollback unhandled on: {}",changedHandle);
                ok = false;
                break;
            }
            ok = ok && flag;
        }
        logger.debug(DebugController.SUBOUT, "Finished notifying changed vars");
        return ok;
    }

    /**
     * Resets a variable (assigned values removed).
     * @param varid Id of the variable.
     */
    public void unsetVar(String varid){
        // Removing a queued operation affects only pending work; nothing is applied while the
        // controller is disabled.
        pendingOperations.remove(varid);
        if (!isEnabled())
            return;
        applyPendingOperations();
    }

    /**
     * Returns the domain of a variable.
     * @param varid Id of the variable.
     * @return The values in the domain of the variable.
     */
    public Collection<VTLogicValue> getDomain(String varid){
        return engine.getDomain(varid);
    }

    /**
     * Check whether variable is selected.
     * Currently always returns {@code false}.
     * @param varid Identifying the variable.
     * @return {@code false}.
     */
    public boolean isSelected(String varid){
        // TODO: Implement detection of selected variables;
        return false;
    }

    /**
     * Initializes the controller and loads the engine when enabled.
     */
    @Override
    public void init(){
        super.init();
        // Records whether the engine was loaded now, so delayedInit loads it once later if the
        // controller starts out disabled.
        isInitiated = isEnabled();
        if(isEnabled())
            engine = getEngine();
    }

    /**
     * Finishes the controller.
     *
     * @return The result of the base implementation.
     */
    @Override
    public boolean finish(){
        return super.finish();
    }

    /**
     * Prepare the logic system for a reenabled controller
     * and applies the pending operations.
     */
    @Override
    public void reenabled(){
        super.reenabled();
        // The engine must be loaded and constraints initialised before the queued operations are
        // applied.
        delayedInit();
        applyPendingOperations();
        logger.debug("Enabling controller for {}", engine);
    }

    /*
        Load the engine instance if requited and
        initiate all associated constraints.
     */
    private void delayedInit(){
        if(isInitiated)
            return;
        engine = getEngine();
        // Constraints created while disabled were never initialised in createConstraint, so they
        // are initialised here.
        for(VTLogicConstraint constraint : constraints.values()){
            if(!constraint.isInitiated())
                constraint.init();
        }
        isInitiated = true;
    }

    /**
     * Closes the engine on a separate thread and cleans up the controller.
     */
    @Override
    public void cleanUp(){

        // The engine is closed on a separate thread so cleanup does not wait for the service
        // provider to shut down; super.cleanUp() may finish first.
        Thread cleaner = new Thread(() -> {
                if(engine != null)
                    engine.close();
        });
        cleaner.start();
        super.cleanUp();
    }

    /**
     * Resets all observed logic variables without calling Notify on them
     */
    @Override
    public void reset(){
        try
        {
            logger.debug(DebugController.NOTE, "Resetting engine-vars");
            // Only the pending change list is dropped; selections in the engine are kept, and no
            // constraint is notified.
            engine.resetChanges();
            logger.debug(DebugController.NOTE, "engine-var reset done");
        }
        catch (Exception exp)
        {
            logger.error("Could not reset vars: {}" , exp);
        }
    }

    /**
     * Creates a constraint, registers it by name and
     * initializes it when the controller is enabled.
     *
     * @param data Constraint data to create the constraint from.
     */
    @Override
    protected Constraint createConstraint(ConstraintData data) throws Exception
    {
        VTLogicConstraint constraint = new VTLogicConstraint(data, this);
        // Constraints are keyed by name, and changed-variable ids are looked up against these
        // keys, so a name must match its variable id to receive notifications.
        constraints.put(constraint.getName(), constraint);
        if (isEnabled())
            constraint.init();
        return constraint;
    }

    /**
     * Get a variable by id.
     * @param varid Id of the variable, needed for retrieval.
     * @return The instance of a new variable or a null reference if variable not found.
     */
    public VTLogicVariable getVariable(String varid){
        return engine.getVariable(varid);
    }

    /**
     * Get status of product model rules
     * @return The SAP status of the current model.
     */
    public boolean isSAP() {
        return engine.isSAP();
    }

    /**
     * Get currently selected values
     * @return List of selections
     */
    public Collection<VTLogicValue> getAssignedValues(String varid)  {
        // Throws if the engine cannot supply the variable, because there is no null check.
        return engine.getVariable(varid).getAssignedValues();
    }

    /**
     * Get the legal values at a priority.
     * @param varid Id of the variable.
     * @param priority At what priority layer to retrieve.
     * @return All available values which can be assigned.
     */
    public Collection<VTLogicValue> getLegalValues(String varid, int priority) {
        return engine.getLegalValues(varid, priority);
    }

    /**
     * Returns debug info for a variable.
     * @param name Name of the variable, to get information from.
     * @return Additional debug information for the variable.
     */
    public Map<String, String> getDebugStateInfo(String name){
        return debugInfoProvider.getDebugStateInfo(name);
    }

    /**
     * Returns native (debug) information.
     * @return Additional debug information for the variable.
     */
    @Override
    public String getNativeSaveInfo() {
        return debugInfoProvider.getNativeSaveInfo();
    }

    @Override
    public List<List<String>> getDebugStateInfo() {
        return debugInfoProvider.getDebugStateInfo();
    }

    @Override
    public String getDebugStateFormatString() {
        return VTLogicDebugInfoProvider.getDebugStateFormatString();
    }
}
