package com.sun.cluster.cfgchk.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class extends <code>java.lang.Exception</code>
 * and provides for storing more than 1 text message to
 * be output when the Exception is printed or toString'ed.
 *
 */
public class MultiMsgException extends Exception {

   private static final long serialVersionUID = -6357426157032292335L;

   private ArrayList msgs = null;
   protected String exceptionType = "MultiMsgException";

   /**
    * Param-less ctor
    */
   public MultiMsgException() {
      this.msgs = new ArrayList();
   }


   /**
    * Ctor that sets first message
    */
   public MultiMsgException(String msg) {
      // Passing msg up as well keeps Throwable.getMessage() equal to the first list entry.
      super(msg);
      this.msgs = new ArrayList();
      addMessage(msg);
   }


   /**
    * <p>Ctor that wraps another Exception and extracts the 1st msg for list.
    * </p><p>
    * Note that other msgs from the wrapped exception are NOT recorded.
    * If you need them later for debugging, call <code>printStackTrace()</code>.
    * </p>
    */
   public MultiMsgException(Exception e) {
      // Throwable(Throwable) sets its own message to e.toString(), so getMessage() can differ from
      // getMessage(0), which holds e.getMessage(). A null message from e is still added as an
      // entry.
      super(e);
      this.msgs = new ArrayList();
      addMessage(e.getMessage());
   }


   /**
    * <p>Ctor that wraps another Throwable and extracts the 1st msg for list.
    * </p><p>
    * Note that other msgs from the wrapped throwable are NOT recorded.
    * If you need them later for debugging, call <code>printStackTrace()</code>.
    * </p>
    */
   public MultiMsgException(Throwable t) {
      super(t);
      this.msgs = new ArrayList();
      addMessage(t.getMessage());
   }


   /**
    * Adds a msg to the list
    */
   public void addMessage(String m) {
      msgs.add(m);
   }


   /**
    * Sets whole list of msgs
    */
   public void setMessages(ArrayList l) {
      // Replaces the list by reference, so later addMessage calls write into the caller's list.
      msgs = l;
   }


   /**
    * Get a specific msg
    */
   public String getMessage(int i) {
      // Unlike BaseCommandResult, an out-of-range index throws IndexOutOfBoundsException rather
      // than returning a placeholder.
      return((String)msgs.get(i));
   }


   /**
    * Get all msgs
    */
   public List getMessages() {
      return (msgs);
   }


   /** Make it pretty
    */
   public String toString() {
      
      // Entries "x" and "y" produce "<type>: x | y", and a null entry prints as "null".
      StringBuffer tmpmsg = new StringBuffer(exceptionType+": ");

      boolean append = false;
      for (Iterator m = getMessages().iterator(); m.hasNext();) {
         if (append) {
            tmpmsg.append(" | ");
         }
         append = true;
         tmpmsg.append((String)m.next());
      }
      return tmpmsg.toString();
   }
}
