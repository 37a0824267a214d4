/*
 * Runs a configuration check as a command in a management agent. execute wraps the caller's output
 * and error streams in auto-flushing PrintWriters and hands the encoded argument string to
 * runEngine. runEngine builds a Cfgchk and returns its CommandResult. execute turns that result
 * into an exit code and prints the result's message to the error stream when the code is fatal.
 * Both loggers are static, so every Administrator instance shares them.
 */
package com.sun.cluster.cfgchk.agent.cfgchk;

import com.sun.cacao.ObjectNameFactory;
import com.sun.cacao.commandstream.Command;
import com.sun.cluster.cfgchk.Cfgchk;
import com.sun.cluster.cfgchk.Globals;
import com.sun.cluster.cfgchk.agent.cfgchk.results.CommandResult;
import com.sun.cluster.cfgchk.agent.cfgchk.results.ErrorResult;
import com.sun.cluster.cfgchk.utils.ErrorMsg;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;
import com.sun.cluster.cfgchk.utils.logger.RemoteLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;
import java.util.logging.Logger;

import javax.management.ObjectName;

public class Administrator implements AdministratorMBean, Command {

    private static Logger cLogger = 
	Logger.getLogger("com.sun.cluster.cfgchk.agent.cfgchk.Administrator");
	
    private static Logger rLogger = RemoteLogger.getRemoteLogger();

    public static final String TYPE = "Administrator";

  
    private ObjectNameFactory onf = null;

    protected Administrator(ObjectNameFactory onf) {
        this.onf = onf;
	cLogger.info("Administrator created");
	rLogger.info("Administrator created");

	// One message is logged at each level from severe to finest, so the remote log shows which
	// levels are enabled.
	rLogger.severe("Admin () logging severe messages");
	rLogger.warning("Admin() logging warning messages");
	rLogger.info("Admin() logging info messages");
	rLogger.config("Admin() logging config messages");
	rLogger.fine("Admin() logging fine messages");
	rLogger.finest("Admin() logging finest messages");
	
    }

    // implement mbean methods
    public int execute(String encodedArgs, InputStream errInStream, 
		OutputStream outStream, OutputStream errOutStream, Map env) 
		throws Exception {

	// Starts at 125 so that the value stays fatal unless a CommandResult supplies its own code.
	int exitCode = 125;
	String msg;

	// The charset name is read from the env entry "encoding" and used for both writers.
	String encoding = (String) env.get("encoding");
	PrintWriter out = new PrintWriter(
		new OutputStreamWriter(outStream, encoding), true);

	PrintWriter err = new PrintWriter(
		new OutputStreamWriter(errOutStream, encoding), true);

	CommandResult cr = null;


	try {
	    rLogger.info("Admin.execute() encodedArgs: " + encodedArgs);

	    cr = runEngine(encodedArgs, out, err, false);

	    rLogger.info("cr: " +  cr);
	    
	    exitCode = cr.getExitCode();
	    msg = cr.getMessage();
	    
	    rLogger.info("exitValue: " +  exitCode);
	    rLogger.info("cr.getMessage(): " + msg);

	    // Codes of 120 and above count as fatal. For example, an ErrorResult carrying 125 has its
	    // message printed to err, while a code of 0 is only logged.
	    if (exitCode >= 120) { // fatal -- pass back a message
		err.println(msg);
	    }
	}
	catch (Exception e) { // catch Engine bugs
	        rLogger.warning("Exception: " + e); 
		LoggerUtils.exception("Administrator.execute()", e, rLogger); 
	        // The exception text fills the localized "internal.error" message, and the exit code
	        // is forced back to 125.
	        String[] errorStr = { e.getMessage() }; 
	        msg =  
		    ErrorMsg.makeErrorMsg(rLogger, "internal.error", errorStr); 

	        err.println(msg); 

	          exitCode = 125; 
	}
	finally {
	    // Closing in finally means both writers are closed on the success path and on the
	    // exception path.
	    try {
		out.close();
		err.close();
	    }
	    catch (Exception e) {	
	        rLogger.warning("Exception closing PrintWriters: " + e); 
	    }
	}

	  rLogger.info("EXIT exitValue: " +  exitCode);
	  cLogger.fine("EXIT exitValue: " +  exitCode);

	  return exitCode;
    }

    public CommandResult runEngine(String encodedArgs, PrintWriter out, 
		PrintWriter err, boolean interactive) {
	
	rLogger.info("-- ENTER --");

	Cfgchk cfgchk = null;
	CommandResult cr = null;
	// Runs in the agent always use cacao, for the live data sources of the nodes; interactive
	// comes from the caller.
	boolean usingCacao = true;

	try {
	    rLogger.info("create Cfgchk");

	    cfgchk = new Cfgchk(encodedArgs, out, err, usingCacao, interactive);
	    rLogger.info("fetch cr");

	    cr = cfgchk.getCommandResult();
	}
	catch (Exception e) {
	    rLogger.warning("Exception: " + e); 

	    LoggerUtils.exception("Administrator.runEngine(): ", e, rLogger); 

	    String msg = e.getMessage();
	    // Any exception raised while building Cfgchk becomes an ErrorResult with code 125, so
	    // execute treats it as fatal and prints its message.
	    cr = new ErrorResult(125, msg);
	}
	rLogger.info("-- EXIT: " + cr);
	return cr;
    }

    public String getVersion() {
        return Globals.CHKCFG_VERSION;
    }


    /**
     * starts the agent
     */
    public void start() {
    	rLogger.info("starting Administrator");
    }


    /**
     * stops the agent
     */
    public void stop() {
    	rLogger.info("stopping Administrator");
    }

    public ObjectName createON() {
        rLogger.fine("[=Administrator] createON");
        // The object name is derived from the AdministratorMBean interface, with null passed for
        // the second argument.
        return onf.getObjectName(AdministratorMBean.class, null);
    }

}
