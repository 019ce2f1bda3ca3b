/*
 * Node making one child expansion optional; the constructor takes its position from token t and
 * sets the child's parent to this node.
 */
package org.lanlefen.parser;

import java.util.Set;

public class ZeroOrOne extends Expansion {
  public ZeroOrOne() {
  }

  public ZeroOrOne(Token t, Expansion expansion) {
    this.line = t.beginLine;
    this.column = t.beginColumn;
    this.expansion = expansion;
    expansion.parent = this;
  }

  public Expansion expansion;

@Override public StringBuffer dump(int indent, Set done)
{
  StringBuffer sb = super.dump(indent, done);
  // A visited node is never expanded twice.
  if (done.contains(this)) return sb;
  done.add(this);
  sb.append(eol).append(expansion.dump(indent+1, done));
  return sb;
}

}
