/*
 * Contract for a command outcome: one exit code plus an ordered list of text messages.
 */
package com.sun.cluster.cfgchk.agent.cfgchk.results;

import java.util.ArrayList;
import java.util.List;

public interface CommandResult {

   /* MESSAGES METHODS */
   public String getMessage();
   /**
    * In BaseCommandResult, an index past the list's end returns "no message" instead of throwing.
    */
   public String getMessage(int i);
   public List getMessages();
   public void setMessages(ArrayList messages);
   public void setMessage(String msg);

   /* RETURN CODE METHODS */
   public int getExitCode();

   /** Make it pretty
    */
   public String toString();
}
