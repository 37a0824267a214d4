package com.sun.cluster.spm.rgm;

import com.sun.cluster.agent.rgm.property.ResourceProperty;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.common.CCI18N;

import java.util.Iterator;
import java.util.List;

/**
 * Static helpers on the properties of a resource or resource type.
 */
public class ResourceUtil {

    /**
     * Find a property by name
     *
     * @param  properties  List of ResourceProperty
     * @param  name  name of the property
     * @return  the property, or null when the list holds none of this name
     */
    public static ResourceProperty getProperty(List properties, String name) {
	if (properties == null) {
	    return null;
	}
	for (Iterator i = properties.iterator(); i.hasNext();) {
	    ResourceProperty property = (ResourceProperty) i.next();
	    if (property.getName().equals(name)) {
		return property;
	    }
	}
	return null;
    }

    /**
     * Detail of the alert shown when a value is refused for a property
     *
     * @param  property  the property whose value was refused
     * @return  the generic input error text followed by the property name
     */
    public static String getPropertyErrorMsg(ResourceProperty property) {
	CCI18N i18n = SpmUtil.getCCI18N();
	return i18n.getMessage("rgm.error.input.detail") + "<BR>- " + // NOI18N
	    ((property == null) ? "" : property.getName());
    }
}
