package com.sun.cluster.spm.netif;

/**
 * Public network page under the cluster's Status tab: the public interfaces container in status
 * mode.
 */
public class PublicInterfacesOverviewViewBean extends PublicInterfacesConfigurationViewBean {

    public static final String PAGE_NAME = "PublicInterfacesOverview";

    public PublicInterfacesOverviewViewBean() {
        super(PAGE_NAME, true);
    }
}
