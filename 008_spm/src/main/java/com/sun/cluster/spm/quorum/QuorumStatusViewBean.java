package com.sun.cluster.spm.quorum;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.pagetitle.CCPageTitle;

/**
 * Status page of the quorum: the votes present and possible in the cluster
 * and the quorum devices.
 */
public class QuorumStatusViewBean extends GenericViewBean {

    public static final String PAGE_NAME = "QuorumStatus";
    public static final String DEFAULT_DISPLAY_URL =
	"/jsp/quorum/QuorumStatus.jsp";

    // Children
    public static final String CHILD_DEVICES_VIEW = "QuorumDeviceVoteView";
    public static final String CHILD_PRESENT_VOTES = "PresentVotesValue";
    public static final String CHILD_POSSIBLE_VOTES = "PossibleVotesValue";

    public QuorumStatusViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
	enablePageTitle();
	enableCommandResult();
	registerChildren();
    }

    protected void genericRegisterChildren() {
	registerChild(CHILD_DEVICES_VIEW, QuorumDeviceVoteView.class);
	registerChild(CHILD_PRESENT_VOTES, CCStaticTextField.class);
	registerChild(CHILD_POSSIBLE_VOTES, CCStaticTextField.class);
    }

    protected View genericCreateChild(String name) {
	if (name.equals(CHILD_DEVICES_VIEW)) {
	    return new QuorumDeviceVoteView(this, name, false, false);
	} else if (name.equals(CHILD_PRESENT_VOTES) ||
	    name.equals(CHILD_POSSIBLE_VOTES)) {
	    return new CCStaticTextField(this, name, null);
	}
	throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    /**
     * Shows the votes of the nodes and quorum devices together.
     */
    public void beginDisplay(DisplayEvent event) throws ModelControlException {
	super.beginDisplay(event);
	((CCPageTitle) getChild(GENERIC_PAGE_TITLE)).getModel()
	    .setPageTitleText(getCCI18N().getMessage("quorum.status.pageTitle"));
	try {
	    ((CCStaticTextField) getChild(CHILD_PRESENT_VOTES)).setValue(
		String.valueOf(QuorumUtil.getTotalVotes()));
	    ((CCStaticTextField) getChild(CHILD_POSSIBLE_VOTES)).setValue(
		String.valueOf(QuorumUtil.getPossibleVotes()));
	} catch (java.io.IOException e) {
	    forwardToCommunicationError(e);
	} catch (Exception e) {
	    forwardToError(e);
	}
    }

    protected String[] getTreeNodeParameters() {
	return new String[] { QuorumTreeNode.QUORUM };
    }
}
