/*
 * Turns the XML carried in a reporting result into transaction and statistic objects. elements()
 * parses the text on each call and returns every element of one tag name anywhere in the document.
 * text() takes the trimmed text of the first descendant with a given name, and readTransaction
 * fills the eight fields that plain and extended transactions share. The three readers build their
 * list or single object on top of these helpers. Every parse or number failure reaches the caller
 * as an IOException.
 */
package com.tellalix.chipdnamobile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the XML a reporting result carries: Transaction elements, Statistic elements or one
 * Transaction element, each with one child element per field.
 */
class SoapResponseReader {

    /**
     * Any failure in factory setup or parsing becomes an IOException that wraps the cause. The
     * factory keeps its default of not being namespace aware, so tags are matched by their full
     * node name and a prefixed "a:Transaction" does not match "Transaction".
     */
    private static NodeList elements(String xml, String name) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Result XML carries no document type declaration.
            try {
                // If the parser lacks this feature, setFeature throws
                // ParserConfigurationException. The input is then refused only when it contains a
                // DOCTYPE, and is parsed as usual otherwise.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                if (xml.contains("<!DOCTYPE")) {
                    // The outer catch catches this exception and rethrows it as a new IOException
                    // with the same message, keeping this one as its cause.
                    throw new IOException("Unreadable result");
                }
            }
            return factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName(name);
        } catch (Exception e) {
            throw new IOException("Unreadable result", e);
        }
    }

    /**
     * Searches every descendant, not only direct children, so a deeper element with the same name
     * that comes first in document order is the one read. Returns null when the name is absent,
     * and "" for an empty element.
     */
    private static String text(Element parent, String name) {
        NodeList children = parent.getElementsByTagName(name);
        return children.getLength() == 0 ? null : children.item(0).getTextContent().trim();
    }

    /**
     * Generic so that SOAPExtendedTransaction can be filled by the same code and handed back with
     * its own type. Any of the eight fields missing from the element stays null.
     */
    private static <T extends SOAPTransaction> T readTransaction(Element element, T transaction) {
        transaction.reference = text(element, "Reference");
        transaction.dateTime = text(element, "DateTime");
        transaction.type = text(element, "Type");
        transaction.amount = text(element, "Amount");
        transaction.currencyCode = text(element, "CurrencyCode");
        transaction.result = text(element, "Result");
        transaction.maskedPan = text(element, "MaskedPan");
        transaction.authCode = text(element, "AuthCode");
        return transaction;
    }

    static List<SOAPTransaction> readTransactions(String xml) throws IOException {
        List<SOAPTransaction> transactions = new ArrayList<>();
        NodeList nodes = elements(xml, "Transaction");
        for (int i = 0; i < nodes.getLength(); i++) {
            transactions.add(readTransaction((Element) nodes.item(i), new SOAPTransaction()));
        }
        return transactions;
    }

    static List<SOAPTransactionStatistics> readTransactionStatistics(String xml) throws IOException {
        List<SOAPTransactionStatistics> statistics = new ArrayList<>();
        NodeList nodes = elements(xml, "Statistic");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            SOAPTransactionStatistics statistic = new SOAPTransactionStatistics();
            statistic.type = text(element, "Type");
            String count = text(element, "Count");
            try {
                // A missing Count gives 0. A Count that is present but not an integer, such as
                // "12a" or an empty element trimmed to "", fails the whole list with an
                // IOException rather than skipping that statistic.
                statistic.count = count == null ? 0 : Integer.parseInt(count);
            } catch (NumberFormatException e) {
                throw new IOException("Invalid count: " + count);
            }
            statistic.total = text(element, "Total");
            statistic.currencyCode = text(element, "CurrencyCode");
            statistics.add(statistic);
        }
        return statistics;
    }

    static SOAPExtendedTransaction readExtendedTransaction(String xml) throws IOException {
        NodeList nodes = elements(xml, "Transaction");
        if (nodes.getLength() == 0) {
            throw new IOException("No transaction in result");
        }
        // Only the first Transaction in document order is read, and any later ones are ignored.
        Element element = (Element) nodes.item(0);
        SOAPExtendedTransaction transaction = readTransaction(element, new SOAPExtendedTransaction());
        // Copies every direct child element into details under its node name, prefix included. The
        // eight fields already read above are copied too, so they appear both as fields and in
        // details.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                transaction.details.put(child.getNodeName(), child.getTextContent().trim());
            }
        }
        return transaction;
    }
}
