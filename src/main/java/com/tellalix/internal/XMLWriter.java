/*
 * Writes XML straight to the given Writer, keeping a stack of open element names and a flag for a
 * start tag whose '>' is still pending. Attributes must come right after writeStartElement, before
 * any text or child, because text or a child closes the pending tag first. writeEndElement pops
 * the stack and emits "/>" when the element got no content. close does not end open elements, so
 * writeEndDocument is needed before it for a complete document.
 */
package com.tellalix.internal;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Streams an XML document: elements are opened and closed in order, attributes go into the start
 * tag still open, and text is escaped.
 */
public class XMLWriter {
    private final Writer m_writer;
    private final String m_encoding;
    private final Deque<String> m_elements = new ArrayDeque<String>();
    private boolean m_startTagOpen;

    public XMLWriter(Writer writer, String encoding) {
        m_writer = writer;
        // The encoding only goes into the declaration; the Writer itself decides the bytes
        // written.
        m_encoding = encoding;
    }

    public void writeStartDocument(boolean standalone) throws IOException {
        m_writer.write("<?xml version=\"1.0\"");
        if (m_encoding != null) {
            m_writer.write(" encoding=\"" + m_encoding + "\"");
        }
        m_writer.write(standalone ? " standalone=\"yes\"?>" : " standalone=\"no\"?>");
    }

    public void writeStartElement(String name) throws IOException {
        closeStartTag();
        m_writer.write("<" + name);
        m_elements.push(name);
        m_startTagOpen = true;
    }

    public void writeAttributeString(String name, String value) throws IOException {
        if (!m_startTagOpen) {
            // Once '>' has been written the tag can take no more attributes, so this throws
            // instead.
            throw new IllegalStateException("No start tag open for attribute " + name);
        }
        m_writer.write(" " + name + "=\"" + escape(value) + "\"");
    }

    public void writeString(String text) throws IOException {
        closeStartTag();
        m_writer.write(escape(text));
    }

    public void writeElementString(String name, String value) throws IOException {
        writeStartElement(name);
        // Content is written even for a null or empty value, so writeElementString("a", null)
        // gives "<a></a>" rather than "<a/>".
        writeString(value);
        writeEndElement();
    }

    public void writeEndElement() throws IOException {
        // ArrayDeque.pop throws NoSuchElementException when no element is open.
        String name = m_elements.pop();
        if (m_startTagOpen) {
            m_writer.write("/>");
            m_startTagOpen = false;
        } else {
            m_writer.write("</" + name + ">");
        }
    }

    public void writeEndDocument() throws IOException {
        while (!m_elements.isEmpty()) {
            writeEndElement();
        }
    }

    public void close() throws IOException {
        m_writer.close();
    }

    private void closeStartTag() throws IOException {
        if (m_startTagOpen) {
            m_writer.write(">");
            m_startTagOpen = false;
        }
    }

    private static String escape(String text) {
        // Null is written as nothing.
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': builder.append("&lt;"); break;
                case '>': builder.append("&gt;"); break;
                case '&': builder.append("&amp;"); break;
                case '"': builder.append("&quot;"); break;
                case '\'': builder.append("&apos;"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }
}
