package com.tellalix.chipdnamobile;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a SOAP response: the fault code of a fault, or the text of the operation's result
 * element (the first element whose name ends in "Result"), which is empty when there is none.
 */
class SoapResponseParser {
    private String faultCode;
    private String result = "";

    boolean parse(String response) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // SOAP messages carry no document type declaration.
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                if (response.contains("<!DOCTYPE")) {
                    return false;
                }
            }
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8)));
            NodeList elements = document.getElementsByTagName("*");
            for (int i = 0; i < elements.getLength(); i++) {
                Element element = (Element) elements.item(i);
                String name = element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
                if (name.equals("faultcode") && faultCode == null) {
                    faultCode = element.getTextContent().trim();
                } else if (name.endsWith("Result") && result.isEmpty()) {
                    result = element.getTextContent().trim();
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    String getFaultCode() {
        return faultCode;
    }

    String getResult() {
        return result;
    }
}
