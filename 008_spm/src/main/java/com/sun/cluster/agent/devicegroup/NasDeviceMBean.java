package com.sun.cluster.agent.devicegroup;

/**
 * A NAS device (filer). Instance name: the device name.
 */
public interface NasDeviceMBean {

    String getName();

    /**
     * @return "NAS"
     */
    String getType();

    String getVendor();

    String getLoginName();

    String[] getExportedFilesystems();
}
