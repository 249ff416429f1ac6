/*
 * Connects a frame component to a subsystem exchange that runs over XML strings. The constructor
 * builds an exchanger, an environment handler and an environment generator around the same owner,
 * then reads optional constants from the supplied dataset: the role holding the output chains,
 * whether this side is master, and which state variable reports job status. On the requesting
 * side, createRequest marks the job processing and serializes the role's chains plus the generated
 * environment; handleResponse later applies the returned values and clears the dirty flag. On the
 * receiving side, handleRequest stores and applies an incoming request, and createResponse answers
 * it.
 */
package com.milaren.core.subsystem;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.Role;
import com.milaren.core.connection.chain.ChainData;
import com.milaren.core.frame.FrameController;
import com.milaren.core.frame.FrameControllerData;
import com.milaren.core.saveload.SLComponent;
import com.milaren.core.state.RoleVar;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.StateVector;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubSystemController extends FrameController {
	private static final Logger logger = LoggerFactory
			.getLogger(SubSystemController.class);
	private final ComponentState owner;
	private final SubSystemExchanger exchanger;
	private final EnvironmentHandler environmentHandler;
	private final EnvironmentGenerator environmentGenerator;
	private final String id;

	private static final String CONSTANT_SUBSYSTEMROLE = "subsystemrole";
	private static final String CONSTANT_ISMASTER = "ismaster";

	/**
	 * Used when the dataset has no role constant; getSSRole looks this name up in the owner's
	 * state vector on every call.
	 */
	private String subsystemrole = "lineup";
	/**
	 * Stays true when the constant is absent, but structure events are only subscribed to when the
	 * constant is present and equals "true".
	 */
	private boolean ismaster = true;
	private boolean isDirty = true;

	private StateVar jobStatusVariable;
	private static final String CONSTANT_JOBSTATUS = "job_status";
	private static final String VAL_JOBSTATUS_EMPTY = "empty";
	private static final String VAL_JOBSTATUS_PROCESSING = "processing";
	private static final String VAL_JOBSTATUS_PENDING = "pending";
	private static final String VAL_JOBSTATUS_FINISHED = "finished";
	private static final String VAL_JOBSTATUS_READY = "ready";

	public void setIsDirty(boolean value) {
		// OR-assignment: passing true marks the controller dirty, while passing false never clears
		// it; only handleResponse resets the flag. Any call made while dirty rewrites the status
		// to pending, even one that passes false.
		this.isDirty |= value;
		if (isDirty) {
			updateJobStatus(VAL_JOBSTATUS_PENDING);
		}
	}

	public SubSystemController(ComponentState frame, FrameControllerData data) {
		this.owner = frame;
		this.id = data.getID();
		this.exchanger = new SubSystemExchanger(owner);
		this.environmentHandler = new EnvironmentHandler(owner, data);
		this.environmentGenerator = new EnvironmentGenerator(this, owner, data);
		// Runs last because initData may call environmentGenerator, which must already exist.
		this.initData(data.getSupData());
	}

	private void initData(Dataset data) {
		if (data == null) {
			logger.error("Surprisingly no data supplied on '{}'", this);
			return;
		}

		if (data.existConstant(CONSTANT_SUBSYSTEMROLE)) {
			this.subsystemrole = data.getConstantValue(CONSTANT_SUBSYSTEMROLE);
		}
		if (data.existConstant(CONSTANT_ISMASTER)) {
			// Case-sensitive, so "TRUE" or "yes" gives false.
			this.ismaster = "true"
					.equals(data.getConstantValue(CONSTANT_ISMASTER));

			if (ismaster) {
				this.environmentGenerator.listenForStructureEvents();
			}
		}
		if (data.existConstant(CONSTANT_JOBSTATUS)) {
			String jobStatusVarId = data.getConstantValue(CONSTANT_JOBSTATUS);
			StateVector stateVector = owner.getStateVector();
			// The status variable is bound only if it exists; otherwise jobStatusVariable stays
			// null and every later status update does nothing.
			if (stateVector.existVar(jobStatusVarId)) {
				jobStatusVariable = stateVector.getVar(jobStatusVarId);
				updateJobStatus(VAL_JOBSTATUS_EMPTY);
			}
		}
	}

	private void updateJobStatus(String jobStatus) {
		if (jobStatusVariable != null) {
			jobStatusVariable.setValue(jobStatus);
		}
	}

	@Override
	public String getID() {
		return this.id;
	}

	@Override
	public ComponentState getOwner() {
		return this.owner;
	}

	public boolean isMaster() {
		return this.ismaster;
	}

	@Override
	public FrameControllerData.FrameControllerType getFrameType() {
		return FrameControllerData.FrameControllerType.SUBSYSTEM;
	}

	@Override
	public void updateFrameComponent() {
	}

	@Override
	public boolean finish() {
		return true;
	}

	public Role getSSRole() {
		Role role = owner.getStateVector().getRole(subsystemrole);
		if (role == null) {
			logger.error("No subsystem role '{}' found on {}", subsystemrole,
					owner);
		}
		return role;
	}

	private Collection<ChainData> getOutputChains() {
		// Assumes the configured role is a RoleVar; any other Role implementation causes a
		// ClassCastException here.
		RoleVar role = (RoleVar) getSSRole();
		if (role == null) {
			return null;
		}

		return role.getData().getChains();
	}

	public String createRequest() {
		updateJobStatus(VAL_JOBSTATUS_PROCESSING);

		Collection<ChainData> chains = getOutputChains();
		Collection<SLComponent> environment = environmentGenerator
				.getEnvironmentSaveComponents();
		// A missing role yields null chains, and the exchanger then writes a request with no
		// signature.
		return exchanger.createRequest(chains, environment);
	}

	public void handleRequest(String fileContent) {
		exchanger.handleRequest(fileContent, environmentHandler);
	}

	public String createResponse() {
		return exchanger.createResponse();
	}

	public void handleResponse(String fileContent) {
		exchanger.handleResponse(fileContent);
		updateJobStatus(VAL_JOBSTATUS_FINISHED);
		// Finished is written and then immediately overwritten, so the status variable ends up
		// holding ready.
		updateJobStatus(VAL_JOBSTATUS_READY);
		this.isDirty = false;
	}

	public boolean hasRequest() {
		return exchanger.hasRequest();
	}

	public void setDummyRequest(String request) {
		exchanger.setDummyRequest(request);
	}
}
