package com.milaren.configit.vtlogic.connector;

import com.milaren.configit.pmconnector.PMEngine;
import com.milaren.configit.vtlogic.api.IServiceProvider;
import com.milaren.configit.vtlogic.serializables.VTLogicModel;
import com.milaren.configit.vtlogic.serializables.VTLogicSelection;
import com.milaren.configit.vtlogic.serializables.VTLogicState;
import com.milaren.configit.vtlogic.serializables.VTLogicType;
import com.milaren.configit.vtlogic.serializables.VTLogicValue;
import com.milaren.configit.vtlogic.serializables.VTLogicVariable;
import com.milaren.configit.vtlogic.utils.OperationsQueue;
import com.milaren.configit.vtlogic.utils.VTLogicComparer;
import com.milaren.configit.vtlogic.utils.VTLogicSaveInfoProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to manage connection for VTLogic connections.
 * Wrapper class for {@code IServiceProvider}.
 *
 */
public class VTLogicEngine {

    /**
     * VTLogicEngine messages are logged under the PMEngine logger category.
     */
    private static final Logger logger = LoggerFactory.getLogger(PMEngine.class);

    private VTLogicModel currentModel;
    private List<String> changelist;
    private VTLogicController controller;
    private final IServiceProvider<VTLogicType, VTLogicValue, VTLogicVariable, VTLogicModel> serviceProvider;

    /**
     * Instantiats a new engine.
     * @param controller Controller owning this engine.
     * @param observedIds Ids of the variables to observe.
     * @param serviceProvider Service provider of the loaded logic.
     */
    public VTLogicEngine(
        VTLogicController controller
        ,Collection<String> observedIds
        , IServiceProvider<VTLogicType, VTLogicValue, VTLogicVariable, VTLogicModel> serviceProvider
    ){
        this.controller = controller;
        this.serviceProvider = serviceProvider;

        // Registering the observed ids returns the first model, which serves as the baseline for
        // later change detection.
        currentModel = this.serviceProvider.updateObservedVariables(observedIds);
    }

    /**
     * Closes the service provider and disposes used resources.
     */
    public void close(){
        serviceProvider.close();
    }

    /**
     * Get a list with id's of all variables, whick has been changed, since last solution update.
     * @return Collection of variable id's.
     */
    public List<String> getChangedVariables(){
        // Null means no changes since the last reset; an empty list is returned so callers need no
        // null check.
        return changelist != null ? changelist : Arrays.asList();
    }

    /**
     * Reset all changed variables.
     */
    public void resetChanges(){
        changelist = null;
    }

    /**
     * Apply the list of operations to instance of VT logic.
     * @param queue Operations to apply.
     * @return {@code true} if solution updated without conflicts.
     */
    public boolean apply(OperationsQueue queue){
        VTLogicModel model = serviceProvider.apply(queue.getOperations());
        // Change detection compares the new and previous state at priority Integer.MIN_VALUE; the
        // model is replaced even when the result is not accepted.
        changelist = VTLogicComparer.findDifferences(model.getState(Integer.MIN_VALUE), currentModel.getState(Integer.MIN_VALUE));
        currentModel = model;

        return currentModel.getAccepted();
    }

    /**
     * Assign a variable a value.
     * @param selections Selections to assign
     * @return {@code true} if solution updated without conflicts.
     */
    public boolean assign(Collection<VTLogicSelection> selections){

        VTLogicModel model = serviceProvider.assign(selections);
        changelist = VTLogicComparer.findDifferences(model.getState(Integer.MIN_VALUE), currentModel.getState(Integer.MIN_VALUE));
        currentModel = model;

        return currentModel.getAccepted();
    }

    /**
     * Unassigns a variable.
     * @param varid Id of the variable.
     */
    public void unassign(String varid){

        VTLogicModel model = serviceProvider.unassign(varid);
        changelist = VTLogicComparer.findDifferences(model.getState(Integer.MIN_VALUE), currentModel.getState(Integer.MIN_VALUE));
        currentModel = model;
    }

    /**
     * Domains are cached per variable and never invalidated; an unknown variable caches an empty
     * list, which is kept afterwards.
     */
    private  Map<String, Collection<VTLogicValue>> domainCache = new HashMap<>();

    /**
     * Return the domain for a given class variable.
     * @param varid Id of the class variable.
     * @return The cached domain values of the variable.
     */
    public Collection<VTLogicValue> getDomain(String varid){

        if(!domainCache.containsKey(varid)){
            Collection<VTLogicValue> domain = requestDomain(varid);
            domainCache.put(varid, domain);
        }

        return domainCache.get(varid);
    }
    private Collection<VTLogicValue> requestDomain(String varid){
        VTLogicVariable classVar = getVariable(varid);
        return classVar != null
            ? classVar.getDomain()
            : Arrays.asList();
    }

    public void updateObservedVariables(Collection<String> varids){
        currentModel = serviceProvider.updateObservedVariables(varids);
    }

    /**
     * Get a variable by id, for the current priority.
     * @param varid ID of the variable.
     * @return A new instance of a variable.
     */
    public VTLogicVariable getVariable(String varid){
        return getVariable(varid, Integer.MIN_VALUE);
    }

    /**
     * Get a variable by id, for the given priority.
     * @param varid ID of the variable.
     * @param priority Priority layer of the state to read from.
     * @return A new instance of a variable.
     */
    public VTLogicVariable getVariable(String varid, int priority){
        // Variable not observed yet: observe it and read the refreshed state.
        VTLogicState state = currentModel.getState(priority);
        // A missing state or variable means the id is not yet observed; it is registered and the
        // state read again, which replaces currentModel.
        if(state == null || state.getVariable(varid) == null){
            updateObservedVariables(Arrays.asList(varid));
            state = currentModel.getState(priority);
        }
        // If the variable is still missing after registering, null is returned; if the state is
        // still null, this throws.
        return state.getVariable(varid);
    }

    /**
     * Returns the SAP status of the product model rules.
     * @return The SAP status of the current model.
     */
    public boolean isSAP(){
        return currentModel.isSAP();
    }

    public Collection<VTLogicValue> getLegalValues(String varid, int priority) {
        VTLogicState state = currentModel.getState(priority);
        try {
            // A missing state or variable throws inside this block, so callers receive null
            // instead of an exception.
            return state.getVariable(varid).getLegalValues();
        } catch (Exception e) {
            logger.error("Failed retrieving the Legal Values of variable '{}' at prioity '{}' ", varid, priority);
            return null;
        }
    }

    public Collection<VTLogicVariable> getObservedVariables(){
        return currentModel.getObservedVariables();
    }

    /**
     * Retrieves a collection of all selections.
     * @return A collection of {@code VTLogicSelection}.
     */
    public Collection<VTLogicSelection> getSelections(){
        return currentModel.getSelections();
    }

    public String getNativeSaveInfo() {
        return VTLogicSaveInfoProvider.getNativeSaveInfo(currentModel);
    }
}
