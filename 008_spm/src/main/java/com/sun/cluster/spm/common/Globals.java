package com.sun.cluster.spm.common;

/**
 * Represents Global Constants
 */

public interface Globals {

    // Properties file that defines the navigation tree
    static final String TREE_FILE =
	"com/sun/cluster/spm/resources/tree.properties";
}
