package com.sun.cluster.spm.node;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.agent.node.NodeProcess;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.common.CCI18N;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * The abstraction for a table or list of running processes on a node.
 */
public final class NodeProcModel extends ArrayList {

    /**
     * Headings used by the UI.
     */
    public static final String[] headings = {
	"nodes.procTable.pid",			// 0
	"nodes.procTable.user",			// 1
	"nodes.procTable.size",			// 2
	"nodes.procTable.residentSize",		// 3
	"nodes.procTable.cpupercent",		// 4
	"nodes.procTable.start",		// 5
	"nodes.procTable.command"		// 6
    };

    /**
     * Create a NodeProcModel
     * @param req	The current request
     * @param cci18n	The CCI18N helper object
     * @param node	The node to get the data for
     */
    public NodeProcModel(
	RequestContext req,
	CCI18N cci18n,
	String node) {

	NodeProcess procs[] = null;

	try {
	    procs = ((NodeMBean)MBeanModel.getMBeanProxy(req,
		SpmUtil.getNodeEndpoint(req, node),
		nodeMBeanClass != null ? nodeMBeanClass :
		(nodeMBeanClass = loadClass(nodeMBeanClassName)),
		node)).obtainProcesses();
	} catch (IOException e) {
	    e.printStackTrace();
	    // On a lookup failure the list stays empty.
	    return;
	}

	for (int i = 0; i < procs.length; i++) {
	    Date startTime = procs[i].getStartTime();
            // Each row holds seven cells in the same order as headings. The size, percent and date
            // cells keep their raw values for sorting.
            super.add(new Object[] {
                new Long(procs[i].getPID()),		// Process Instance Id
                procs[i].getUser(),			// User name
                new MemSize(procs[i].getSize()),	// Total memory size
                new MemSize(procs[i].getResidentSize()),// Resident memory size
                new Percent(procs[i].getCpuPercent()),	// Cpu %
		new StartDate(startTime, cci18n),	// Process start date
                procs[i].getCommand()			// Command
	    });
        }
    }

    /**
     * The base class for a displayed value.
     */
    public abstract class Displayer implements Comparator {
	private Comparable value;

	private Displayer(Comparable value) {
	    this.value = value;
	}

	protected Comparable getValue() {
	    return value;
	}

	public abstract String toString();

	// Compare two Displayer objects
	public int compare(Object o1, Object o2) {
	    // Only two Displayers of the same concrete class are compared, by their raw values. Any
	    // other pair throws ClassCastException.
	    if (o1.getClass().equals(o2.getClass()) &&
		o1 instanceof Displayer) {
		return ((((Displayer)o1).getValue()).compareTo(
		    ((Displayer)o2).getValue()));
	    } else {
		throw new ClassCastException(
		    "Do not know how to compare " +
		    o1.getClass().getName() + " with " + o2.getClass().getName());
	    }
	}
    }

    /**
     * A process memory size
     */
    public class MemSize extends Displayer implements Comparator {
	private String string;

        // display the size in KB, MB or GB as appropriate
	protected MemSize(long size) {
	    super(new Long(size));
            String unit = "K";
            // Sizes arrive in K. Above 10000 they are rounded to M by adding 512 before dividing
            // by 1024, so 20000 becomes 20M. A result of 10000 M or more is rounded to G the same
            // way. Exactly 10000 stays 10000K.
            if (size > 10000) {
                // In KB
                size = (size + 512) / 1024;
                unit = "M";

                if (size >= 10000) {
                    // In MB
                    size = (size + 512) / 1024;
                    unit = "G";
                }
            }
	    string = new Long(size).toString() + unit;
	}

	public String toString() {
	    return (string);
	}
    }

    /**
     * A process percentage (cpu percent)
     */
    public class Percent extends Displayer implements Comparator {
	private String string;

	// display the value truncated to two decimal places
	private Percent(float value) {
	    super(new Float(value));
	    // Truncates toward zero: 12.3456 gives 12.34% and 5 gives 5.0%. Sorting still uses the
	    // untruncated value.
	    string = new Float((int)(value * 100) / (float)100).toString() + "%";
	}

	public String toString() {
	    return (string);
	}
    }

    /**
     * A process start date
     */
    public class StartDate extends Displayer implements Comparator {
	private String string;

	// display the date in short format if the process started more than
	// 23 hours ago, and the time otherwise
	private StartDate(Date date, CCI18N cci18n) {
	    super(date);
	    MessageFormat fmt;
	    // 82800000 ms is 23 × 3600 × 1000, that is 23 hours.
	    if ((System.currentTimeMillis() - date.getTime()) >= 82800000) {
		fmt = new MessageFormat("{0,date,short}");
	    } else {
		fmt = new MessageFormat("{0,time,short}");
	    }

	    // Formats with the locale from cci18n rather than the server default.
	    fmt.setLocale(cci18n.getLocale());
	    string = fmt.format(new Object[] { date });
	}

	public String toString() {
	    return (string);
	}
    }

    // Load a class
    static Class loadClass(String name) {
	try {
	    return (Class.forName(name));
	} catch (ClassNotFoundException e) {
	    throw (new NoClassDefFoundError(e.getMessage()));
	}
    }

    static Class nodeMBeanClass;
    static final String nodeMBeanClassName =
	"com.sun.cluster.agent.node.NodeMBean";
}
