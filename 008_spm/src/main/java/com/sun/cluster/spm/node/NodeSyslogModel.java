package com.sun.cluster.spm.node;

/**
 * Columns of the system log table (nodeSyslogTable.xml): message keys of
 * the headers Col0..Col5.
 */
public class NodeSyslogModel {

    public static String[] headings = {
	"nodes.syslogTable.date",
	"nodes.syslogTable.source",
	"nodes.syslogTable.severity",
	"nodes.syslogTable.id",
	"nodes.syslogTable.message",
	"nodes.syslogTable.facility"
    };
}
