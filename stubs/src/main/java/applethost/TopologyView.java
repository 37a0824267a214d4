/*
 * Stand-in for the topology applet TopologyView of the console's SPMView.jar (named by the
 * console's topologyapplet tag), drawn by the browser's plug-in: it reads the console's topology
 * data page for its parameter mode (<code base>/../cluster/ClusterTopologyData?mode=<mode>) and
 * prints each node ("node <tier> <id> <label> type <type> status <status>") and each link
 * ("link <from> -> <to> type <type> id <id>") on standard output. Default package, as the tag's
 * code="TopologyView.class" names it; the applet host loads it with code=TopologyView.
 */
import java.applet.Applet;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class TopologyView extends Applet {

    public void start() {
        try {
            URL data = new URL(getCodeBase(), "../cluster/ClusterTopologyData?mode="
                + URLEncoder.encode(String.valueOf(getParameter("mode")), StandardCharsets.UTF_8));
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(data.openStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] w = line.substring(line.indexOf('=') + 1).split(" ");
                    if (line.startsWith("NODE=") && w.length == 5) {
                        System.out.println("node " + w[0] + " " + w[1] + " " + w[2] + " type "
                            + w[3] + " status " + w[4]);
                    } else if (line.startsWith("LINK=") && w.length == 4) {
                        System.out.println("link " + w[0] + " -> " + w[1] + " type " + w[2]
                            + " id " + w[3]);
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("TopologyView: " + e);
        }
        System.out.flush();
    }
}
