package com.milaren.configit.vtlogic.net;

import com.google.gson.Gson;

public class ServiceResponse<T> 
{
	public final T payload;
	
	public static <T> ServiceResponse<T> parse( final String response, final Class<T> clazz )
	{
		// An empty reply, or a null reply after a lost connection, gives a null payload.
		final T object = response == null || response.isEmpty() ? null : new Gson().fromJson( response, clazz );
		return new ServiceResponse<T>( object );
	}
	
	private ServiceResponse( T payload )
	{
		this.payload = payload;
	}

}
