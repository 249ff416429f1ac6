package com.milaren.servicebus.client;

public interface JobClient
{
    /**
     * Construct a request based on the specified parameters.
     *
     * @param type of job to perform
     * @param identifier for the job
     * @return request that can be passed to {@link #addJob(JobRequest, JobListener)}
     */
    JobRequest requestFor(JobType type, String identifier);

    /**
     * Adds a job to the client, to be executed when {@link #execute()} is invoked.
     *
     * @param request has to have been constructed by this client
     * @param listener listener that will receive the result or timeout
     */
    void addJob(JobRequest request, JobListener listener);

    /**
     * Executes all jobs. After registering the jobs with
     * {@link JobClient#addJob(JobRequest, JobListener)}. Listeners will be called about the result (or a timeout) of
     * the job.
     */
    void execute();

    /**
     * @return the timeout in milliseconds.
     */
    long timeout();
}
