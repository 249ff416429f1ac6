/*
 * Reads commands line by line from a StreamTokenizer with significant line ends, matches the first
 * word against public methods of a command object found by reflection, converts the following
 * tokens to that method's parameter types, invokes it and prints any non-null result. The words q,
 * s, l and h are handled here for quitting, saving the session log, running a script file and
 * help. A script runs in a nested Console that shares the output stream and command object. The
 * run loop ends on q, end of input, or quit(), which sets the flag and interrupts the thread that
 * run recorded.
 */
package com.array.shared;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.NumberFormat;

/** 
 * A simple command console. Commands are executed by invoking the public methods
 * of a command object via reflection.
 *
  * 
 */
public class Console implements Runnable
{
	/**
	 * Static, so it is shared by every instance: a nested script console sees false and does not
	 * repeat the banner.
	 */
	private static boolean g_bFirstRun = true;

	private PrintStream  m_Out;
	private StreamTokenizer m_Tokens;
	private boolean         m_bQuit;
	private Thread          m_Thread;
	private Object          m_CmdExec;
	private Method[]        m_Methods;
	private boolean         m_bEcho;

	/**
	 * Constructor.
	 *
	 * @param is   Stream for commands.
	 * @param os   Stream for output.
	 * @param cmds Command executor.
	 * @param bEcho Dump commands as well?
	 */
	public Console(InputStream is, PrintStream os, Object cmds, boolean bEcho)
	{
		m_bEcho = bEcho;
		m_Out = os;
		m_CmdExec = cmds;
		Reader r = new BufferedReader(new InputStreamReader(is));
		m_Tokens = new StreamTokenizer(r);
		m_Tokens.eolIsSignificant(true);
		Class cls = cmds.getClass();
		Method allm[] = cls.getMethods();
		Method objm[] = Object.class.getMethods();
		// Commands are all public methods not named like a method of Object
		m_Methods = new Method[allm.length - objm.length];
		// k counts the kept commands while i walks all public methods; exclusion is by name, so
		// any overload carrying an Object method name such as toString is dropped too.
		for (int k=0, i=0; i<allm.length; i++)
		{
			int j;
			for (j=0; j<objm.length; j++)
			{
				if (allm[i].getName().equals(objm[j].getName()))
				{
					break;
				}
			}
			// j reaching objm.length means no Object method name matched.
			if (j==objm.length)
			{
				m_Methods[k++] = allm[i];
			}
		}
	}


