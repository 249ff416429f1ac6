/*
 * Translates between the owner's state vector and XML exchange documents. A request holds a
 * signature, with one parameter per mirror chain carrying target id, source id, the source's
 * current value, direction and settype, plus the environment as clip XML. handleRequest or
 * setDummyRequest stores the parsed request in a field that createResponse and hasRequest read, so
 * one of them must run before createResponse, which otherwise returns null. A variable is looked
 * up by target id on the receiving side and by source id on the requesting side.
 */
package com.milaren.core.subsystem;

import com.milaren.core.ComponentState;
import com.milaren.core.connection.chain.ChainData;
import com.milaren.core.connection.chain.ChainType;
import com.milaren.core.saveload.SLComponent;
import com.milaren.core.saveload.clipboard.SLClip;
import com.milaren.core.state.Direction;
import com.milaren.core.state.StateVar;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubSystemExchanger {

	private static final Logger logger = LoggerFactory
			.getLogger(SubSystemExchanger.class);

	private final ComponentState owner;

	/**
	 * Replaced by each handleRequest or setDummyRequest, and set to null when the incoming string
	 * fails to unmarshal.
	 */
	private ExchangeData exchangeData_persisted_request;

	public SubSystemExchanger(ComponentState component) {
		this.owner = component;
	}

	private Collection<SignatureParameter> createSignature(
			Collection<ChainData> chains) {
		Collection<SignatureParameter> signature = new ArrayList<SignatureParameter>();

		for (ChainData chain : chains) {
			// Non-mirror chains are skipped, so the signature can be shorter than the chain
			// collection, or empty.
			if (chain.getChainType() != ChainType.MIRROR) {
				logger.error("Chain type was not '{}'", ChainType.MIRROR);
				continue;
			}

			String sourceid = chain.refvar;
			if (!owner.getStateVector().existVar(sourceid)) {
				logger.error("Source variable not found - id: '{}'", sourceid);
				continue;
			}

			String targetid = chain.getChained();
			Direction dir = chain.getDirection();
			String value = this.owner.getStateVector().getVar(sourceid)
					.getValue().getID();
			// Every parameter built here is a constraint, so the receiving side applies it with
			// setConstantConstraint rather than setValue.
			String settype = "constraint";

			SignatureParameter sigParameter = new SignatureParameter(targetid,
					sourceid, value, dir, settype);

			signature.add(sigParameter);
		}

		return signature;
	}

	private EnvironmentParameter createEnvironment(
			Collection<SLComponent> environmentData) {
		SLClip clip = SLClip.createClipNoNormalize(environmentData);

		// createClipNoNormalize keeps the components as given; the clip's unified XML becomes the
		// environment payload.
		String xml = clip.toTag().toUnifiedXML();
		return new EnvironmentParameter(xml);
	}

	private Collection<SLComponent> getRequestEnvironment() {
		if (this.exchangeData_persisted_request == null) {
			// no request mounted
			return null;
		}
		return SubSystemHelper
				.unmarshalEnvironment(exchangeData_persisted_request);
	}

	public String createRequest(Collection<ChainData> chains,
			Collection<SLComponent> environmentData) {

		Collection<SignatureParameter> signature = null;
		// Null inputs leave the matching part null; both nulls still marshal an ExchangeData with
		// neither a signature nor an environment.
		if (chains != null) {
			signature = createSignature(chains);
		}
		EnvironmentParameter environment = null;
		if (environmentData != null) {
			environment = createEnvironment(environmentData);
		}
		ExchangeData exchangeData = new ExchangeData(signature, environment);

		return SubSystemHelper.marshalExchangeData(exchangeData);
	}

	public String createResponse() {
		
		if (this.exchangeData_persisted_request == null) {
			return null;
		}
		
		Collection<SignatureParameter> signature = this.exchangeData_persisted_request
				.getSignature();

		// update values only for IN parameters.
		for (SignatureParameter sigParameter : signature) {
			// Values are written into the stored request's own parameter objects, so the stored
			// request holds the latest answer. Each value is read from the variable named by the
			// target id.
			if (sigParameter.getDirection() == Direction.IN) {
				String sourceid = sigParameter.getTarget();
				if (!owner.getStateVector().existVar(sourceid)) {
					logger.error("Source variable not found - id: '{}'",
							sourceid);
					continue;
				}

				String value = this.owner.getStateVector()
						.getVar(sourceid).getValue().getID();

				sigParameter.setValue(value);
			}
		}

		// The environment is left null, so a response carries only the signature.
		ExchangeData exchangeData = new ExchangeData(signature, null);

		return SubSystemHelper.marshalExchangeData(exchangeData);
	}

	public void handleRequest(String fileContent,
			EnvironmentHandler environmentHandler) {
		this.exchangeData_persisted_request = SubSystemHelper
				.unmarshalExchangeData(fileContent, ExchangeData.class);

		// Applies the requester's OUT values to this side's variables, named by target id. If
		// unmarshalling failed, this call and getRequestEnvironment both see null, and the handler
		// receives null.
		updateSignatureValues(this.exchangeData_persisted_request, Direction.OUT);

		Collection<SLComponent> environment = getRequestEnvironment();

		environmentHandler.handleEnviroment(environment);
	}

	public void handleResponse(String fileContent) {
		ExchangeData exchangeData = SubSystemHelper.unmarshalExchangeData(
				fileContent, ExchangeData.class);

		// Only IN parameters are applied; their values were filled in by the other side's
		// createResponse and land in the variables named by source id.
		updateSignatureValues(exchangeData, Direction.IN);
	}

	private void updateSignatureValues(ExchangeData exchangeData,
			Direction direction) {
		// unmarshalling failed, nothing to apply
		if (exchangeData == null) {
			return;
		}
		Collection<SignatureParameter> signature = exchangeData.getSignature();

		for (SignatureParameter sigParameter : signature) {
			if (sigParameter.getDirection() != direction) {
				continue;
			}

			String id = null;
			// IN parameters resolve to the source variable and OUT parameters to the target
			// variable, matching how each side names its own state.
			switch (direction) {
			case IN:
				id = sigParameter.getSource();
				break;
			case OUT:
				id = sigParameter.getTarget();
				break;
			default:
				continue;
			}

			if (!owner.getStateVector().existVar(id)) {
				logger.error("Variable not found - id: '{}'",
						id);
				continue;
			}
			
			StateVar var = owner.getStateVector().getVar(id);

			String value = sigParameter.getValue();
			// A parameter whose settype is not exactly "constraint" is applied as a plain value.
			if (sigParameter.getSettype().equals("constraint")) {
				var.setConstantConstraint(value);
			} else {
				var.setValue(value);
			}
		}
	}

	public void setDummyRequest(String fileContent) {
		this.exchangeData_persisted_request = SubSystemHelper
				.unmarshalExchangeData(fileContent, ExchangeData.class);
	}

	public boolean hasRequest() {
		return this.exchangeData_persisted_request != null;
	}
}
