/*
 * Holds one call to the .NET server: toString gives the line sent, such as
 * "SetLogLevel;handler;DEBUG", and classOfT tells ServiceResponse which type to decode the reply
 * into.
 */
package com.milaren.configit.vtlogic.net;

public class ServiceRequest<T> 
{
	public final String action;
	public final String senderId;
	public final String args;
	public final Class<T> classOfT;
	
	public ServiceRequest( final String action, final String senderId, final String args, final Class<T> clazz )
	{
		this.action = action;
		this.senderId = senderId;
		this.args = args;
		this.classOfT = clazz;
	}
	
	@Override
	public String toString()
	{
		return action + ";" + senderId + ";" + args;
	}
	

}
