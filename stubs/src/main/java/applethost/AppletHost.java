/*
 * Stand-in for the browser's applet plug-in: a Frame that loads an applet with its parameters,
 * an AppletStub and an AppletContext that logs each showDocument and showStatus on standard
 * output. Needs a display (Xvfb).
 * Usage: java applethost.AppletHost <code base URL> [<name>=<value>...]
 * (the parameter code names the applet class, default ClusterStatus). Settings: applethost.width,
 * applethost.height (default 600 x 400), applethost.screenshot (a PNG file the drawing is written
 * to after start). Commands on standard input stand in for the page's scripts and the pointer:
 *   call <method> <argument>...   calls a public method of the applet with String arguments
 *   move <x> <y>, click <x> <y>   moves or clicks the pointer over the applet
 *   stop                          stops the applet and ends
 */
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

public class AppletHost implements AppletStub, AppletContext {

    private URL codeBase;
    private Map<String, String> params = new HashMap<String, String>();
    private Map<String, InputStream> streams = new HashMap<String, InputStream>();
    private Applet applet;

    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost();
        host.codeBase = new URL(args[0]);
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            host.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        String code = host.params.getOrDefault("code", "ClusterStatus").replace(".class", "");
        int width = Integer.getInteger("applethost.width", 600).intValue();
        int height = Integer.getInteger("applethost.height", 400).intValue();

        Frame frame = new Frame(code);
        Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        host.applet = applet;
        applet.setStub(host);
        frame.add(applet);
        applet.setSize(width, height);
        applet.init();
        applet.start();
        applet.setPreferredSize(new java.awt.Dimension(width, height));
        frame.pack();
        frame.setVisible(true);

        String screenshot = System.getProperty("applethost.screenshot");
        if (screenshot != null) {
            BufferedImage img = new BufferedImage(applet.getWidth(), applet.getHeight(),
                BufferedImage.TYPE_INT_RGB);
            applet.printAll(img.getGraphics());
            ImageIO.write(img, "png", new File(screenshot));
            log("screenshot " + screenshot);
        }
        log("started " + code);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("stop")) {
                break;
            } else if (w[0].equals("move") || w[0].equals("click")) {
                final MouseEvent e = new MouseEvent(applet, w[0].equals("move")
                    ? MouseEvent.MOUSE_MOVED : MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, Integer.parseInt(w[1]),
                    Integer.parseInt(w[2]), w[0].equals("move") ? 0 : 1, false,
                    w[0].equals("move") ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1);
                EventQueue.invokeAndWait(() -> applet.dispatchEvent(e));
            } else if (w[0].equals("call")) {
                for (Method m : applet.getClass().getMethods()) {
                    if (m.getName().equals(w[1]) && m.getParameterCount() == w.length - 2) {
                        m.invoke(applet, (Object[]) Arrays.copyOfRange(w, 2, w.length));
                    }
                }
            }
        }
        if (line == null) {
            Thread.currentThread().join();
        }
        applet.stop();
        applet.destroy();
        frame.dispose();
        System.exit(0);
    }

    static void log(String s) {
        System.out.println(s);
        System.out.flush();
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return params.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    public Applet getApplet(String name) {
        return name.equals(params.get("name")) ? applet : null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        log("showDocument " + url);
    }

    public void showDocument(URL url, String target) {
        log("showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
        log("showStatus " + status);
    }

    public void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return streams.get(key);
    }

    public Iterator<String> getStreamKeys() {
        return streams.keySet().iterator();
    }
}
