package com.sun.cluster.cfgchk.agent.cfgchk.results;

import com.sun.cluster.cfgchk.Globals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Defaults to exit code 100, the same value as ExitCode.OK. Every constructor ends in the (int,
 * String) one, so the message list starts empty rather than null.
 */
public class BaseCommandResult implements CommandResult, Globals, Serializable {

   private static final long serialVersionUID = 3626895951320759212L;

   // instance vars
   private int returnCode = 100;
   private ArrayList messages = null;


   // constructors
   public BaseCommandResult() {
      this(100, null);
   }

   public BaseCommandResult(int returnCode) {
      this(returnCode, null);
   }

   public BaseCommandResult(int returnCode, String msg) {
      this.returnCode = returnCode;
      this.messages = new ArrayList();
      // A null msg leaves the list empty instead of storing a null entry.
      if (msg != null)
	 this.setMessage(msg);
   }


   /* MESSAGES METHODS */
   /**
    * Gets the first message for this result.
    */
   public String getMessage() {
      return(getMessage(0));
   }

   /**
    * Gets the ith message for this result.
    */
   public String getMessage(int i) {
      String msg = "no message";
      // An index past the end gives "no message" instead of throwing, so getMessage() on a result
      // with no messages still returns text.
      if (messages != null && messages.size() > i) 
	 msg = (String)messages.get(i);
      return(msg);
   }

   /**
    * Gets all the messages for this result.
    */
   public List getMessages() {
      // Returns the held list itself, so a caller's changes show up in this result.
      return(messages);
   }

   /**
    * Sets all the messages for this result.
    */
   public void setMessages(ArrayList messages) {
      this.messages = messages;
   }

   /**
    * Sets a message for this result.
    */
   public void setMessage(String msg) {
      messages.add(msg);
   }


   /* RETURN CODE METHODS */
   /**
    * Sets the return code for this result.
    */
   public void setExitCode(int returnCode) {
      this.returnCode = returnCode;
   }

   /**
    * Gets the return code for this result.
    */
   public int getExitCode() {
      return(returnCode);
   }

   public String toString() {
      // With code 120 and messages "a" and "b" this gives "120: a | b"; with no messages it gives
      // "120: ".
      StringBuffer tmpmsg = new StringBuffer(getExitCode() + ": ");
	    boolean first = true;
	    for (Iterator m = getMessages().iterator(); m.hasNext();) {
		if (!first) {
		    tmpmsg.append(" | ");
		}
		tmpmsg.append((String)m.next());
		first = false;
	    }
      return tmpmsg.toString();
   }
}
