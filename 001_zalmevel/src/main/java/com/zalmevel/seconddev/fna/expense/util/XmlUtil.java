/*
 * A node of a small XML tree that keeps a name, optional text, attributes in insertion order and
 * children in the order they were added. toFormatXml writes the declaration and then calls append
 * recursively, indenting two spaces per depth level, so a whole document is built by adding sub
 * nodes to a root and rendering the root once.
 */
package com.zalmevel.seconddev.fna.expense.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单 XML 节点：名称、文本、属性与子节点，toFormatXml 输出带缩进的 XML 文本
 */
public class XmlUtil {

    private final String name;

    private final String value;

    private final Map<String, String> attributes = new LinkedHashMap<>();

    private final List<XmlUtil> subXmlObjects = new ArrayList<>();

    public XmlUtil(String name, Object value) {
        this.name = name;
        // A null value means the node has no text; any other object is stored through
        // String.valueOf, so 0 becomes "0".
        this.value = value == null ? null : String.valueOf(value);
    }

    /**
     * 属性值为空时不输出该属性
     */
    public void setAttribute(String name, String value) {
        // A pair with a null name or value is dropped. Setting an existing name again replaces the
        // value but keeps its first position.
        if (name != null && value != null) {
            attributes.put(name, value);
        }
    }

    public void addSubXmlObject(XmlUtil subXmlObject) {
        subXmlObjects.add(subXmlObject);
    }

    public String toFormatXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        append(sb, 0);
        return sb.toString();
    }

    /**
     * A node with neither text nor children is written self-closing, for example <b/>. A node a
     * with child b holding x renders as "<a>", then "  <b>x</b>" on the next line, then "</a>".
     * Text comes right after the opening tag and before the children's lines.
     */
    private void append(StringBuilder sb, int level) {
        for (int i = 0; i < level; i++) {
            sb.append("  ");
        }
        sb.append('<').append(name);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            sb.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
        }
        if (subXmlObjects.isEmpty() && value == null) {
            sb.append("/>\n");
            return;
        }
        sb.append('>');
        if (value != null) {
            sb.append(escape(value));
        }
        if (!subXmlObjects.isEmpty()) {
            sb.append('\n');
            for (XmlUtil sub : subXmlObjects) {
                sub.append(sb, level + 1);
            }
            for (int i = 0; i < level; i++) {
                sb.append("  ");
            }
        }
        sb.append("</").append(name).append(">\n");
    }

    private static String escape(String text) {
        // & is replaced first, so the entities added by the later replacements are not escaped a
        // second time. Apostrophes are left as they are.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
