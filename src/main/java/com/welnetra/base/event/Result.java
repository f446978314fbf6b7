package com.welnetra.base.event;

/**
 * The outcome of an operation: a status, a message and its output.
 */
public class Result<S,M,O>{
	public S status;
	public M message;
	public O output;

	public Result(S status,M message,O output){
		this.status=status;
		this.message=message;
		this.output=output;
	}
}
