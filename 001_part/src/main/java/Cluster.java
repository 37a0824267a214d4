import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base of the topology displays: the cluster's nodes, read from the node list
 * (cgi-bin/node/nodes.pl, one line per node: name, then online or offline), their icons and the
 * mouse handling.
 */
public abstract class Cluster {

  protected Applet applet;
  protected MediaTracker mt;
  protected Image rgImage;
  protected ResourceBundle messages;

  protected int numNodes;
  protected Node []nodes = new Node[0];

  Cluster(Applet a) {
    applet = a;
    mt = new MediaTracker(a);
    messages = I18n.getBundle(a);
  }

  public abstract void drawDisplay(Graphics g);

  protected abstract void fetchData();

  public abstract void mouseAction(MouseEvent e, boolean contact);

  public abstract void registerEvents(EventMonitor em);

  protected abstract void setPositions();

  /**
   * Waits until the images given to the MediaTracker are loaded.
   */
  protected void loadImages() {
    try {
      mt.waitForAll();
    } catch (InterruptedException ie) {
    }
  }

  protected void getNodes() {
    Vector list = new Vector();
    BufferedReader dis = null;
    try {
      URLConnection con = new URL(applet.getCodeBase() + "cgi-bin/node/nodes.pl")
          .openConnection();
      con.setUseCaches(false);
      dis = new BufferedReader(
                               new InputStreamReader(con.getInputStream()));
      String buffer;
      while ((buffer = dis.readLine()) != null) {
        StringTokenizer st = new StringTokenizer(buffer);
        if (st.countTokens() < 2) {
          continue;
        }
        String name = st.nextToken();
        boolean online = st.nextToken().equals("online");
        list.addElement(new Node(name, online, applet.getCodeBase() +
            "cgi-bin/node/node_view.pl?node=" + name,
            MessageFormat.format(messages.getString("node.msg"), new Object[] {
              name, messages.getString(online ? "node.online" : "node.offline") })));
      }
    } catch (MalformedURLException mdue) {
      System.err.println("Caught URL exception");
    } catch (IOException ioe) {
      System.err.println("Caught IOException " + ioe);
    } finally {
      if (dis != null) {
        try {
          dis.close();
        } catch (IOException e) {
        }
      }
    }
    nodes = new Node[list.size()];
    list.copyInto(nodes);
    numNodes = nodes.length;
  }

  /**
   * The index of the node whose icon holds (x, y), or -1.
   */
  protected int findNode(int x, int y) {
    for (int i = 0; i < numNodes; i++) {
      if (nodes[i].contains(x, y)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * A click (contact) on an object opens its page in the content frame; moving over it shows its
   * message in the status line.
   */
  protected void performMouseAction(MouseEvent e, String url, String msg, boolean contact) {
    if (contact) {
      if (url != null) {
        try {
          applet.getAppletContext().showDocument(new URL(url), "content");
        } catch (MalformedURLException mdue) {
          System.err.println("Caught URL exception");
        }
      }
    } else {
      applet.showStatus((msg == null) ? "" : msg);
    }
  }
}
