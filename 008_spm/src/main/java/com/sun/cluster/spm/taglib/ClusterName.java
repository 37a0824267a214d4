/*
 * Prints the cluster name from SpmUtil into the page and ignores the tag body.
 */
package com.sun.cluster.spm.taglib;

import com.sun.cluster.spm.common.SpmUtil;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes the cluster name
 */
public class ClusterName
    extends TagSupport {

    public int doStartTag() {
        try {
            JspWriter out = pageContext.getOut();
            out.print(SpmUtil.getClusterName());
        } catch (IOException e) {
            // A write failure is only printed to standard output; the tag still returns SKIP_BODY.
            System.out.println("Error in ClusterName: " + e);
        }
        return SKIP_BODY;
    }
}
