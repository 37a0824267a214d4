/*
 * Stand-in for the UI component library's component tags (com.sun.web.ui.taglib: cc:primarymasthead,
 * cc:pagetitle, cc:tabs, cc:hidden): each writes the named component of the page as it writes
 * itself (PlainHtml).
 */
package com.sun.web.ui.taglib;

import com.iplanet.jato.taglib.ContainerViewTag;

public class CCComponentTag extends ContainerViewTag {
}
