package com.sun.cluster.spm.netif;

import com.iplanet.jato.view.View;
import com.sun.cluster.spm.common.GenericViewBean;

/**
 * Public network page under the cluster's Configuration tab: the public interfaces container in
 * configuration mode. PublicInterfacesOverviewViewBean shows the same container in status mode
 * under the cluster's Status tab.
 */
public class PublicInterfacesConfigurationViewBean extends GenericViewBean {

    public static final String PAGE_NAME = "PublicInterfacesConfiguration";

    private boolean status;

    public PublicInterfacesConfigurationViewBean() {
        this(PAGE_NAME, false);
    }

    protected PublicInterfacesConfigurationViewBean(String pageName, boolean status) {
        super(pageName);
        this.status = status;
        setDefaultDisplayURL("/jsp/netif/" + pageName + ".jsp");
        enableTabs("clusterTab");
        enablePageTitle();
        registerChildren();
    }

    protected void genericRegisterChildren() {
        registerChild(PublicInterfacesContainerView.VIEW_NAME,
            PublicInterfacesContainerView.class);
    }

    protected View genericCreateChild(String name) {
        if (name.equals(PublicInterfacesContainerView.VIEW_NAME)) {
            return new PublicInterfacesContainerView(this, name, status);
        }
        throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    protected String[] getTreeNodeParameters() {
        return (new String[]{NetifTreeNode.PUBLICINTERFACES});
    }
}
