/*
 * An empty dashboard class with no members or behaviour.
 */
package org.lanvalio.chaaps.fragments.dashboard;

public class CallInProgressDialogFragment {
}
