/*
 * Part of the agent container stand-in (com.sun.cacao.commandstream): the container's command
 * stream. It calls execute on a Command MBean of the container's MBeanServer, with streams over
 * the given input and collecting the output, in UTF-8.
 */
package com.sun.cacao.commandstream;

import com.sun.cacao.invocation.InvocationStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class CommandStream implements CommandStreamMBean {

    private MBeanServer mbs;

    public CommandStream(MBeanServer mbs) {
        this.mbs = mbs;
    }

    public InvocationStatus invoke(String target, String args, String stdin) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        Map env = new HashMap();
        env.put("encoding", "UTF-8");
        Integer exit = null;
        Throwable t = null;
        try {
            exit = (Integer) mbs.invoke(new ObjectName(target), "execute",
                new Object[] { args,
                    new ByteArrayInputStream(((stdin == null) ? "" : stdin)
                        .getBytes(StandardCharsets.UTF_8)), out, err, env },
                new String[] { String.class.getName(),
                    InputStream.class.getName(), OutputStream.class.getName(),
                    OutputStream.class.getName(), Map.class.getName() });
        } catch (MBeanException e) {
            t = e.getTargetException();
        } catch (Exception e) {
            t = e;
        }
        return new InvocationStatus(new String[] { target, args }, stdin,
            exit, out.toString(StandardCharsets.UTF_8),
            err.toString(StandardCharsets.UTF_8),
            (t == null) ? null : new Exception(t.toString()));
    }
}
