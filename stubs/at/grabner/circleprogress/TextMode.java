// Stand-in for the grabner CircleProgressView library (not served by any registry): what the ring's centre shows.
package at.grabner.circleprogress;

public enum TextMode {
    VALUE, TEXT
}
