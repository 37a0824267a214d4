/*
 * Part of the stand-in for the UI component library (com.sun.web.ui): reads the XML file that
 * declares the children of a table, property sheet or page title. The format (the plainest one):
 *
 *   <table selection="none|single|multiple">        (or <propertysheet>, <pagetitle>)
 *     <column name="Col0"> components </column>      (table columns, header set by setActionValue)
 *     <property name="NameProperty" label="key or text"> components </property>   (sheet rows)
 *     components                                     (table actions/filters, page title buttons)
 *   </table>
 *
 * A component is <KIND name="..." [label=".."] [rows="n"] [password="true"]>, KIND one of text,
 * label, href, alarm, textfield, menu, radio, checkbox, button, hidden, table, addremove; menu and
 * radio hold <option label="key or text" value="..."/>; an href holds the components it shows.
 */
package com.sun.web.ui.model;

import com.sun.management.services.logging.ConsoleLogService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CCDescriptor {

    /** One component, or a column/property (kind "column"/"property") holding components. */
    public static class Item {
        public final String kind;
        public final String name;
        public final Map attributes = new HashMap();
        public final List children = new ArrayList();
        /** Options of a menu or radio group: {label, value}. */
        public final List options = new ArrayList();

        Item(String kind, String name) {
            this.kind = kind;
            this.name = name;
        }

        public String get(String attribute) {
            return (String) attributes.get(attribute);
        }
    }

    private static final Map cache = new HashMap();

    /** The root element's name and attributes. */
    public final Item root;

    /** Every component by name, nested ones included. */
    public final Map components = new LinkedHashMap();

    private CCDescriptor(Item root) {
        this.root = root;
        index(root);
    }

    private void index(Item item) {
        for (int i = 0; i < item.children.size(); i++) {
            Item c = (Item) item.children.get(i);
            if (!"column".equals(c.kind) && !"property".equals(c.kind)) {
                components.put(c.name, c);
            }
            index(c);
        }
    }

    /** An empty descriptor of that kind (no file). */
    static CCDescriptor empty(String kind) {
        return new CCDescriptor(new Item(kind, null));
    }

    /**
     * The descriptor of the web application file at path; an empty one, logged, when it cannot
     * be read.
     */
    static synchronized CCDescriptor load(ServletContext ctx, String path, String kind) {
        CCDescriptor d = (CCDescriptor) cache.get(path);
        if (d != null) {
            return d;
        }
        try (InputStream in = (ctx == null) ? null : ctx.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalArgumentException("no such file");
            }
            Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getDocumentElement();
            d = new CCDescriptor(read(e));
            cache.put(path, d);
        } catch (Exception e) {
            ConsoleLogService.getConsoleLogger().log(Level.WARNING,
                "Cannot read component model " + path, e);
            d = empty(kind);
        }
        return d;
    }

    private static Item read(Element e) {
        Item item = new Item(e.getTagName(), e.hasAttribute("name") ? e.getAttribute("name") : null);
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            item.attributes.put(a.getNodeName(), a.getNodeValue());
        }
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (!(nodes.item(i) instanceof Element)) {
                continue;
            }
            Element c = (Element) nodes.item(i);
            if ("option".equals(c.getTagName())) {
                item.options.add(new String[] {c.getAttribute("label"), c.getAttribute("value")});
            } else {
                item.children.add(read(c));
            }
        }
        return item;
    }

    /** The columns or properties, in order. */
    public List getGroups() {
        List groups = new ArrayList();
        for (int i = 0; i < root.children.size(); i++) {
            Item c = (Item) root.children.get(i);
            if ("column".equals(c.kind) || "property".equals(c.kind)) {
                groups.add(c);
            }
        }
        return groups;
    }

    /** The components directly under the root (table actions and filters, title buttons). */
    public List getLooseComponents() {
        List loose = new ArrayList();
        for (int i = 0; i < root.children.size(); i++) {
            Item c = (Item) root.children.get(i);
            if (!"column".equals(c.kind) && !"property".equals(c.kind)) {
                loose.add(c);
            }
        }
        return loose;
    }
}
