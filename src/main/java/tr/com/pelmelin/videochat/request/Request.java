/*
 * Pairs a Runnable job with a RequestIdentifier tag and a RequestStatus, and is itself a Runnable
 * whose run hands off to the job and logs the outcome through the active logger.
 */
package tr.com.pelmelin.videochat.request;

import tr.com.pelmelin.videochat.logger.LogLevel;
import tr.com.pelmelin.videochat.logger.LoggerKt;

public class Request implements Runnable {
	
	private Runnable job;
	private RequestIdentifier requestIdentifier;
	private RequestStatus requestStatus;
	
	public Request() {
		// Every request starts as Waiting; run never changes the status, only setRequestStatus
		// does.
		requestStatus = RequestStatus.Waiting;
	}
	
	public Request(RequestIdentifier requestIdentifier, Runnable job) {
		this.requestIdentifier = requestIdentifier;
		this.job = job;
		requestStatus = RequestStatus.Waiting;
	}
	
	@Override
	public void run() {
		// A null job, as after the no-argument constructor without setJob, just logs a warning.
		if (this.job != null) {
			this.job.run();
			// Logged after the job returns, so nothing is logged at INFO if the job throws.
			LoggerKt.getActiveLogger().log("Request Queue: Request is running: " + this.requestIdentifier, LogLevel.INFO);
		} else {
			LoggerKt.getActiveLogger().log("Request Queue: request.run() has been called but, the job is null: " + this.requestIdentifier, LogLevel.WARNING);
		}
	}
	
	// GETTERS
	
	public Runnable getJob() {
		return job;
	}
	
	public RequestIdentifier getRequestIdentifier() {
		return requestIdentifier;
	}
	
	public RequestStatus getRequestStatus() {
		return requestStatus;
	}
	
	// SETTERS
	
	public void setJob(Runnable job) {
		this.job = job;
	}
	
	public void setRequestIdentifier(RequestIdentifier requestIdentifier) {
		this.requestIdentifier = requestIdentifier;
	}
	
	public void setRequestStatus(RequestStatus requestStatus) {
		this.requestStatus = requestStatus;
	}

}
