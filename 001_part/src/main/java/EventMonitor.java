import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Polls the cluster event log, one event per line, and calls back the messages registered for the
 * events found since the last check.
 */
public class EventMonitor {

  String eventLogUrl;
  EventCallback callback;

  // message -> comma separated event name patterns
  Hashtable patterns = new Hashtable();

  // lines of the log already seen; -1 before the first read, which only counts them
  int seen = -1;

  public EventMonitor(String eventLogUrl, EventCallback callback) {
    this.eventLogUrl = eventLogUrl;
    this.callback = callback;
  }

  /**
   * Calls back msg for each new event whose line holds one of the comma separated patterns.
   */
  public synchronized void register(String msg, String pattern) {
    patterns.put(msg, pattern);
  }

  public synchronized void unregister(String msg) {
    patterns.remove(msg);
  }

  public void checkEvents() {
    Vector lines = new Vector();
    try {
      URLConnection con = new URL(eventLogUrl).openConnection();
      con.setUseCaches(false);
      BufferedReader dis = new BufferedReader(
                               new InputStreamReader(con.getInputStream()));
      try {
        String buffer;
        while ((buffer = dis.readLine()) != null) {
          lines.addElement(buffer);
        }
      } finally {
        dis.close();
      }
    } catch (IOException ioe) {
      System.err.println("Caught IOException " + ioe);
      return;
    }

    Vector found = new Vector();
    synchronized (this) {
      // a shorter log than seen was started anew: all of it is new
      int from = (seen > lines.size()) ? 0 : seen;
      for (int i = from; seen != -1 && i < lines.size(); i++) {
        String line = (String) lines.elementAt(i);
        for (Enumeration e = patterns.keys(); e.hasMoreElements();) {
          String msg = (String) e.nextElement();
          StringTokenizer st = new StringTokenizer((String) patterns.get(msg), ",");
          while (st.hasMoreTokens()) {
            if (line.indexOf(st.nextToken().trim()) != -1 && !found.contains(msg)) {
              found.addElement(msg);
            }
          }
        }
      }
      seen = lines.size();
    }
    for (int i = 0; i < found.size(); i++) {
      callback.processEvent((String) found.elementAt(i));
    }
  }
}
