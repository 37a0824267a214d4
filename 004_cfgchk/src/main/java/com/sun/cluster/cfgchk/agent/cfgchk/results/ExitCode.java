/*
 * Exit code constants: OK is 100, the default code of BaseCommandResult, and each error is an
 * offset above it, e.g. ERR_BUSY is 121.
 */
package com.sun.cluster.cfgchk.agent.cfgchk.results;

public interface ExitCode {

    // exit codes
    public static final int OK = 100;

   //  bad exit codes
   public static final int ERR_ERR =       OK + 20;
   public static final int ERR_BUSY =      OK + 21;
   public static final int ERR_CACAO =     OK + 22;
   public static final int ERR_ARG =       OK + 24;
   public static final int ERR_INTERNAL =  OK + 25;
   public static final int ERR_INTR =      OK + 26;

}
