import java.applet.Applet;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class RGDisplay extends Cluster {

  private int numRG;
  private RG []groups;

  RGDisplay(Applet a) {
    super(a);

    rgImage = a.getImage(a.getCodeBase(),
        "images/rg_24.gif");
    mt.addImage(rgImage, 0);
    loadImages();
  }

  public void drawDisplay(Graphics g) {
    // Slot counts start at zero on every repaint and are shared by all groups, so each group can
    // see how many slots are already used on a node.
    int []rgslots = new int[numNodes];

    for (int i=0; i<numNodes; i++) {
      rgslots[i] = 0;
    }

    for (int rg=0; rg<numRG; rg++) {
      groups[rg].draw(g, rg, rgslots);
    }

    for (int node=0; node<numNodes; node++) {
      nodes[node].draw(g);
    }
  }

  protected void fetchData() {
    getNodes();

    BufferedReader dis = null;
    try {
      URL url = new URL(applet.getCodeBase() + "cgi-bin/rg/rg.pl");
      URLConnection con = url.openConnection();
      con.setUseCaches(false);

      dis = new BufferedReader(
                               new InputStreamReader(con.getInputStream()));

      // the first line returned is the
      // number of RG's configured

      String buffer = null;
      // The response has three parts: a count line, then that many group names, then the location
      // lines.
      buffer = dis.readLine();
      numRG = Integer.valueOf(buffer).intValue();
      groups = new RG[numRG];

      int g = 0;

      // the next 'numRG' lines are exactly the names of the RG's
      for (int i=0; i<numRG; i++) {
        String rgname = dis.readLine();
        groups[i] = new RG(rgname, this);
        groups[i].setURL(applet.getCodeBase() +
                                 "cgi-bin/rg/rg_view.pl?rg=" + rgname);
      }

      // the next lines are an array which tells where
      // the RG's live on the hosts

      int r = 0;
      for (int i=0; i<numNodes; i++) {
        nodes[i].rgLoc = new String[numRG];
      }

      int n=0;
      r=0;

      // Location lines run node by node within each group. With 3 nodes, lines 1 to 3 fill group 0
      // and lines 4 to 6 fill group 1.
      while ((buffer = dis.readLine()) != null) {
        if (n == numNodes) { r++; n=0; }
        nodes[n].rgLoc[r] = buffer;
        n++;
      }

    } catch ( MalformedURLException mdue ) {
      System.err.println("Caught URL exception");
    } catch ( IOException ioe ) {
      System.err.println("Caught IOException " + ioe);
    } finally {
      if (dis != null) {
        try {
          dis.close();
        } catch ( IOException ioe ) {
          System.err.println("Caught IOException " + ioe);
        }
      }
    }
  }

  private int findRG(int mx, int my) {
    for (int rg=0; rg<numRG; rg++) {

      // Group row rg is drawn 50 px to the right and rg*32 px lower than its node, so the mouse
      // position is shifted back before the node hit test. Row rg holds the node's (rg+1)-th group.
      int i = findNode(mx-50,my-rg*32);
      if (i != -1) {
        int lookfor=-1, r=-1;
        while (lookfor<rg && ++r<numRG) {
          if (!nodes[i].rgLoc[r].equals("0")) { lookfor++; }
        }
        return (r<numRG) ? r : -1;
      }
    }
    return -1;
  }

  public void mouseAction(MouseEvent e, boolean contact) {
    int i = findNode(e.getX(), e.getY());

    // A hit on a node icon takes priority over a hit on a group row.
    if (i != -1) {
      performMouseAction(e, nodes[i].rurl, nodes[i].msg(), contact);
    } else {
      int r = findRG(e.getX(), e.getY());
      if (r != -1) {
        performMouseAction(e, groups[r].url, groups[r].msg(), contact);
      } else {
        performMouseAction(e, null, null, contact);
      }
    }
  }

  public void registerEvents(EventMonitor em) {
    em.register("topology", "ESC_cluster_rg_,ESC_cluster_r_");
  }

  protected void setPositions() {
    int h = applet.getSize().height;
    int w = applet.getSize().width;
    double angle = 0;
    double angleDegree = 0;

    // Nodes sit on the upper half of an ellipse. Two nodes leave out the end points and sit at
    // 120° and 60°. Three nodes include them and sit at 180°, 90° and 0°.
    if (numNodes <= 2) {
      angleDegree = Math.PI / (numNodes + 1);
    }
    else {
      angleDegree = Math.PI / (numNodes - 1);
    }

    for (int i=0; i<numNodes; i++) {
      if (numNodes <= 2) {
        angle = Math.PI - i * angleDegree - angleDegree;
      }
      else {
        angle = Math.PI - i * angleDegree;
      }

      double tmph, tmpw;
      // The radius is 0.325 of the height. With h=400 and angle 90°, tmph = 200 - 130 = 70.
      tmph = h/2 - .65*h * .5 *Math.sin(angle) ;
      tmpw = w/2 + .65*w * .5 *Math.cos(angle) ;

      int dx = 65, dy = 15;
      // special handling for edge cases
      if (i == 0) { dx += 15; dy -= 15;}
      if (i == (numNodes - 1)) { dx -= 15; dy -= 15;}

      // if we have 4 nodes, then nodes 0 & 3 would be hanging off
      // the top of the applet.  Compensate for this (emperically)
      if ((numNodes == 4) && ( i == 0 || i == 3)) dy -= 40;

      nodes[i].setPos((int)tmpw -dx, (int)tmph -dy );
    }
  }

}
