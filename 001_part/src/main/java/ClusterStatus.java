import java.applet.Applet;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The cluster status applet of the console's banner. It loads the pages of its parameters
 * initframe<i>/initpage<i> into their frames, monitors the cluster (ClusterMonitor), draws its
 * resource groups beside their nodes (RGDisplay) and loads the page a console page registers
 * (register) when its event comes. Parameters: hostname (this node, as the node list names it),
 * lang, country, initframe0/initpage0, ..., and optionally interval (seconds between polls,
 * default 10) and port (of the console on the other nodes, default the code base's).
 */
public class ClusterStatus extends Applet {

  volatile boolean run_monitor = false;

  ClusterMonitor monitor;
  RGDisplay display;

  public void init() {
    display = new RGDisplay(this);
    display.fetchData();
    display.setPositions();

    MouseAdapter mouse = new MouseAdapter() {
        public void mouseMoved(MouseEvent e) {
          synchronized (ClusterStatus.this) {
            display.mouseAction(e, false);
          }
        }
        public void mouseClicked(MouseEvent e) {
          synchronized (ClusterStatus.this) {
            display.mouseAction(e, true);
          }
        }
      };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
  }

  public void start() {
    String interval = getParameter("interval");
    String port = getParameter("port");
    int defaultPort = (getCodeBase().getPort() != -1) ? getCodeBase().getPort()
        : getCodeBase().getDefaultPort();

    run_monitor = true;
    monitor = new ClusterMonitor(this,
        (interval == null) ? 10 : Integer.parseInt(interval),
        getDocumentBase().toString(), false, getParameter("hostname"),
        (port == null) ? defaultPort : Integer.parseInt(port));
    display.registerEvents(monitor.em);

    for (int i = 0; getParameter("initframe" + i) != null; i++) {
      loadPage(getParameter("initframe" + i), getParameter("initpage" + i));
    }
    monitor.start();
  }

  public void stop() {
    run_monitor = false;
    monitor.interrupt();
  }

  public synchronized void paint(Graphics g) {
    display.drawDisplay(g);
  }

  /**
   * Called by the console's pages: when an event matching event comes, url is loaded into frame.
   */
  public void register(String frame, String event, String url) {
    monitor.register(frame, event, url);
  }

  public void unregister(String frame) {
    monitor.em.unregister(frame);
  }

  /**
   * Loads link into the frame msg names; without a link (the topology's own event) the drawing
   * is fetched anew.
   */
  synchronized void loadPage(String msg, String link) {
    if (link == null) {
      display.fetchData();
      display.setPositions();
      repaint();
      return;
    }
    try {
      getAppletContext().showDocument(new URL(getCodeBase(), link), msg);
    } catch (MalformedURLException mdue) {
      System.out.println("Loading of: " + link + " FAILED!");
    }
  }
}
