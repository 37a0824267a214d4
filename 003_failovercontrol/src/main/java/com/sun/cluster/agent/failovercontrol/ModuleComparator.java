package com.sun.cluster.agent.failovercontrol;

import com.sun.cacao.Dependency;
import com.sun.cacao.DeploymentDescriptor;
import com.sun.cacao.ModuleMBean;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModuleComparator implements Comparator {

    protected int sign = 1;

    // dependency lists of the modules being ordered, by descriptor name
    protected Map dependencies = new HashMap();

    public ModuleComparator(boolean asc) {
        // Ascending (used for UNLOCK) gives sign -1, so a module that depends on another sorts
        // after it. Otherwise it sorts before it.
        if (asc)
            sign = -1;
        else
            sign = 1;
    }

    // Orders modules by their dependencies, falling back to the module class
    public int compare(Object o1, Object o2) {
        ModuleMBean[] moduleMBeanPxyk = new ModuleMBean[2];
        List[] deplDep = new List[2];
        String[] deplClass = new String[2];
        String[] deplName = new String[2];

        moduleMBeanPxyk[0] = (ModuleMBean) o1;
        moduleMBeanPxyk[1] = (ModuleMBean) o2;

        for (int i = 0; i < 2; i++) {
            deplDep[i] = moduleMBeanPxyk[i].getDeploymentDescriptor()
                .getDependencies();
            deplClass[i] = moduleMBeanPxyk[i].getDeploymentDescriptor()
                .getModuleClass();
            deplName[i] = moduleMBeanPxyk[i].getDeploymentDescriptor()
                .getName();
        }

        if (deplDep[0] == null && deplDep[1] == null)
            return sign * byClassThenName(deplClass, deplName);
        else if (deplDep[0] == null)
            return sign;
        else if (deplDep[1] == null)
            return -sign;
        else {
            if (deplDep[0].equals(deplDep[1])) {
                return sign * byClassThenName(deplClass, deplName);
            } else {
                // Direct dependencies are checked against the other module's descriptor name;
                // unrelated modules sort by the depth of their dependency chains.
                for (int i = 0; i < deplDep[0].size(); i++) {
                    if (((Dependency) deplDep[0].get(i)).getModuleName()
                            .equals(deplName[1]))
                        return -sign;
                }

                for (int i = 0; i < deplDep[1].size(); i++) {
                    if (((Dependency) deplDep[1].get(i)).getModuleName()
                            .equals(deplName[0]))
                        return sign;
                }

                int d = depth(deplName[1], dependencies.size()) -
                    depth(deplName[0], dependencies.size());
                return sign * ((d == 0) ? byClassThenName(deplClass, deplName) : d);
            }
        }
    }

    // module class, then descriptor name: no two modules of a group compare equal
    private int byClassThenName(String[] deplClass, String[] deplName) {
        int d = deplClass[0].compareTo(deplClass[1]);
        return (d == 0) ? deplName[0].compareTo(deplName[1]) : d;
    }

    /**
     * Records the modules to be ordered, so that chains of dependencies keep their order.
     */
    public void setModules(List modules) {
        for (Iterator i = modules.iterator(); i.hasNext();) {
            DeploymentDescriptor d =
                ((ModuleMBean) i.next()).getDeploymentDescriptor();
            dependencies.put(d.getName(), d.getDependencies());
        }
    }

    // length of the longest chain of dependencies below the named module
    protected int depth(String name, int limit) {
        List dep = (List) dependencies.get(name);
        int max = 0;
        for (int i = 0; dep != null && limit > 0 && i < dep.size(); i++)
            max = Math.max(max, 1 + depth(
                    ((Dependency) dep.get(i)).getModuleName(), limit - 1));
        return max;
    }

    /**
     * Two comparators are equal when they sort in the same direction.
     */
    public boolean equals(Object obj) {
        return (obj instanceof ModuleComparator &&
            ((ModuleComparator) obj).sign == this.sign);
    }
}
