/*
 * Single no-argument callback for passing a click on to another component.
 */
package org.lanvalio.chaaps.listeners;

public interface IPassClickListener {
    void OnClickListener();
}
