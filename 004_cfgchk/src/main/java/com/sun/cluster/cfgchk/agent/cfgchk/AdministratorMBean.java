package com.sun.cluster.cfgchk.agent.cfgchk;

import com.sun.cluster.cfgchk.agent.cfgchk.results.CommandResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;

public interface AdministratorMBean {

    /**
     * This has the same value as Administrator.TYPE.
     */
    public static final String TYPE = "Administrator";

    public int execute(String encodedArgs, InputStream errInStream, 
		OutputStream outStream, OutputStream errOutStream, Map env) 
		throws Exception;

    /**
     * Administrator passes this fourth argument to Cfgchk as its last (debugMode), and true as
     * usingCacao.
     */
    CommandResult runEngine(String encodedArgs, PrintWriter out, 
		PrintWriter err, boolean interactive);

    String getVersion();


}
