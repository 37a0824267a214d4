package com.sun.cluster.spm.common;

import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.ChildDisplayEvent;

import java.io.IOException;
import java.util.Properties;

/**
 * Abstract View Bean for Odyssey
 */
public abstract class GenericOdysseyViewBean extends GenericViewBean {

    // Odyssey Children Object Name
    public static final String CHILD_ODYSSEY_VIEW = "OdysseyContainer";

    /**
     * Null until beginOdysseyDisplay or genericRegisterChildren has loaded the class named for
     * odysseyKey.
     */
    protected Class odysseyClass;
    protected String odysseyKey;

    // Odyssey resource file
    protected static final String ODYSSEY_PROPERTY_FILE =
        "com/sun/cluster/spm/resources/Odyssey.properties";


    public GenericOdysseyViewBean(String name, String odysseyKey) {
        super(name);
        this.odysseyKey = odysseyKey;
    }


    /**
     * Determines if we're going to display odyssey or not
     * Returns false if no odyssey class defined in Odyssey.properties
     * can be loaded for the key
     */
    public boolean beginOdysseyDisplay(ChildDisplayEvent event) {
        // Any exception hides the container instead of failing the page: a missing properties
        // file, a missing key or a class that cannot be loaded.
        try {
            odysseyClass = getOdysseyClass(odysseyKey);
            return true;
        } catch (Exception e) {
            return false;
        }
    } 

    // ------------------------------------
    // Methods derived from GenericViewBean
    // -------------------------------------

    // Method to register non-conditional children
    protected void genericRegisterChildren() {
        // Registers only while the class is still unknown. If loading fails, the error is
        // swallowed and no odyssey child is registered.
        if (odysseyClass == null) {
            try {
                odysseyClass = getOdysseyClass(odysseyKey);
                registerChild(CHILD_ODYSSEY_VIEW, odysseyClass);
            } catch (Exception e) {
            }
        }
    }

    // Method to create non-conditional children
    protected View genericCreateChild(String name) {
        View retVal = null;

        if (name.equals(CHILD_ODYSSEY_VIEW)) {

            OdysseyContainer odysseyContainer = null;

            // The odyssey class must declare a public constructor taking (View, String); it is
            // called with this view and the child name.
            Class paramsType[] = new Class[2];
            paramsType[0] = viewClass == null ?
                viewClass = classForName("com.iplanet.jato.view.View") :
                viewClass;
            paramsType[1] = stringClass == null ?
                stringClass = classForName("java.lang.String") :
                stringClass;

            // A missing constructor, a failing constructor or a class that is not an
            // OdysseyContainer yields null instead of an exception.
            try {
                odysseyContainer =
                    (OdysseyContainer) odysseyClass.
                    getConstructor(paramsType).
                    newInstance(new Object[] { this, name });
            } catch (Exception e) {
                // ignore
            }
            retVal = odysseyContainer;
        } else {
            // CHILD_ODYSSEY_VIEW is the only child name this class creates.
            throw new IllegalArgumentException("Invalid child name [" + name +
                    "]");
        }

        return retVal;
    }

    /**
     * Utility method to determine the Odyssey class to display
     */
    protected Class getOdysseyClass(String key)
        throws IOException, ClassNotFoundException {

        // Based on the key, determine the odyssey class implementation to use
        Properties propFile = getProperties(ODYSSEY_PROPERTY_FILE);
        if (propFile == null)
            throw new IOException(ODYSSEY_PROPERTY_FILE +
                " is not present.");

        String odysseyClassName = propFile.getProperty(key);
        // Loaded through the class loader of the runtime class, so a subclass loaded elsewhere
        // resolves names in its own loader.
        return ((Object)this).getClass().getClassLoader().
            loadClass(odysseyClassName);
    }

    // Cached class lookups
    static Class stringClass;
    static Class viewClass;
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
