package com.sun.cluster.spm.common;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * Confirmation page listing choices with check boxes. OK runs the command
 * on each checked choice and shows the result on the page to return to;
 * Cancel returns to that page.
 */
public class CheckChoiceViewBean extends GenericAddViewBean {

    public static final String PAGE_NAME = "CheckChoice";
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/common/CheckChoice.jsp";

    private static final String CHILD_MESSAGE = "Message";
    private static final String CHILD_TABLE = "ChoiceTable";

    private static final String RETURN_PAGE = "CheckChoiceReturn";
    private static final String VALUE_CLASS = "CheckChoiceValueClass";
    private static final String CHOICES = "CheckChoiceChoices";
    private static final String COMMAND = "CheckChoiceCommand";
    private static final String MESSAGE = "CheckChoiceMessage";
    private static final String CONFIRM = "CheckChoiceConfirm";

    private CCActionTableModel tableModel = null;

    public CheckChoiceViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enableSelectionError();

	tableModel = new CCActionTableModel(getRequestContext()
	    .getServletContext(), "/jsp/common/checkChoiceTable.xml");
	registerChildren();
    }

    /**
     * Sets what the page offers and does.
     *
     * @param cervlClass the page shown after OK or Cancel
     * @param templateValueClass the class of the choice values
     * @param choices the values to offer, by label
     * @param command the command run on each checked value
     * @param msg the text introducing the choices
     * @param confirmMsg the message shown after the command, by label
     */
    public void setCheckChoiceParameter(Class cervlClass,
	Class templateValueClass, Map choices, SpmCommand command, String msg,
	Map confirmMsg) {
	setPageSessionAttribute(RETURN_PAGE, cervlClass.getName());
	setPageSessionAttribute(VALUE_CLASS, templateValueClass.getName());
	setPageSessionAttribute(CHOICES, new HashMap(choices));
	setPageSessionAttribute(COMMAND, command);
	setPageSessionAttribute(MESSAGE, msg);
	setPageSessionAttribute(CONFIRM,
	    (confirmMsg == null) ? new HashMap() : new HashMap(confirmMsg));
    }

    /**
     * Shows the message and one row per choice, by label.
     */
    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {
	super.beginDisplay(event);

	((CCStaticTextField) getChild(CHILD_MESSAGE)).setValue(
	    getPageSessionAttribute(MESSAGE));

	List labels = getLabels();
	for (int i = 0; i < labels.size(); i++) {
	    if (i != 0) {
		tableModel.appendRow();
	    }
	    tableModel.setValue("Text0", labels.get(i));
	}
    }

    protected void genericAddRegisterChildren() {
	registerChild(CHILD_MESSAGE, CCStaticTextField.class);
	registerChild(CHILD_TABLE, CCActionTable.class);
	tableModel.registerChildren(this);
    }

    protected View genericAddCreateChild(String name) {
	if (name.equals(CHILD_MESSAGE)) {
	    return new CCStaticTextField(this, name, null);
	} else if (name.equals(CHILD_TABLE)) {
	    return new CCActionTable(this, tableModel, name);
	} else if (tableModel.isChildSupported(name)) {
	    return tableModel.createChild(this, name);
	}
	throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    /**
     * Runs the command on each checked choice, then shows the statuses on
     * the return page.
     */
    public void handleAddButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	List labels = getLabels();
	for (int i = 0; i < labels.size(); i++) {
	    if (i != 0) {
		tableModel.appendRow();
	    }
	    tableModel.setValue("Text0", labels.get(i));
	}
	((CCActionTable) getChild(CHILD_TABLE)).restoreStateData();

	Map choices = (Map) getPageSessionAttribute(CHOICES);
	Map confirm = (Map) getPageSessionAttribute(CONFIRM);
	SpmCommand command = (SpmCommand) getPageSessionAttribute(COMMAND);
	List statuses = new ArrayList();
	String resultMsg = null;
	int checked = 0;

	for (int i = 0; i < labels.size(); i++) {
	    if (!tableModel.isRowSelected(i)) {
		continue;
	    }
	    checked++;
	    Object label = labels.get(i);
	    resultMsg = (String) confirm.get(label);
	    try {
		ExitStatus result[] = command.execute(getRequestContext(),
		    choices.get(label));
		if (result != null) {
		    statuses.addAll(Arrays.asList(result));
		}
	    } catch (CommandExecutionException e) {
		forwardToCommandResult(getReturnPage(), resultMsg, e);
		return;
	    } catch (IOException e) {
		forwardToCommunicationError(e);
		return;
	    }
	}

	if (checked == 0) {
	    forwardToSelectionError(this,
		getCCI18N().getMessage("checkChoice.noSelection"));
	    return;
	}
	forwardToCommandResult(getReturnPage(), resultMsg,
	    (ExitStatus[]) statuses.toArray(new ExitStatus[statuses.size()]));
    }

    public void handleCancelButtonRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	getReturnPage().forwardTo(getRequestContext());
    }

    private GenericViewBean getReturnPage() {
	try {
	    return getGenericViewBean(Class.forName(
		(String) getPageSessionAttribute(RETURN_PAGE)));
	} catch (ClassNotFoundException e) {
	    throw new IllegalArgumentException(e.getMessage());
	}
    }

    /**
     * The choice labels in ascending order.
     */
    private List getLabels() {
	Map choices = (Map) getPageSessionAttribute(CHOICES);
	List labels = new ArrayList();

	if (choices != null) {
	    labels.addAll(choices.keySet());
	    java.util.Collections.sort(labels);
	}
	return labels;
    }
}
