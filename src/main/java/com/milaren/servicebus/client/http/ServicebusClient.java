/*
 * Runs remote jobs through a RemoteJobFactory and reports each reply to a single listener. addJob
 * stores the request and listener. If a definition is keyed by the request id, addJob also copies
 * that definition's parameters into the request and takes its path. execute then asks the factory
 * for a RemoteJob built from the stored request, path and scaled timeout, and passes this object
 * as the response handler. responseReceived forwards the reply to the stored listener. Because the
 * request, listener and path live in fields, addJob must come before execute, and each addJob
 * replaces the pair stored by the previous call.
 */
package com.milaren.servicebus.client.http;

import com.milaren.servicebus.client.ConnectionParameter;
import com.milaren.servicebus.client.JobClient;
import com.milaren.servicebus.client.JobListener;
import com.milaren.servicebus.client.JobReply;
import com.milaren.servicebus.client.JobRequest;
import com.milaren.servicebus.client.JobType;
import com.milaren.servicebus.client.RemoteJob;
import com.milaren.servicebus.client.RemoteJobDefinition;
import com.milaren.servicebus.client.RemoteJobFactory;
import com.milaren.servicebus.client.RemoteResponseHandler;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServicebusClient implements JobClient, RemoteResponseHandler {

    private static final Logger logger = LoggerFactory.getLogger(ServicebusClient.class
            .getCanonicalName());

    private final RemoteJobFactory jobFactory;
    /**
     * Definitions keyed by request id; empty for the factory-based constructor, so there the
     * constructor's path is always used.
     */
    private final Map<String, RemoteJobDefinition> jobs;
    private JobListener listener;
    private JobRequest jobRequest;
    private String path;
	/**
	 * Multiplied by 1000 before it reaches the factory, so 5 is passed on as 5000.
	 */
	private final long timeout;

    /**
     * The path stays null until a matching definition is found; timeout is unboxed here and must
     * not be null.
     */
    public ServicebusClient(ConnectionParameter connParam,
                            Map<String, RemoteJobDefinition> jobs, Long timeout) {
        this.jobFactory = new HttpJobFactory(connParam,
                new HttpJsonTranslator());
        this.jobs = jobs;
		this.timeout = timeout;
    }

    /**
     * No definitions are looked up here, and the timeout defaults to 5.
     */
    public ServicebusClient(RemoteJobFactory jobFactory, String path) {
        this.jobFactory = jobFactory;
        this.jobs = Collections.emptyMap();
        this.path = path;
		this.timeout = 5;
    }

	@Override
	public long timeout() {
		return this.timeout;
	}

    @Override
    public JobRequest requestFor(JobType type, String id) {
        return new JsonJobRequest(type, id);
    }

    @Override
    public void addJob(JobRequest jobRequest, JobListener listener) {
        this.jobRequest = jobRequest;
        this.listener = listener;
        addJobParameters();
    }

    /**
     * On a hit, this overwrites both the request's parameters and the path. On a miss, the path is
     * whatever an earlier call or the constructor left.
     */
    private void addJobParameters() {
        String jobId = jobRequest.getId();
        RemoteJobDefinition jobDefinition = jobs.get(jobId);
        if (jobDefinition == null) {
            // no definition: keep the current path and parameters
            return;
        }
        Map<String, String> parameters = jobDefinition.parameters;
        jobRequest.setJobParameters(parameters);
        path = jobDefinition.path;
    }

    @Override
    public void execute() {
        // Uses the request from the latest addJob, so addJob must run first.
        RemoteJob job = jobFactory.jobFor(jobRequest, path, timeout * 1000);
        job.execute(this);
    }

    @Override
    public void responseReceived(JobReply message) {
        // Goes to the listener given in the most recent addJob.
        listener.jobDone(message);
    }
}
