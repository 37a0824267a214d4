package com.sun.cluster.spm.netif;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.sun.cluster.spm.common.GenericViewBean;

/**
 * This ViewBean shows the status of a public interface.
 */
public class PublicInterfaceStatusViewBean extends GenericViewBean {

    /**
     * This reuses the NetifCommand attribute name, so the table and container views that set this
     * key and this page that reads it agree on one name.
     */
    public static final String IPMPGROUP_KEY_NAME = NetifCommand.IPMPGROUP_KEY_NAME;	    // IPMP group key attribute name

    // Page name
    public static final String PAGE_NAME = "PublicInterfaceStatus";       // NOI18N    

    // The display URL.
    public static final String DEFAULT_DISPLAY_URL = "/jsp/netif/PublicInterfaceStatus.jsp";  // NOI18N    

    // Children definitions
    public static final String CHILD_CONTAINER_VIEW = PublicInterfaceContainerView.VIEW_NAME;	// NOI18N

    /**
     * Constructor declarations.
     */
    public PublicInterfaceStatusViewBean() {
        // registerChildren runs last, after the page title, command result and selection error
        // features are enabled.
        super(PAGE_NAME);
        setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
        enablePageTitle();
        enableCommandResult();
        enableSelectionError();
        registerChildren();
    }

    /**
     * Register child component.
     */
    protected void  genericRegisterChildren() {
        registerChild(CHILD_CONTAINER_VIEW, (containerViewClass == null) ?
                        (containerViewClass = classForName("com.sun.cluster.spm.netif.PublicInterfaceContainerView")) : containerViewClass);
    }

    /**
     * Create child component.
     */
    protected View  genericCreateChild(
        String name
    ) {
        // Container view
        if (name.equals(CHILD_CONTAINER_VIEW)) {
            // The key comes from the page session attribute set by the view that forwarded here;
            // if it is absent, the container is built with whatever recoverStringAttribute
            // returns.
            return new PublicInterfaceContainerView(this, name, recoverStringAttribute(IPMPGROUP_KEY_NAME));

        } else
            throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }


    /**
     * Handle begin display event
     * 
     * @param event display event
     */    
    public void beginDisplay(
        DisplayEvent event
    ) throws ModelControlException {

        super.beginDisplay(event);
	
    }

    public void initPageSessionAttributes(final ViewBean targetView,  final int clearSubmodelMap){


	// The current group key is copied to the target view, so the page it opens keeps the same
	// group.
	targetView.setPageSessionAttribute(IPMPGROUP_KEY_NAME, recoverStringAttribute(IPMPGROUP_KEY_NAME));
    }

    /**
     * Return tree node parameters
     */
    protected String[] getTreeNodeParameters() {
        // The order is type name, key name, key value.
        return new String[] {
	    NetifTreeNode.PUBLICINTERFACE,	// type name
	    IPMPGROUP_KEY_NAME,			// key name
  	    recoverStringAttribute(IPMPGROUP_KEY_NAME)	// key value
        };
    }

    // Class variables
    private static Class containerViewClass;	// class of child ContainerView

    /**
     * Get class for given class name
     */
    static Class classForName(
        String className
    ) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
