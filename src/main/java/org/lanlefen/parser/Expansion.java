/*
 * Base parse-tree node holding its source position and parent, with a text dump of that position.
 */
package org.lanlefen.parser;

import java.util.Set;

public class Expansion {
  protected static final String eol = System.getProperty("line.separator", "\n");

  public int line;
  public int column;
  public Object parent;

  /**
   * Writes this node's indented one-line description; subclasses append their children.
   */
  public StringBuffer dump(int indent, Set done) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < indent; i++)
      sb.append("  ");
    sb.append(getClass().getSimpleName()).append(" line ").append(line).append(", column ").append(column);
    return sb;
  }
}
