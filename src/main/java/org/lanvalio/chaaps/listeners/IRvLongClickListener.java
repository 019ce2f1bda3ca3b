/*
 * Long-click callback that hands the pressed item of type T to the listener.
 */
package org.lanvalio.chaaps.listeners;

public interface IRvLongClickListener<T> {
    void OnLongClickListener(T data);
}
