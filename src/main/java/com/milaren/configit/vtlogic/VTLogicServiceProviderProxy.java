/*
 * Forwards each provider call to a .NET-side object over one socket-based ServiceHandler shared by
 * all instances, and identifies that object by a generated id. Construction sends Create with the
 * model file name. Later calls send Initialize, Apply, Assign, Unassign or Update with a JSON or
 * plain string payload and read back a VTLogicModel. The status field holds the last Create or
 * Close reply and drives close and getShutdownStatus.
 */
package com.milaren.configit.vtlogic;

import com.google.gson.Gson;
import com.milaren.configit.vtlogic.api.IOperation;
import com.milaren.configit.vtlogic.api.IServiceProvider;
import com.milaren.configit.vtlogic.net.ServiceHandler;
import com.milaren.configit.vtlogic.serializables.VTLogicModel;
import com.milaren.configit.vtlogic.serializables.VTLogicSelection;
import com.milaren.configit.vtlogic.serializables.VTLogicType;
import com.milaren.configit.vtlogic.serializables.VTLogicValue;
import com.milaren.configit.vtlogic.serializables.VTLogicVariable;

import java.io.File;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A proxy class for the .NET side logic provider.
 * Implements IServiceProvider
 */
public class VTLogicServiceProviderProxy implements IServiceProvider<VTLogicType, VTLogicValue, VTLogicVariable, VTLogicModel> {

    private static final Logger logger = LoggerFactory.getLogger(VTLogicServiceProviderProxy.class);

    private static final ServiceHandler serviceHandler;

    static {
        logger.info("VT Logic - using Sockets.");
        serviceHandler = new ServiceHandler("localhost");
        // ID is declared below without an initializer, so this assignment gives the value that
        // numbering starts from.
        ID = 0;
    }

    private static int ID;

    private static synchronized String generateId(String prefix) {
        // For example, the first proxy for /models/car.vtl gets car.vtl[0], and the next proxy for
        // any file gets the suffix [1]. Synchronized keeps concurrent constructors from sharing a
        // number.
        String id = prefix + '[' + ID + ']';
        ID++;
        return id;
    }

    private final String id; // ID of an object on the .Net side. The VTLogicServiceProviderProxy serves as its proxy.
    private ServiceStatus status;

    public VTLogicServiceProviderProxy(String filename) {
        this.id = generateId(new File(filename).getName());
        status = serviceHandler.callMethod(id, "Create", filename, ServiceStatus.class);
        // A failed Create is only logged; the proxy is still returned, and its status holds
        // whatever the handler replied.
        if (status != ServiceStatus.RUNNING) {
            logger.error("Could not create .NET side logic provider with ID: " + id);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    @Override
    public void close() {
        // Only STOPPED ends the call early; after an ERROR or RUNNING status the Close call is
        // sent again.
        if (status == ServiceStatus.STOPPED) {
            logger.info("Logic provider (ID: {}) service already closed.", id);
            return;
        }

        status = serviceHandler.callMethod(id, "Close", "-", ServiceStatus.class);
        if (status == ServiceStatus.ERROR) {
            logger.error("Unable to close logic provider (ID: {}) service properly", id);
        }
    }

    @Override
    public boolean getShutdownStatus() {
        return status == ServiceStatus.STOPPED || status == ServiceStatus.ERROR;
    }

    @Override
    public VTLogicModel initialize() {
        return serviceHandler.callMethod(id, "Initialize", null, VTLogicModel.class);
    }

    @Override
    public VTLogicModel apply(Collection<IOperation> operations) {
        Gson gson = new Gson();
        // Gson turns the collection into a JSON array string, which is the payload that the .NET
        // side receives.
        String payload = gson.toJson(operations);
        return serviceHandler.callMethod(id, "Apply", payload, VTLogicModel.class);
    }

    @Override
    public VTLogicModel assign(Collection<VTLogicSelection> assignments) {
        Gson gson = new Gson();
        String payload = gson.toJson(assignments);
        return serviceHandler.callMethod(id, "Assign", payload, VTLogicModel.class);
    }

    @Override
    public VTLogicModel unassign(String variableId) {
        return serviceHandler.callMethod(id, "Unassign", variableId, VTLogicModel.class);
    }

    @Override
    public VTLogicModel updateObservedVariables(Collection<String> variableIds) {
        Gson gson = new Gson();
        String payload = gson.toJson(variableIds);
        return serviceHandler.callMethod(id, "Update", payload, VTLogicModel.class);
    }
}
