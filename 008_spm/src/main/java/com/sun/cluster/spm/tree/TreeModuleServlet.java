package com.sun.cluster.spm.tree;

import com.iplanet.jato.ApplicationServletBase;
import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestContextImpl;
import com.iplanet.jato.ViewBeanManager;
import com.sun.cluster.spm.common.SunPlexManagerServletBase;

public class TreeModuleServlet extends SunPlexManagerServletBase {

    /** Default module URL (based on main URL) */
    public static final String DEFAULT_MODULE_URL = "../tree";

    /**
     * Initialize instance of HTTP request context for this JATO application
     * and install a view bean manager for this package.
     *
     * @param requestContext Instance of HTTP request context for this request
     */
    protected void initializeRequestContext(RequestContext requestContext) {
        super.initializeRequestContext(requestContext);

	// Create and initialize view and model manager here
	ViewBeanManager manager = new ViewBeanManager(requestContext, 
                           PACKAGE_NAME);

	((RequestContextImpl)requestContext).setViewBeanManager(manager);
    }

    public String getModuleURL() {
        String url = super.getModuleURL();
        return (url != null) ? url : DEFAULT_MODULE_URL;
    }

  // -- Variables -------------------------------------------------------------

  /** static packageName property for this application */
  public static String PACKAGE_NAME =
      ApplicationServletBase.getPackageName(
          (TreeModuleServlet.treeModuleServletClass == null ?
	        (TreeModuleServlet.treeModuleServletClass = classForName("com.sun.cluster.spm.tree.TreeModuleServlet")) : TreeModuleServlet.treeModuleServletClass).getName()
      );
static Class treeModuleServletClass;
  static Class classForName(String x0) {
    try {
      return Class.forName(x0);
    } catch(ClassNotFoundException x1) {
      throw new NoClassDefFoundError(x1.getMessage());
    }
  }

}
