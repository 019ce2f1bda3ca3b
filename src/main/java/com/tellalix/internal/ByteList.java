/*
 * Collects bytes from repeated add calls into one growing array and copies out exactly the bytes
 * added.
 */
package com.tellalix.internal;

import java.util.Arrays;

public class ByteList {
    private byte[] m_data = new byte[1024];
    private int m_size;

    public void add(byte[] buffer, int offset, int length) {
        if (m_size + length > m_data.length) {
            // Grows to double the capacity or the exact need, whichever is larger: 1000 used plus
            // 100 more gives 2048, and an empty list plus 5000 gives 5000.
            m_data = Arrays.copyOf(m_data, Math.max(m_data.length * 2, m_size + length));
        }
        System.arraycopy(buffer, offset, m_data, m_size, length);
        m_size += length;
    }

    public byte[] toArray() {
        return Arrays.copyOf(m_data, m_size);
    }
}
