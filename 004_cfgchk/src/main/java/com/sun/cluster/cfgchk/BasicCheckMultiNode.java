package com.sun.cluster.cfgchk;

import com.sun.cluster.cfgchk.datasrc.ClusterDataSrc;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.engine.Engine;

import java.util.logging.Logger;

/**
 * Base class of the checks that compare the data of all data sources at once. The engine
 * initializes and evaluates such a check once, against every data source.
 */
public abstract class BasicCheckMultiNode extends BasicCheck {

    public BasicCheckMultiNode() {
	super();
    }

    /**
     * Initialize the check with all data sources of the engine.
     */
    public void init(Engine engine, boolean usingCacao, Logger logger) throws DataException {
	this.logger = logger;
	this.engine = engine;
	this.usingCacao = usingCacao;
	this.auxData = engine.getAuxData();
	this.numInputs = engine.getNumInputs();
	logger.info("BasicCheckMultiNode.init() numInputs: " + numInputs);
    }

    /**
     * Applies when there is data from at least one node.
     */
    public boolean isApplicable() throws CheckExecutionException {
	return numInputs > 0;
    }

    public boolean isMultiNodeCheck() {
	return true;
    }

    /**
     * @return the data source of the given index
     */
    public ClusterDataSrc getDataSrc(int index) {
	return engine.getDataSrc(index);
    }

    /**
     * @return the system name of the data source of the given index
     */
    public String getNodename(int index) throws DataException {
	return engine.getDataSrc(index).getSystemName();
    }

    /**
     * @return the system names of all data sources, comma separated
     */
    public String getNodename() {
	StringBuffer sb = new StringBuffer("");
	for (int i = 0; i < numInputs; i++) {
	    if (i > 0) {
		sb.append(",");
	    }
	    try {
		sb.append(getNodename(i));
	    } catch (DataException e) {
		sb.append("unknown");
	    }
	}
	return sb.toString();
    }
}
