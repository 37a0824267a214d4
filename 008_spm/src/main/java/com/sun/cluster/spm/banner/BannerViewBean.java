/*
 * Renders the banner page: a masthead with a single Refresh link, plus the markup for a status
 * applet. The constructor registers both children, and createChild builds them on demand by name.
 * The Refresh link is handled in the browser by a refresh() script, not by a server request. The
 * applet tag is produced when the ClusterStatusApplet content finishes displaying.
 */
package com.sun.cluster.spm.banner;

import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBeanBase;
import com.iplanet.jato.view.event.ChildContentDisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.HREF;
import com.sun.cluster.spm.util.I18NUtil;
import com.sun.cluster.spm.util.RequestUtil;
import com.sun.web.ui.model.CCMastheadModel;
import com.sun.web.ui.view.masthead.CCPrimaryMasthead;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;

public class BannerViewBean extends ViewBeanBase {

	//--------------------------------------------------------------------------
	// CLASS VARIABLES
	//--------------------------------------------------------------------------

	public static final String PAGE_NAME = "Banner";
	public static final String DEFAULT_DISPLAY_URL = "/jsp/banner/Banner.jsp";

	public static final String CHILD_MASTHEAD = "Masthead";
	public static final String CHILD_REFRESH_HREF = "RefreshHref";

	/**
	 * Resource bundle path used to pick the locale whose language and country are passed to the
	 * applet.
	 */
	private final String PATH = "/applets/MessagesBundle";

	public static final String REFRESH_URL = "/SunPlexManager/index/Index";

	//--------------------------------------------------------------------------
	// CONSTRUCTORS
	//--------------------------------------------------------------------------

	/**
	 * Default Constructor
	 */
	public BannerViewBean() {
		super(PAGE_NAME);
		setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
		registerChildren();
	}

	protected void registerChildren() {
		registerChild(CHILD_MASTHEAD, CCPrimaryMasthead.class);
		registerChild(CHILD_REFRESH_HREF, HREF.class);
	}

	protected View createChild(String name) {
	
		if (name.equals(CHILD_MASTHEAD)) {
			CCMastheadModel model = new CCMastheadModel();
			// Naming the link after CHILD_REFRESH_HREF ties it to the HREF child built in the next
			// branch.
			model.addLink(CHILD_REFRESH_HREF, "masthead.refreshlabel",
				"masthead.refresh", "masthead.refresh");
			CCPrimaryMasthead view = new CCPrimaryMasthead(this, model, name);
			return view;
		} else if (name.equals(CHILD_REFRESH_HREF)) {
			HREF hRefView = new HREF(this, name, "");
			// Returning false cancels the link's navigation, so a click runs the refresh() script
			// instead of sending a request.
			hRefView.setExtraHtml("onclick=\"javascript: refresh(); return false\"");
			return hRefView;
		} else {
			throw new IllegalArgumentException(
				"Invalid child name [" + name + "]");
		}
	}

	public String endClusterStatusAppletDisplay(ChildContentDisplayEvent event) {
		Locale locale = null;
		// Null means no bundle matched the request. English is then used, which gives an empty
		// country parameter, and getLanguage and getCountry never run on null.
		locale = I18NUtil.findResourceBundle(getRequestContext().getRequest(), PATH); 

		if (locale == null) {
			locale = Locale.ENGLISH; 
		}

		String hostname = RequestUtil.getHost(getRequestContext());

		// Builds a one-pixel-high applet tag. The host and locale values go into the param values
		// as they are, and the menu and content frames are paired with the tree page and the
		// cluster status page.
		return "<applet height=\"1\" name=\"statusapplet\" " +
			"codebase=\"/SunPlexManager/applets\" " +
			"archive=\"SPMEvents.jar\" " +
			"code=\"ClusterStatus.class\">" +	
			"<param value=\"" + hostname + "\" name=\"hostname\" />" +
			"<param value=\"" + locale.getLanguage() + "\" name=\"lang\" />" +
			"<param value=\"" + locale.getCountry() + "\" name=\"country\" />" +
		  "<param value=\"" + "menu" + "\" name=\"initframe0\" />" +
			"<param value=\"" + "/SunPlexManager/tree/Tree" + "\" name=\"initpage0\" />" +
		  "<param value=\"" + "content" +
			"\" name=\"initframe1\" />" +
			"<param value=\"" + "/SunPlexManager/cluster/ClusterStatus?FromTree=yes" +
			"\" name=\"initpage1\" />" +
		  "</applet>";
	}

	public void handleRefreshHrefRequest(RequestInvocationEvent event)
		throws ServletException, IOException, Exception {

		// We should never get here
		throw new Exception(" handleRefreshHrefRequest should not have been called");
	}
}
