/*
 * Shows a node's syslog entries in an action table. On each display, beginDisplay collects the
 * filter input: either the advanced filter's request parameters, which it saves in the page
 * session, or the basic severity menu. populateModel then queries the node's log-query MBean for
 * /var/adm/messages and fills one table row per returned record. A page-session flag marks an
 * invalid date, so the next display shows an empty table instead of querying again. Date cells
 * pair their Date with localized text through Displayer.
 */
package com.sun.cluster.spm.node;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.HREF;
import com.sun.cluster.agent.logquery.LogQueryMBean;
import com.sun.cluster.agent.logquery.LogRecord;
import com.sun.cluster.agent.logquery.syslogquery.SysLogSeverityEnum;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.html.CCHref;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class TableView extends RequestHandlingViewBase {

    // -- Children --
    public static final String CHILD_ACTION_TABLE = "Table";
    public static final String CHILD_ADVANCED_FILTER_VIEW = "AdvancedFilterView";
    public static final String CHILD_FILTER_MENU = "FilterMenu";
    public static final String CHILD_FILTER_MENU_HREF = "FilterMenuHref";
    // -- PROPERTIES --
    private CCActionTableModel model = null;

    /**
     * Node whose syslog is queried. It is used to look up the MBean endpoint.
     */
    private String nodeName;
    private static final String HOUR_FORMAT = " HH:mm:ss";
    /**
     * Row limit for the basic query. The advanced filter replaces it with its entries value.
     */
    private static final int DEFAULT_RECORDS = 100;
    /**
     * Holds the advanced filter's raw request strings under the keys below. This same map object
     * is stored in the page session as FILTER_PARAM.
     */
    private HashMap advanceFilterParam2Value = new HashMap(); 

    // advanced filter 
    public static final String ATTRIBUTE_KEY = "facility"; 
    public static final String START_KEY = "start";
    public static final String END_KEY = "end";
    public static final String REG_EXP = "regexp";
    public static final String ENTRIES = "entries";
    public static final String HIGHER_PRIORITY = "higher";
    public static final String FILTER_SEVERITY = "filter"; 
    public static final String FILTER_PARAM = "filter_param";

    public TableView(View parent, String name, String nodeName) {
	super(parent, name);	
	// The model is created before registerChildren, which calls model.registerChildren. nodeName
	// is only read later, at display time.
	model = createModel();
	this.nodeName = nodeName;
	registerChildren();
    }

    protected void registerChildren() {
	registerChild(CHILD_ACTION_TABLE, CCActionTable.class);
	model.registerChildren(this);	
	registerChild(CHILD_FILTER_MENU_HREF, CCHref.class);
	registerChild(CHILD_ADVANCED_FILTER_VIEW, AdvancedFilterView.class);
    }

    protected View createChild(String name) {
	if (name.equals(CHILD_ACTION_TABLE)) {
	    return new CCActionTable(this, model, name);
	} else if (model.isChildSupported(name)) {
	    return model.createChild(this, name);	   
	} else if (name.equals(CHILD_FILTER_MENU_HREF)) {
	    return new HREF(this, name, null);
	} else if (name.equals(CHILD_ADVANCED_FILTER_VIEW)) {
	    return new AdvancedFilterView(this, name);	    
	} else {
	    throw new IllegalArgumentException("Invalid child name [" + name + "]");
	}
    }

    public void beginDisplay(DisplayEvent event) throws ModelControlException {
	HttpServletRequest request = RequestManager.getRequestContext().getRequest();	
	// The presence of an entries parameter, even an empty one, is what marks a submission of the
	// advanced filter.
	String advanceStr = request.getParameter("entries");
	boolean advancedFilter = false;
	if (advanceStr != null) {	    
	    model.setAdvancedFilterActive(true);
	    advancedFilter = true;
	    advanceFilterParam2Value.put(START_KEY, request.getParameter(START_KEY));
	    advanceFilterParam2Value.put(END_KEY, request.getParameter(END_KEY));
	    advanceFilterParam2Value.put(REG_EXP, request.getParameter(REG_EXP));
	    advanceFilterParam2Value.put(ENTRIES, advanceStr);
            advanceFilterParam2Value.put(HIGHER_PRIORITY, request.getParameter(HIGHER_PRIORITY));
            advanceFilterParam2Value.put(FILTER_SEVERITY, request.getParameter(FILTER_SEVERITY));
	    // populateModel reads the filter back from the page session rather than from this field.
	    getParentViewBean().setPageSessionAttribute(FILTER_PARAM, 
	     advanceFilterParam2Value);
	}        
	// The menu value is either one of the two option names or a severity ordinal as text. An
	// ordinal is parsed here to set the basic filter label.
	String severity = (String) getDisplayFieldValue(CHILD_FILTER_MENU);
	if (severity != null) {
	    if (!"allItemsOption".equals(severity) && !"advancedFilterOption".equals(severity)) {
		model.setBasicFilterActive(true);
		model.setBasicFilterLabel(SysLogSeverityEnum.getEnum(SysLogSeverityEnum.class,
		 Integer.parseInt(severity)).toString());
	    } 
	}
	// Choosing the advanced option in the menu also takes the advanced path. The stored filter is
	// used only if the page session already holds one.
	if ("advancedFilterOption".equals(severity)) {
	    advancedFilter = true;
	}
	populateModel(model, nodeName, severity, advancedFilter);
    }

    public void handleFilterMenuHrefRequest(RequestInvocationEvent event) throws ServletException, IOException {
	// Forwarding to the parent page again redisplays it, so beginDisplay rebuilds the table.
	getParentViewBean().forwardTo(RequestManager.getRequestContext());	  
    }

    private CCActionTableModel createModel() {
	ServletContext servletContext = getRequestContext().getServletContext();
	CCActionTableModel model = new CCActionTableModel(servletContext,
	 "/jsp/node/nodeSyslogTable.xml");
	model.setProductNameAlt("nodes.title");
	model.setAdvancedFilterChild(CHILD_ADVANCED_FILTER_VIEW);   
	// Rows start sorted on the date column Text0, in descending order.
	model.setPrimarySortName("Text0");
	model.setPrimarySortOrder("descending");
	return model;	
    }

    private void populateModel(CCActionTableModel model, String nodeName, String severity,
     boolean advancedFilter) {
	// Column headers come from NodeSyslogModel.headings and are set as Col0, Col1 and so on.
	for (int i = 0; i < NodeSyslogModel.headings.length; i++)
	    model.setActionValue("Col" + i, 
	     NodeSyslogModel.headings[i]);
        GenericViewBean parentView = (GenericViewBean) getParentViewBean();
	// This flag is left by a failed date parse on the previous pass. It is cleared here and the
	// table stays empty, so the forward done after that failure does not repeat the same bad
	// query.
	if (parentView.getPageSessionAttribute("INVALIDE_DATE") != null) {
	    parentView.setPageSessionAttribute("INVALIDE_DATE", null);
	    return;
	}
	LogQueryMBean logQueryMBean = null;
        try {
            // Proxy for the node endpoint's log-query MBean, scoped to /var/adm/messages. A null
            // proxy and an IOException each send the user to an error page.
            logQueryMBean = (LogQueryMBean) MBeanModel.getMBeanProxy(getRequestContext(),
	     SpmUtil.getNodeEndpoint(getRequestContext(), nodeName), LogQueryMBean.class,
	     "/var/adm/messages");
	    if (logQueryMBean == null) {
                parentView.forwardToError("clusterDataService.table.missing");
                return;
            }
        } catch (IOException e) {
            parentView.forwardToCommunicationError(
	     "clusterDataService.table.communication.error", e);
            return;
        }
	SysLogSeverityEnum severityESLS = null;
	LogRecord[] records;
	int recordsNumber = DEFAULT_RECORDS;
        if (advancedFilter && parentView.getPageSessionAttribute(FILTER_PARAM) != null) { 
	    HashMap param2Value = (HashMap) parentView.getPageSessionAttribute(FILTER_PARAM);
	    String tmpEntries = (String)  param2Value.get(ENTRIES);
	    // A non-numeric entries or filter value throws NumberFormatException here.
	    recordsNumber = Integer.parseInt(tmpEntries);
	    String tmpFilter = (String)  param2Value.get(FILTER_SEVERITY);
	    int filterNumber = Integer.parseInt(tmpFilter);
	    // The filter value is offset by one: 0 means no severity limit, and 3 selects ordinal 2.
	    if (filterNumber > 0) {
	        severityESLS = (SysLogSeverityEnum) SysLogSeverityEnum.getEnum(SysLogSeverityEnum.class,
		 filterNumber - 1);
	    } 
	    String hightPriorityTmp = (String)  param2Value.get(HIGHER_PRIORITY);
	    Boolean hightPriority = Boolean.valueOf(hightPriorityTmp);
	    // A higher value of "true" gives descending false. Any other string, or null, gives
	    // descending true.
	    boolean descending = !hightPriority.booleanValue();
	    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	    Date startDate = null;
	    Date endDate = null;
	    try {
		// Each day is widened to a full range, starting at 00:00:00 and ending at 23:59:59. A
		// missing value becomes the text "null 00:00:00", which fails to parse and takes the
		// invalid-date path.
		startDate = sdf.parse(param2Value.get(START_KEY) + " 00:00:00");
		endDate = sdf.parse(param2Value.get(END_KEY) + " 23:59:59");
	    } catch (ParseException pe) {
		parentView.setPageSessionAttribute("INVALIDE_DATE", "true");
		parentView.forwardTo(getRequestContext());
		return;
	    }
	    String regExp = (String) param2Value.get(REG_EXP);
	    // An empty pattern is passed as null, the same as a missing one.
	    if (regExp != null && regExp.equals("")) {
		regExp = null;
	    } 
	    records = logQueryMBean.queryLog(recordsNumber, startDate, endDate, severityESLS, descending, false,  regExp);           		 
	} else {
	    // Without an advanced filter, a numeric menu value is used directly as the severity
	    // ordinal, with no offset.
	    if (severity == null || "allItemsOption".equals(severity) || "advancedFilterOption".equals(severity)) {		
		severityESLS = null;
	    } else {
		int ordinalSeverity = Integer.parseInt(severity);
		severityESLS = (SysLogSeverityEnum) SysLogSeverityEnum.getEnum(SysLogSeverityEnum.class, 
		 ordinalSeverity);
		// An ordinal with no matching severity sends the user to an error page.
		if (severityESLS == null) {
		    parentView.forwardToError("node.systemlog.error.selection");
		    return;
		} 
	    }    	
	    // The basic query uses DEFAULT_RECORDS as its limit, has descending set to true, and has
	    // no date bounds or pattern.
	    records = logQueryMBean.queryLog(recordsNumber, null, null, severityESLS, true, false, null);
	}
	CCI18N cci18n = new CCI18N(
            getRequestContext(), "com.sun.cluster.spm.resources.Resources");
	if (records != null) {
	    SimpleDateFormat sdf = new SimpleDateFormat();
	    for (int i = 0; i < records.length; i++) {
		// The first record fills the row the model already points at, and each later record
		// appends a new row. Three records, for example, lead to two appendRow calls.
		if (i != 0) {
		    model.appendRow();	
		}
		// The date is stored as a DisplayDate. Its toString gives the display text, while the Date
		// itself stays available to compare.
		model.setValue("Text0", 
		 new DisplayDate(records[i].getDate(), cci18n));
		model.setValue("Text1", records[i].getSource());
		model.setValue("Text2", records[i].getSeverity());
		model.setValue("Text4", records[i].getMessageText());
		// A record with no facility attribute shows an empty cell.
		String attribute = records[i].getAttribute(ATTRIBUTE_KEY);
		if (attribute == null) {
		    attribute = "";
		}
		model.setValue("Text5", attribute);		
	    }
	}
    }

    /**
     * Formats the date once, using a short date and medium time style in the locale of the CCI18N
     * object.
     */
    public class DisplayDate extends Displayer {
	private String string;	
	private DisplayDate(Date l, CCI18N cci18n) {
	    super(l);
	    string = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, cci18n.getLocale()).format(l);
	}
	public String toString() {
	    return string;
	}   
    }

    /**
     * Keeps a Comparable value next to its display string. compare orders two Displayers of the
     * same class by their values and throws ClassCastException for mixed classes or for objects
     * that are not Displayers.
     */
    public abstract class Displayer implements Comparator {
	private Comparable value;
     
        private Displayer(Comparable value) {
	    this.value = value;
	}        
        
        protected Comparable getValue() {
	    return value;
	}
	
        public abstract String toString();
	
        public int compare(Object o1, Object o2) {
	    // The class check runs first, so two objects of one class that is not a Displayer also
	    // fail the second test.
	    if (!o1.getClass().equals(o2.getClass()) || !(o1 instanceof Displayer)) {
		throw new ClassCastException("Do not know how to compare " + o1.getClass().getName() +
		  " with " + o2.getClass().getName());
	    }
	    Comparable c1 = ((Displayer)o1).getValue();
	    Comparable c2 = ((Displayer)o2).getValue();
	    return c1.compareTo(c2);
	}
    }



 
}
