/*
 * Management view of the live source: BasicDataSrc plus its type-name constant.
 */
package com.sun.cluster.cfgchk.datasrc;

public interface LiveBasicDataSrcMBean
        extends BasicDataSrc {

    public static final String TYPE = "LiveBasicDataSrc";
}
