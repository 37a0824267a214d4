import java.awt.Color;
import java.awt.Graphics;

/**
 * One cluster node of a topology display: an icon at its position, with its name below.
 */
public class Node {

  static final int WIDTH = 48, HEIGHT = 30;

  String name;
  boolean online;
  String rurl;
  String message;

  // per resource group: "0" when the group is not on this node, else its state here
  String []rgLoc;

  int x, y;

  Node(String name, boolean online, String rurl, String message) {
    this.name = name;
    this.online = online;
    this.rurl = rurl;
    this.message = message;
  }

  void setPos(int x, int y) {
    this.x = x;
    this.y = y;
  }

  boolean contains(int px, int py) {
    return px >= x && px < x + WIDTH && py >= y && py < y + HEIGHT;
  }

  String msg() {
    return message;
  }

  void draw(Graphics g) {
    g.setColor(online ? new Color(102, 153, 102) : new Color(204, 51, 51));
    g.fillRect(x, y, WIDTH, HEIGHT);
    g.setColor(Color.black);
    g.drawRect(x, y, WIDTH, HEIGHT);
    g.drawString(name, x, y + HEIGHT + 14);
  }
}
