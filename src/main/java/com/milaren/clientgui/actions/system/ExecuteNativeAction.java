/*
 * Runs an operating system command built from a state pattern. init creates the pattern helper
 * from the action value and extra data and reads the standardwindows flag. execute fills the
 * pattern from the current component, optionally prefixes the Windows start launcher, and starts
 * the process.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.items.input.ItemControlVariable;
import com.milaren.core.api.Dataset;
import com.milaren.util.StatePatternHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteNativeAction extends SystemAction 
{
	
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.item.ExecuteNativeAction");
	
	private static final String PREFIX_DEFAULT_WINDOWS_LAUNCHER = "cmd /C start \"Launcher\" ";

	private static final String CONSTANT_STANDARDWINDOWS = "standardwindows";
	
	private boolean useStandardWindowsStart=false;
	private StatePatternHelper patternhelper = null;
	
	
	
	@Override
	public void init()
	{
		final Dataset dataset  =this.getData().getExtraData();
		
		patternhelper = new StatePatternHelper(this.getActionValue(),dataset);
		// An invalid pattern disables the action, but the flag below is still read.
		if(!patternhelper.isValid())
		{
			logger.error("MODELERROR - Missing command template - Should be given in the actionValue or in constant 'pattern'. Failure on action {}",getID());
			this.setReady(false);
		}
		
		if(dataset!=null)
		{
			if(dataset.existConstant(CONSTANT_STANDARDWINDOWS))
			{
				useStandardWindowsStart = this.getData().getExtraData().getConstantValue(CONSTANT_STANDARDWINDOWS).equalsIgnoreCase("true" );
			}
		}
	}
	
	@Override
	public void execute() 
	{
		String command = patternhelper.resolvePattern(getContext().getComponent());
		// Applied after resolving, so it also reaches the values substituted into the pattern.
		command = ItemControlVariable.unescapeXml(command);
		if(this.useStandardWindowsStart)
		{
			command = PREFIX_DEFAULT_WINDOWS_LAUNCHER + command ;
		}
		
		try
		{
			logger.debug("Attempting to execute command-string={}", command );
			Runtime rt = Runtime.getRuntime();
			// Runtime.exec with a single string splits it on whitespace and does not go through a
			// shell; the started process is not awaited, and failures are only logged.
			rt.exec( command );
			
		} catch (Exception e)
		{
			logger.error("Could not execute command = '{}'",command,e);
				
		}
	}

}
