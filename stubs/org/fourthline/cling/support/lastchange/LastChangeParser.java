/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.lastchange;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a LastChange document: an Event element holding InstanceID elements (val attribute),
 * each holding one element per changed variable (val attribute). Subclasses turn a variable into
 * its EventedValue; variables they don't know are skipped.
 */
public abstract class LastChangeParser {

    /**
     * Null for a variable this parser doesn't know.
     */
    protected abstract EventedValue<?> createValue(String variableName, String value) throws Exception;

    public Map<UnsignedIntegerFourBytes, List<EventedValue>> parse(String xml) throws Exception {
        if (xml == null || xml.trim().length() == 0) {
            throw new IllegalArgumentException("Empty LastChange");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        Element root = document.getDocumentElement();
        if (!"Event".equals(localName(root))) {
            throw new IllegalArgumentException("Not a LastChange event: " + localName(root));
        }
        Map<UnsignedIntegerFourBytes, List<EventedValue>> instances = new LinkedHashMap<UnsignedIntegerFourBytes, List<EventedValue>>();
        NodeList instanceNodes = root.getChildNodes();
        for (int i = 0; i < instanceNodes.getLength(); i++) {
            Node instanceNode = instanceNodes.item(i);
            if (instanceNode.getNodeType() != Node.ELEMENT_NODE || !"InstanceID".equals(localName(instanceNode))) {
                continue;
            }
            UnsignedIntegerFourBytes instanceId = new UnsignedIntegerFourBytes(((Element) instanceNode).getAttribute("val"));
            List<EventedValue> values = new ArrayList<EventedValue>();
            NodeList variableNodes = instanceNode.getChildNodes();
            for (int j = 0; j < variableNodes.getLength(); j++) {
                Node variableNode = variableNodes.item(j);
                if (variableNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                EventedValue<?> value = createValue(localName(variableNode), ((Element) variableNode).getAttribute("val"));
                if (value != null) {
                    values.add(value);
                }
            }
            instances.put(instanceId, values);
        }
        return instances;
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }
}
