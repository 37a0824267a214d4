/*
 * Success result with exit code 100, equal to ExitCode.OK, or a code the caller passes, and no
 * messages.
 */
package com.sun.cluster.cfgchk.agent.cfgchk.results;

public class SuccessResult  extends BaseCommandResult {

   private static final long serialVersionUID = 6815745084809456954L;

   // constructors
   public SuccessResult() {
      super(100);
   }
   public SuccessResult(int okCode) {
      super(okCode);
   }
}
