import java.awt.Color;
import java.awt.Graphics;
import java.text.MessageFormat;

/**
 * One resource group of a topology display, drawn beside each node it is on.
 */
public class RG {

  String name;
  String url;
  RGDisplay owner;

  RG(String name, RGDisplay owner) {
    this.name = name;
    this.owner = owner;
  }

  void setURL(String url) {
    this.url = url;
  }

  String msg() {
    return MessageFormat.format(owner.messages.getString("rg.msg"),
        new Object[] { name });
  }

  /**
   * Draws the group 50 px right of each node it is on, in the node's next free row (32 px a row).
   */
  void draw(Graphics g, int rgIndex, int []rgslots) {
    for (int n = 0; n < owner.numNodes; n++) {
      String loc = owner.nodes[n].rgLoc[rgIndex];
      if (loc == null || loc.equals("0")) {
        continue;
      }
      int x = owner.nodes[n].x + 50, y = owner.nodes[n].y + rgslots[n] * 32;
      g.drawImage(owner.rgImage, x, y, owner.applet);
      g.setColor(loc.equals("ONLINE") ? Color.black : new Color(204, 51, 51));
      g.drawRect(x, y, 24, 24);
      g.drawString(name, x + 28, y + 16);
      rgslots[n]++;
    }
  }
}
