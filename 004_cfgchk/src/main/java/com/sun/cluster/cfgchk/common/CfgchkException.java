package com.sun.cluster.cfgchk.common;

/**
 * This class extends <code>MultiMsgException</code>
 * and provides for storing more than 1 text message to
 * be output when the Exception is printed or toString'ed.
 *
 */
public class CfgchkException extends MultiMsgException {

   private static final long serialVersionUID = 7564521530508731237L;

   { exceptionType = "CfgchkException"; }

   /**
    * The no-argument form leaves the message list empty, so toString prints no messages.
    */
   public CfgchkException() {
    }

   public CfgchkException(String msg) {
	super(msg);
   }

   public CfgchkException(Exception e) {
	super(e);
   }
}
