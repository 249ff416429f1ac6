/*
 * Creates a bridged .NET object of a fixed type, gives it a port, and then opens a socket to the
 * same host and port. Each call writes one request line and reads back one reply line, which
 * ServiceResponse parses with Gson into a typed payload. The first instance constructed registers
 * a log-level listener and pushes the current logback level. The static initialized flag and the
 * last level sent are shared by all instances. close() sends a Shutdown request, closes the socket
 * and releases the bridged object.
 */
package com.milaren.configit.vtlogic.net;

import ch.qos.logback.classic.Level;

import com.velvetia.nbridge.NBridge;
import com.velvetia.nbridge.NBridgeException;
import com.velvetia.nbridge.NObject;
import com.velvetia.net.SocketExt;
import com.milaren.util.debug.DebugController;
import com.milaren.util.debug.LevelListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceHandler implements Closeable 
{
	protected final static Logger logger = LoggerFactory.getLogger(ServiceHandler.class);
	private final static DebugController debugController = DebugController.getInstance();

	private static final String PKG = "Configit.Logic.Net.";
	private static final String TYPE = "Configit.Logic.Net.ServiceHandler";
	
	private NObject nReference;
	private Integer portNumber;
	private Socket client;
	private BufferedWriter outToServer;
	private BufferedReader inFromServer;
	private boolean shutdown = false;
	
	
	public ServiceHandler( String host )
	{
		connect(host);
		
		if ( ! initialized )
			initLogLevel();
	}
	

	private void connect(String host) 
	{   
		NObject ref = null;
		Socket clt = null;
		BufferedWriter out = null;
		BufferedReader in = null;

		// The port is chosen before the object is created so that the object and the socket below
		// use the same number.
		portNumber = new Integer(SocketExt.getAvailablePort(57000, 1000));
		
		try {
			ref = NBridge.New(TYPE, host, portNumber, "ERROR");
		} catch ( NBridgeException e ) {
			logger.error( String.format( "Unable to create .NET object of type '%s'.", TYPE.toString() ), e );
			return;
		}

		try {
			// Connects to the same host and port that were handed to NBridge.New.
			clt = new Socket(host, portNumber);
			out = new BufferedWriter(new OutputStreamWriter(clt.getOutputStream()));
			in = new BufferedReader(new InputStreamReader(clt.getInputStream()));
		} catch (IOException e) {
			logger.error( String.format( "Unable to connect to .NET service socket on '%s:%d'", host, portNumber ) );
			return;
		}

		// Fields are set only after both steps succeed, so any failure leaves client and the
		// streams null and processCall reports no connection.
		nReference = ref;
		client = clt;
		outToServer = out;
		inFromServer = in;
    }

    private static boolean initialized = false;
	private static Level netLogLevel;

    private void initLogLevel() 
    { 	
    	debugController.addLevelListener( levelListener );
		
		// The cast assumes logback is the SLF4J binding and throws ClassCastException otherwise;
		// the effective level includes any level inherited from a parent logger.
		final ch.qos.logback.classic.Logger javaLogger = (ch.qos.logback.classic.Logger) logger;
		final Level logLevel = javaLogger.getEffectiveLevel();
		setLogLevel( logLevel );
		
		initialized = true;
	}

    
    /**
     * Registered only by the first instance, so later level changes travel over that instance's
     * connection alone.
     */
    private final LevelListener levelListener = new LevelListener()
    {
		@Override
		public void onLevelChanged( Level logLevel )
		{
			System.out.println("Log level changed to: " + logLevel );
			setLogLevel( logLevel );
		}    	
    };

    private synchronized void setLogLevel(Level logLevel) 
    {
    	// initialized is still false during initLogLevel, so the first push is always sent;
    	// afterwards a repeat of, say, DEBUG after DEBUG is skipped.
    	if ( netLogLevel == logLevel && initialized )
    		return;
    	
    	// Arguments are action, provider id, argument text and reply type, the same order
    	// callMethod uses.
    	final ServiceRequest<Boolean> request = new ServiceRequest<>( "SetLogLevel", "handler", logLevel.toString(), Boolean.class );
    	ServiceResponse<Boolean> response = processCall( request );
		
    	// An empty or lost reply gives a null payload; a null response means there is no
    	// connection.
    	if ( response == null || response.payload == null || ! response.payload )
		{
			logger.error("Unable to set log level of logic server.");
			return;
		}
		else
			netLogLevel = logLevel;
	}


    private boolean shutdownServer() 
	{
		if ( this.shutdown )
			return true;
		
		// Set before the call, so a failed shutdown is not retried by a later close().
		this.shutdown = true;

		final ServiceRequest<Boolean> request = new ServiceRequest<>( "Shutdown", "handler", "-", Boolean.class );
    	ServiceResponse<Boolean> response = processCall( request );
    	
    	if ( response.payload == null || !response.payload )
		{
			logger.error("Unable to shutdown logic server.");
			return false;
		}

		return true;
	}

    
	private <T> ServiceResponse<T> processCall( final ServiceRequest<T> request )
	{
		if ( this.client == null || this.outToServer == null || this.inFromServer == null )
		{
			logger.error("No connection to .NET available.");
			return null;
		}

		String serverResponse = sendReceive( request );
		ServiceResponse<T> response = ServiceResponse.parse( serverResponse, request.classOfT );
		
		return response;
	}

	
	private <T> String sendReceive( final ServiceRequest<T> request)
	{
		String response = null;
		
		try {
			// The newline ends the request on the wire; the reply must also fit on one line.
			outToServer.write( request.toString() + "\n" );
			outToServer.flush();
			
			// readLine returns null at end of stream, which parse turns into a null payload.
			final String serverResponse = inFromServer.readLine();
			return serverResponse;
		} catch (Exception e) {
			logger.error( "Server connection lost prematurely.", e );
		}
		
		return response;
	}
	
	
	public synchronized <T> T callMethod( String providerId, String action, String args, Class<T> clazz )
	{
		final ServiceRequest<T> request = new ServiceRequest<>(action, providerId, args, clazz );
    	final ServiceResponse<T> response = processCall( request );
		
    	// Null when the reply was empty or the connection was lost mid-call.
    	return response.payload;
	}
	
	
	@Override
	public void close() 
	{
		if ( client != null )
		{
			try
			{
				// The shutdown request has to go out before the socket it travels on is closed.
				if ( !this.shutdown )
					shutdownServer();
				
				client.close();
			} 
			catch (IOException e)
			{
				logger.error( "Unable to close server connection properly.", e );
			}
		}
		
		if ( nReference != null )
		{
			try
			{
				nReference.close();
			} catch (NBridgeException e) {
				logger.error( String.format( "Unable to release .NET object of type '%s' ", TYPE ), e );
			}
		}
	}

}
