package com.sun.cluster.spm.common;

import com.sun.web.ui.model.CCTopologyNode;

/**
 * A link of a topology diagram between two nodes, of a kind (or status)
 * that sets how it is drawn, with an optional id.
 */
public class TopologyLink {

    private CCTopologyNode from;

    private CCTopologyNode to;

    private int type;

    private String id;

    public TopologyLink(CCTopologyNode from, CCTopologyNode to, int type) {
	this(from, to, type, null);
    }

    public TopologyLink(CCTopologyNode from, CCTopologyNode to, int type,
	String id) {
	this.from = from;
	this.to = to;
	this.type = type;
	this.id = id;
    }

    public CCTopologyNode getFrom() {
	return from;
    }

    public CCTopologyNode getTo() {
	return to;
    }

    public int getType() {
	return type;
    }

    public String getId() {
	return id;
    }
}
