/*
 * Builds a date-picker page. The constructor reads the request's "date" parameter, in MM/dd/yyyy
 * form, and keeps it until the framework asks for the date-time child, whose start date it seeds.
 * A page title model loaded from an XML layout supplies the title and its cancel button children.
 * A static text child is given the qualified name of the date-time field as its value.
 */
package com.sun.cluster.spm.node;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.view.View;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCDateTimeModel;
import com.sun.web.ui.model.CCPageTitleModel;
import com.sun.web.ui.view.datetime.CCDateTime;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.pagetitle.CCPageTitle;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class SystemLogDateViewBean extends GenericViewBean {
    public static final String PAGE_NAME = "SystemLogDate";
    public static final String DEFAULT_DISPLAY_URL = "/jsp/node/SystemLogDate.jsp";
    public static final String CHILD_PAGE_TITLE = "PageTitle";
    public static final String CHILD_DATETIME = "DateTime";
    public static final String CHILD_CANCEL_BUTTON = "CancelButton";
    private static final String CHILD_DATE_NAME = "DateName";
    private CCPageTitleModel pageTitleModel;
    private String date;

    public SystemLogDateViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
        // The title model is built before registerChildren, which asks it to register its own
        // children.
        pageTitleModel = createPagetitleModel();
	 HttpServletRequest request = RequestManager.getRequestContext().getRequest();
	// Stored in a field because genericCreateChild runs after the constructor has returned. It is
	// null when the request carries no date parameter.
	date = request.getParameter("date");
	registerChildren();
    }
 
    protected void genericRegisterChildren() {
	registerChild(CHILD_DATETIME, CCDateTime.class);
	registerChild(CHILD_DATE_NAME, CCStaticTextField.class);
	registerChild(CHILD_PAGE_TITLE, CCPageTitle.class);
	pageTitleModel.registerChildren(this);
    }

    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_DATETIME)) {
	    return new CCDateTime(this, createDateTimeModel(date), name);
	} else  if (name.equals(CHILD_PAGE_TITLE)) {
	    return new CCPageTitle(this, pageTitleModel, name);
	} else  if (pageTitleModel.isChildSupported(name)) {
	    return pageTitleModel.createChild(this, name);
	} else  if (name.equals(CHILD_DATE_NAME)) {	   
	    // Calling getChild here creates the date-time child if it does not exist yet. Its
	    // qualified name becomes this text field's value.
	    return new CCStaticTextField(this, name, getChild(CHILD_DATETIME).getQualifiedName());
	} else {
	    throw new IllegalArgumentException("Invalid child name [" + name + "]");
	}
    }

    private CCDateTimeModel createDateTimeModel(String date) { 
	CCDateTimeModel model = new CCDateTimeModel();
	model.setType(2);
	model.setStartDateLabel(SpmUtil.getCCI18N().getMessage("node.advancedFilter.startDate"));
	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");  
	// With no date parameter, no start date is set. A value the formatter cannot parse at all,
	// such as "abc", falls back to the current time.
	if (date != null) {
	    try {
		model.setStartDateTime(sdf.parse(date));
	    } catch (Exception e) {
		model.setStartDateTime(Calendar.getInstance().getTime());
	    }
	}
	return model;
    }

    private CCPageTitleModel createPagetitleModel() { 
        ServletContext srvletContext = 
	    RequestManager.getRequestContext().getServletContext();      
        CCPageTitleModel model = new CCPageTitleModel(srvletContext, 
		 "/jsp/node/systemLogDatePagetitle.xml");
        // The value given to the cancel button is a message key string.
        model.setValue(CHILD_CANCEL_BUTTON, "node.advancedFilter.cancelButton"); 
        return model;
    }


}
