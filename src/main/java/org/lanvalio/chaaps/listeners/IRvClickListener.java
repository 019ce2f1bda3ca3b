/*
 * Click callback that hands the clicked item of type T to the listener.
 */
package org.lanvalio.chaaps.listeners;

public interface IRvClickListener<T> {
    void OnClickListener(T data);
}
