package com.sun.cluster.cfgchk.datasrc;

import com.sun.cluster.cfgchk.common.MultiMsgException;

 /**
  * Checked exception for data source failures. It inherits the message list, so several causes can
  * be reported together.
  */
 public class DataException  extends MultiMsgException {

    private static final long serialVersionUID = -6357426157032292224L;

    { exceptionType = "DataException"; }

    /**
     * Param-less ctor
     */
    public DataException() {
      super();
    }

   /**
    * Ctor that sets first message
    */
   public DataException(String msg) {
      super(msg);
   }

   /**
    * <p>Ctor that wraps another Exception and extracts the 1st msg for list.
    * </p><p>
    * Note that other msgs from the wrapped exception are NOT recorded.
    * If you need them later for debugging, call <code>printStackTrace()</code>.
    * </p>
    */
   public DataException(Exception e) {
      // Overload resolution picks this form for Exception arguments and the Throwable form for
      // other throwables; both record only the wrapped message.
      super(e);
   }

   /**
    * <p>Ctor that wraps another Throwable and extracts the 1st msg for list.
    * </p><p>
    * Note that other msgs from the wrapped exception are NOT recorded.
    * If you need them later for debugging, call <code>printStackTrace()</code>.
    * </p>
    */
   public DataException(Throwable t) {
      super(t);
   }

}
