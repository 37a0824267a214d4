/*
 * A background thread polls a server script at a fixed interval and reads `key=value` lines for
 * the cluster state and a comma-separated list of online nodes. When the state string changes
 * between polls, it reloads the applet page's content and banner frames. When the poll connection
 * fails, it sends the browser to a randomly chosen other online node from the last list it read.
 * `register` pairs each event message with a pattern in the EventMonitor and a link in `linkhash`,
 * and `processEvent` later uses that link to load a page.
 */
import java.applet.Applet;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class ClusterMonitor extends Thread implements EventCallback {

  /**
   * Maps an event message to its link; `register` fills it and `processEvent` reads it.
   */
  Hashtable linkhash = new Hashtable();
  EventMonitor em;
  
  ClusterStatus mainApplet;
  Color bgColor;
  
  int clearIndex = 0;
  int interval = 0;
  int port = -1;
  String docUrl = null;
  String hostname = null;
  boolean faulted = false;

  private ResourceBundle messages;

  String statusLine = null;
  String lastStatus = null;

  /**
   * Holds the node names from the most recent poll; failover picks its target from these slots.
   */
  String[] online_nodelist = new String[64];
  int online_nodelist_size = 0;
  
  public ClusterMonitor(ClusterStatus parentApplet, int interval, String docUrl, 
  boolean faulted, String hostname, int port) 
  {
    this.mainApplet = parentApplet;
    bgColor = new Color(102, 102, 153);

    this.interval = interval;
    this.docUrl = docUrl;
    this.faulted = faulted;
    this.hostname = hostname;
    this.port = port;

    messages = I18n.getBundle(mainApplet); 

    // The EventMonitor reads the code base's `eventlog` and reports matches back through this
    // object.
    em = new EventMonitor(((Applet) mainApplet).getCodeBase() + "eventlog", this);
  }

  public synchronized void checkStatus() {

    String docUrl = ((Applet) mainApplet).getCodeBase() + "cgi-bin/node/monitor.pl";
    String key, val;
    String buffer = null;
    BufferedReader dis = null;

    try {
      URLConnection con = new URL( docUrl ).openConnection();
      con.setUseCaches(false);
      dis = new BufferedReader(
      new InputStreamReader(con.getInputStream()));

      String cluster_state = null;
      String cluster_nodes = null;

      // Each line is split at "=" and both parts are trimmed, so `CLUSTER_STATE = up` yields key
      // `CLUSTER_STATE` and value `up`; other keys are ignored.
      while ((buffer = dis.readLine()) != null) {
        StringTokenizer st = new StringTokenizer(buffer, "=", false);
        key = st.nextToken();
        val = st.nextToken();
        key = key.trim();
        val = val.trim();

        if (key.equals("CLUSTER_STATE")) {
          cluster_state = val;
        } else if (key.equals("ONLINE_NODELIST")) {
          cluster_nodes = val;
        }
      }

      StringTokenizer st = new StringTokenizer(cluster_state, " ", false);
      statusLine = cluster_state;

      // Every slot is cleared first so names from an earlier, longer list do not linger beyond the
      // new size.
      for (clearIndex = 0; clearIndex < online_nodelist.length; clearIndex++)
        online_nodelist[clearIndex] = null;
      online_nodelist_size = 0;

      st = new StringTokenizer(cluster_nodes, ",", false);
      String node;
      int i = 0;
      node = null;
      // For `a,b,c` the slots 0 to 2 are filled and the size becomes 3.
      while( st.hasMoreTokens() ) {
        node = st.nextToken();
        online_nodelist[i++] = node;
        online_nodelist_size++;
      }
      for(i = 0; i < online_nodelist_size; i++) {
      }

      } catch ( java.io.IOException ioe) {
      
      // The node list used below is the one kept from the previous poll.
      System.out.println("Connection to " + docUrl + " FAILED!" + ioe);

      Random rand = new Random();
      int RandomNode;
      String RandomHost;
      // we must jump to another host:
      // pick a random online node other than our own host

      if(online_nodelist_size > 1)
      do {RandomNode = Math.abs(rand.nextInt() % online_nodelist_size);}
      while(hostname.equals(online_nodelist[RandomNode]));
      else { // only 1 node, all our eggs in one basket
        System.out.println("Single node can't failover");
        // Returning here skips the reload check and leaves `lastStatus` unchanged.
        return;
      }

      // The target address combines the chosen node name with the configured port.
      RandomHost = new String("https://" + online_nodelist[RandomNode] + ":" + port);
      System.out.println("Jumping to: " + RandomHost);

      try {
        URL url;
        
        url = new URL(RandomHost);
        ((Applet) mainApplet).getAppletContext().showDocument(url);
      } catch (java.io.IOException ioex) {
        System.out.println("Jumping to: " + RandomHost + " FAILED!");
      }
    
    }catch(Exception ue) {
      System.out.println("Exception " + ue);
    } finally {
      if (dis != null) {
        try {
          dis.close();
        } catch (java.io.IOException closeEx) {
        }
      }
    }

    // Nothing reloads on the first poll, because `lastStatus` is still null then.
    if (lastStatus != null && !statusLine.equals(lastStatus)) {
      // Reload Content Page
      String gotoPage = ((Applet) mainApplet).getCodeBase() + "cgi-bin/cluster/cluster_status.pl";

      try {
        URL url;
        System.out.println("Reloading Content page: " + gotoPage);
        url = new URL(gotoPage);
        ((Applet) mainApplet).getAppletContext().showDocument(url, "content" );
      } catch (java.io.IOException ioex) {
        System.out.println("Reloading of: " + gotoPage + " FAILED!");
      }

      // Reload Banner Page
      gotoPage = ((Applet) mainApplet).getCodeBase() + "cgi-bin/banner/banner.pl";

      try {
        URL url;
        System.out.println("Reloading Banner page: " + gotoPage);
        url = new URL(gotoPage);
        ((Applet) mainApplet).getAppletContext().showDocument(url, "banner" );
      } catch (java.io.IOException ioex) {
        System.out.println("Reloading of: " + gotoPage + " FAILED!");
      }
    }

    // Stored so the next poll can detect a change.
    lastStatus = statusLine;
  }

  public String getStatus()
    {
	return statusLine;
    }

  public void processEvent(String msg)
    {
    System.out.println("Loading " + msg + " " + linkhash.get(msg));
	// The link is looked up by the exact message text given to `register`.
	mainApplet.loadPage(msg, (String)linkhash.get(msg));
    }
  
  public void register(String msg, String pattern, String link)
  {
	System.out.println("register: string " + link + " " + msg);
	em.register(msg, pattern);
	linkhash.put(msg,link);
  }

  public void run() {
    // Polling stops once the applet clears `run_monitor`; the flag is checked once per cycle.
    while (mainApplet.run_monitor) {
      checkStatus();
      em.checkEvents();
      try {
	 // `interval` is in seconds; an interrupt just ends the wait early.
	 Thread.sleep(interval * 1000);
      } catch (InterruptedException ie) {
      }
    }
  }
}
