/*
 * Failure result that passes an exit code and an optional first message straight to
 * BaseCommandResult, adding nothing.
 */
package com.sun.cluster.cfgchk.agent.cfgchk.results;

public class ErrorResult extends BaseCommandResult {

   private static final long serialVersionUID = -3635918513611457743L;

   // constructors
   public ErrorResult(int returnCode) {
      super(returnCode);
   }

   public ErrorResult(int returnCode, String msg) {
      super(returnCode, msg);
   }
}
