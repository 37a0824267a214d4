/*
 * Servlet entry point for the banner module. Each request gets a view bean manager scoped to this
 * class's package. The module URL is the inherited one, with a fixed relative path as the
 * fallback.
 */
package com.sun.cluster.spm.banner;

import com.iplanet.jato.ApplicationServletBase;
import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestContextImpl;
import com.iplanet.jato.ViewBeanManager;
import com.sun.cluster.spm.common.SunPlexManagerServletBase;

public class BannerModuleServlet
	extends SunPlexManagerServletBase {


	protected void initializeRequestContext(RequestContext rc) {
		super.initializeRequestContext(rc);
		// Installed on each request so that view beans are looked up in this module's package.
		ViewBeanManager vbm = new ViewBeanManager(rc, PACKAGE_NAME);
		((RequestContextImpl)rc).setViewBeanManager(vbm);
	}

	/**
	 * Return the module URL.
	 */
	public String getModuleURL() {
		String url = super.getModuleURL();
		// A null result means the base class has no URL, and only then is the relative default
		// returned.
		if (url != null)
			return url;
		else
			return DEFAULT_MODULE_URL;
	}


	//--------------------------------------------------------------------------
	// CLASS VARIABLES
	//--------------------------------------------------------------------------

	public static final String DEFAULT_MODULE_URL = "../banner";
	public static String PACKAGE_NAME = ApplicationServletBase.getPackageName(
		BannerModuleServlet.class.getName());
}
