/*
 * Stand-in for the agent container's DeploymentDescriptor (com.sun.cacao): what the container
 * reads from a module's descriptor file.
 */
package com.sun.cacao;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A descriptor is a plain properties file per module: <code>name</code>, <code>class</code>,
 * <code>domain</code> (optional), <code>dependencies</code> (module names, comma separated,
 * optional); every other key is a module parameter (e.g. <code>module.failover</code>).
 */
public class DeploymentDescriptor implements Serializable {

    private String name;

    private String moduleClass;

    private String domain;

    private List dependencies;

    private Map parameters = new HashMap();

    public DeploymentDescriptor(InputStream in) throws IOException {
        Properties p = new Properties();
        p.load(in);
        name = (String) p.remove("name");
        moduleClass = (String) p.remove("class");
        domain = (String) p.remove("domain");
        String deps = (String) p.remove("dependencies");
        if (name == null || moduleClass == null)
            throw new IOException("descriptor without name or class");
        if (deps != null) {
            dependencies = new ArrayList();
            for (String d : deps.split(",")) {
                if (d.trim().length() > 0)
                    dependencies.add(new Dependency(d.trim()));
            }
        }
        parameters.putAll(p);
    }

    public String getName() {
        return name;
    }

    public String getModuleClass() {
        return moduleClass;
    }

    public String getDomain() {
        return domain;
    }

    /** The dependencies (Dependency), or null when the descriptor names none. */
    public List getDependencies() {
        return dependencies;
    }

    public Map getParameters() {
        return parameters;
    }
}
