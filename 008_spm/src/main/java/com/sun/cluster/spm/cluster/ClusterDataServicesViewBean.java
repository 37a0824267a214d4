/*
 * Lists the data services described in a properties resource in a three-column table of name,
 * description and registration status. The constructor builds the table model from an XML
 * descriptor before registering children. beginDisplay fills the table through
 * populateDetailTable, which takes its rows from getDataServices and writes one row per service.
 * An IOException while loading the list sends the request to the communication error page. The
 * install button only redisplays the page.
 */
package com.sun.cluster.spm.cluster;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletException;

public class ClusterDataServicesViewBean extends GenericViewBean {

    // Page Name
    public static final String PAGE_NAME = "ClusterDataServices";

    // Default JSP
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/cluster/ClusterDataServices.jsp";

    // Child Names
    private static final String CHILD_INSTALL_BUTTON = "InstallButton";
    public static final String CHILD_ACTION_TABLE = "DataServiceTable";

    // Java Models
    private CCActionTableModel model;

    // Constants
    private static final int DS_TABLE_COLUMN = 3;

    // I18N Constants
    private static final String DS_I18N_COLUMN_PREFIX =
        "clusterDataService.table.header";

    // Data services properties file
    private static final String DATA_SERVICE_PROPERTIES =
	"com/sun/cluster/spm/resources/DataServices.properties";

    // properties keys
    private static final String KEY_PROPERTIES = "DataServices";


    /**
     * Constructor
     */
    public ClusterDataServicesViewBean() {
        super(PAGE_NAME);
        setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
        enablePageTitle();
	enableTabs("clusterTab");
	// Created before registerChildren because genericRegisterChildren dereferences model.
	model = createModel();
	registerChildren();
    }

    /**
     * Register the children models(part of the Jato View).
     */
    protected void genericRegisterChildren() {
	registerChild(CHILD_INSTALL_BUTTON, CCButton.class);
	registerChild(CHILD_ACTION_TABLE, CCActionTable.class);
	model.registerChildren(this);
    }

    /*
     * Children creator.
     */
    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_ACTION_TABLE)) {
	    return new CCActionTable(this, model, name);
	} else if (model.isChildSupported(name)) {
	    return model.createChild(this, name);
	} else if (name.equals(CHILD_INSTALL_BUTTON)) {
	    return new CCButton(this, name, null);
	} else {
	    throw new IllegalArgumentException(
		"Invalid child name [" + name + "]");
	}
    }

    /**
     * Begin display operations specific to this viewbean instance.
     */
    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {

        super.beginDisplay(event);
        try {
	    populateDetailTable(model);
	} catch (IOException e) {
	    forwardToCommunicationError(
		"Communication problem for retrieving ResourceTypeMbean", e);
	}

        return;
    }

    /********************************************************************/
    /* Event Handlers */
    /********************************************************************/

    /**
     * Handles the install button press event(request).
     */

    public void handleInstallButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException {

	// redisplay this page
	forwardTo(getRequestContext());
    }

    // private methods
    private CCActionTableModel createModel() {
	return new CCActionTableModel(
	    RequestManager.getRequestContext().getServletContext(),
	    "/jsp/cluster/clusterDataServices.xml");
    }

    private void populateDetailTable( CCActionTableModel detailTableModel) 
	throws IOException {
	String key;

        // The header keys become clusterDataService.table.header0 to header2.
        for (int i=0;i<DS_TABLE_COLUMN;i++)  {
	    key="Col"+i;
            detailTableModel.setActionValue(key, DS_I18N_COLUMN_PREFIX + i);
        }

	List dsList = getDataServices();

	// The first service fills the model's current row, and each later one appends a row before its
	// values are set. An empty list leaves only the header labels.
	for (int i = 0; i < dsList.size(); i++) {
	    // Add a new row to this table.
	    if (i != 0)
		detailTableModel.appendRow();

	    DataService dataService = (DataService) dsList.get(i);

	    // Set the values
	    detailTableModel.setValue("DSText0", dataService.getName());
	    detailTableModel.setValue("DSText1", dataService.getDescription());
	    // Registration status is stored as the message key yesValue or noValue.
	    if (dataService.isRegistered())
		detailTableModel.setValue("DSText2", "yesValue");
	    else
		detailTableModel.setValue("DSText2", "noValue");
	}
    }

    /**
     * Builds the list of data services described in the properties file.
     * @exception IOException if the properties file cannot be read.
     */
    private List getDataServices() throws IOException {
	// The DataServices key holds service ids separated by whitespace, and each id X has X.name,
	// X.description and X.dependencies entries.
	Properties dataServices =
	    getProperties(DATA_SERVICE_PROPERTIES);

	// A missing DataServices key gives null here, which the StringTokenizer constructor does not
	// accept.
	String properties =
	    (String) dataServices.getProperty(KEY_PROPERTIES);

	StringTokenizer tokenizer = new StringTokenizer(properties);

	List dsList = new ArrayList();

	while (tokenizer.hasMoreTokens()) {
	    String name = tokenizer.nextToken();

	    String dependentProperty =
		dataServices.getProperty(name+".dependencies");

	    // The same holds for a missing X.dependencies entry; an empty value yields no dependents.
	    StringTokenizer dependentTokenizer = new StringTokenizer(
		dependentProperty);

	    List dependents = new ArrayList();

	    while (dependentTokenizer.hasMoreTokens()) {
		String aDependent = dependentTokenizer.nextToken();
		dependents.add(aDependent);
	    }

	    // For example, with DataServices=a b and a.dependencies=c d, the first entry is built from
	    // a.name, a.description and the list [c, d].
	    DataService ds = new DataService(
		dataServices.getProperty(name+".name"),
		dataServices.getProperty(name+".description"),
		dependents);

	    dsList.add(ds);
	}

	return dsList;
    }
}
