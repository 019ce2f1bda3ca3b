/*
 * Tree node for a try construct; dump prints it, then its body expansion nested one level deeper.
 */
package org.lanlefen.parser;

import java.util.Set;
import java.util.Vector;

public class TryBlock extends Expansion {
  public Expansion exp;
  public Vector types, ids, catchblks;
  public Vector finallyblk;

  public StringBuffer dump(int indent, Set done) {
    StringBuffer sb = super.dump(indent, done);
    if (done.contains(this))
      return sb;
    // Marking before recursing stops shared or cyclic nodes being printed twice.
    done.add(this);
    sb.append(eol).append(exp.dump(indent + 1, done));
    return sb;
  }
}
