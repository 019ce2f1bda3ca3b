/*
 * Data holder for one chat message: who sent it, its text, a time string and an expanded flag.
 */
package org.lanvalio.chaaps.apiAI;

public class VoiceChat {
    public boolean isSelf;
    public String message;
    public String time;
    public boolean isExpanded;
}