	/**
	 * This method terminates the console.
	 */
	public void quit()
	{
		m_bQuit = true;
		try
		{
			// m_Thread is set only when run starts; before that the call fails and the exception
			// is printed here instead of propagating.
			m_Thread.interrupt();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

  /**
   * Signature used to look up a constructor taking one String, which converts a word token into a
   * non-String parameter type.
   */
  private Class[] STRING_PAR = new Class[] { String.class };


	/**
	 * Accepts user commands until quit is requested or the input ends. User is straight
   * asked for commands using a simple prompt interface.
	 */
	public void run()
	{
		// Collects every executed command line as text; it is emptied after a successful save so
		// each saved file holds only the lines since the last save.
		StringBuffer log = new StringBuffer();
		m_Thread = Thread.currentThread();

		if (g_bFirstRun)
		{
			m_Out.println("! " + m_CmdExec + " console.");
			m_Out.println("! [h] lists commands, [q] quits, [s name] saves command log, [l name] loads script");
			m_Out.println("");
			g_bFirstRun = false;
		}

		// StreamTokenizer parses every number as a double, so 3 passed to a String parameter would
		// read "3.0"; with zero minimum fraction digits it becomes "3", up to 100 digits keep real
		// fractions, and no grouping keeps 1000 from becoming "1,000".
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(100);
		nf.setGroupingUsed(false);
		for (m_bQuit=false; !m_bQuit;)
		{
			m_Out.print("> ");
			try
			{
				// Each pass starts on the first token of a line; every branch below reads through
				// the line end so the next pass starts on a fresh line.
				m_Tokens.nextToken();
				switch (m_Tokens.ttype)
				{
					case StreamTokenizer.TT_EOF:  
							m_bQuit = true;
							break;

					case StreamTokenizer.TT_WORD: 
							// Check for quit
							if (m_Tokens.sval.equals("q"))
							{
								m_bQuit = true;
								m_Tokens.nextToken();  // eat EOL
								break;
							}
							if (m_bQuit || m_Tokens.sval.equals("s"))
							{
								// Store log
								m_Tokens.nextToken();
								try
								{
									File f;
									// A bare "s" writes log.txt in the working directory; "s name"
									// writes the named file and then reads the line end after the
									// name.
									if (m_Tokens.ttype == StreamTokenizer.TT_EOL)
									{
									  f = new File("log.txt");
									}
									else
									{
									  f = new File(m_Tokens.sval);
									  m_Tokens.nextToken();
									}
									OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(f));
									os.write(log.toString());
									os.close();
									log = new StringBuffer();
									m_Out.println("Saved session to " + f.getAbsolutePath());
								}
								catch (Exception ex2)
								{
									m_Out.println("Failed to save log: " + ex2);
								}
								continue;
							}
						  if (m_Tokens.sval.equals("l"))
						  {
							  // Load script
							  m_Tokens.nextToken();
							  // Only the "l name" line goes into this log, not the script's
							  // commands, so replaying a saved log reruns the script itself.
							  log.append("l " + m_Tokens.sval + "\n");
								if (m_bEcho)
								{
								  m_Out.println("l " + m_Tokens.sval);
								}
								m_Out.println("> --- Executing Script! ---");
							  InputStream is = new FileInputStream(m_Tokens.sval);
							  // Echo is on for the nested console, so each scripted command is
							  // printed before it runs.
							  new Console(is, m_Out, m_CmdExec, true).run();
								is.close();
								m_Out.println("< --- Script Completed! ---");
							  m_Tokens.nextToken();
							  break;
						  }
						  if (m_Tokens.sval.equals("h"))
						  {
							  m_Tokens.nextToken();
                // "h" alone lists all commands; "h name" instead prints the public field name_help
                // of the command object.
                if (m_Tokens.ttype == StreamTokenizer.TT_EOL)
                {
								  m_Out.println("! Commands (case sensitive):");
								  for (int i=0; i<m_Methods.length; i++) 
								  {
                    m_Out.print("  ");
									  m_Out.print(m_Methods[i].getName());
									  m_Out.print(" ");
                    String[] parshelp = null;
                    try
                    {
                      // An optional public String array field named after the method with "_pars"
                      // supplies parameter names; for add(int,int) with add_pars {"a","b"} the
                      // line reads "add <a:int> <b:int>". Any lookup failure leaves null and only
                      // types are shown.
                      Field fld = m_CmdExec.getClass().getField(m_Methods[i].getName() + "_pars");
                      parshelp = (String[])fld.get(m_CmdExec);
                    }
                    catch (Exception ex) { // NOP
                    }
									  Class[] pars = m_Methods[i].getParameterTypes();
									  for (int j=0; j<pars.length; j++)
									  {
										  m_Out.print("<");
                      if (parshelp != null)
                      {
                        m_Out.print(parshelp[j]);
                        m_Out.print(":");
                      }
                      if (pars[j] == String.class)
                      {
                        m_Out.print("String");
                      }
                      else
                      {
                        m_Out.print(pars[j].getName());
                      }
										  m_Out.print("> ");
									  }
									  m_Out.println("");
								  }
  								m_Out.println("! [h <command>] gets detailed help, if available.");
                  break;
								}
                // Try loading specific command help using reflection
                try
                {
                  Field fld = m_CmdExec.getClass().getField(m_Tokens.sval + "_help");
                  m_Out.print("! ");
                  m_Out.println(fld.get(m_CmdExec));
                }
                catch (Exception ex)
                {
                  m_Out.println("? Sorry, Implementation specifies no further help.");
                }
                m_Tokens.nextToken();
                break;
							}
							// Check for known command (assuming token is command)
							int i=0;
							for (; i<m_Methods.length; i++) 
							{
								if (m_Tokens.sval.equals(m_Methods[i].getName()))
								{
									// Fetch parameters
									Class[] pars = m_Methods[i].getParameterTypes();
									Object[] vals = new Object[pars.length];
									// One token is read per parameter; reaching the line end or
									// input end first aborts the command before anything is
									// invoked.
									for (int j=0; j<pars.length; j++)
									{
										m_Tokens.nextToken();
										switch (m_Tokens.ttype)
										{
											case StreamTokenizer.TT_EOL:
											case StreamTokenizer.TT_EOF:          
												throw new Exception("Too few parameters (" + j + "), " + pars.length + " expected");

											// Numbers are narrowed by plain casts, so 2.7 for an
											// int parameter gives 2, and a boolean parameter is
											// true for any nonzero value.
											case StreamTokenizer.TT_NUMBER:
												if (pars[j] == String.class)
												{
													// Apply formatting for numbers passed as strings
													vals[j] = nf.format(m_Tokens.nval);
												}
												else if (pars[j] == Double.TYPE)
												{
													vals[j] = new Double(m_Tokens.nval);                       
												}
												else if (pars[j] == Float.TYPE)
												{
													vals[j] = new Float((float)m_Tokens.nval);
												}
												else if (pars[j] == Long.TYPE)
												{
													vals[j] = new Long((long)m_Tokens.nval);
												}
												else if (pars[j] == Integer.TYPE)
												{
													vals[j] = new Integer((int)m_Tokens.nval);
												}
												else if (pars[j] == Short.TYPE)
												{
													vals[j] = new Short((short)m_Tokens.nval);
												}
												else if (pars[j] == Byte.TYPE)
												{
													vals[j] = new Byte((byte)m_Tokens.nval);
												}
												else if (pars[j] == Boolean.TYPE) 
												{
													vals[j] = new Boolean(m_Tokens.nval != 0);
												}
												else
												{
													throw new Exception("Invalid parameter (" + j + "), expected " + pars[j]);
												}
												break;

											// Words and quoted strings arrive here; a non-String
											// parameter is built through its one-String
											// constructor, so a File parameter given the word data
											// gets new File("data").
											default:
												if (pars[j] == String.class)
												{
													vals[j] = m_Tokens.sval;
												}
												else
												{
          								  try {
													    Object parArgs[] = new Object[1];
          											parArgs[0] = m_Tokens.sval;
																Constructor construct = pars[j].getConstructor(STRING_PAR);
																vals[j] = construct.newInstance(parArgs);
          								  }
          								  catch (Exception ex) {                       
														  throw new Exception("Invalid parameter ("+j+"), expected " +pars[j]);
																	}
												}
												break;
										}
									}

									// Invoke
									try
									{
											// The command is logged and echoed before it runs, so
											// a failing call still appears in the saved log.
											StringBuffer s = new StringBuffer();
											s.append(m_Methods[i].getName());
											for (int l=0; l<vals.length; l++)
											{
												s.append(" ");
												s.append(vals[l]);
											}
											s.append("\n");
											log.append(s);
											if (m_bEcho)
											{
												m_Out.print(s);
											}
											// Method.invoke wraps an exception thrown by the
											// command, which is why the handler reports getCause
											// rather than the wrapper.
											Object res = m_Methods[i].invoke(m_CmdExec, vals);
											if (res != null)
											{
												m_Out.println(res);
											}
									}
									catch (Exception ex)
									{
											// Reads the line end before rethrowing so the failed
											// line does not spill into the next prompt.
											m_Tokens.nextToken();
											throw new Exception("Command failed (" + ex.getCause().getMessage() + ")");
									}
									break;
								}
							}
							// Reads the line end after the last argument; an unknown command also
							// passes through here before being reported.
							m_Tokens.nextToken();
							if (i==m_Methods.length)
							{
								throw new Exception("Unknown command");
							}
							break;
							
					default:
							// A line beginning with a number or a symbol character is rejected
							// here.
							throw new Exception("Unexpected token");
				}
			}
			catch (Exception ex)
			{
				// Errors are printed with a "?" prefix and the loop continues, so one bad line
				// does not end the session.
				m_Out.println("? " + ex.getMessage());
			}
		}
		m_Out.println("Quitting...");
	}
}
