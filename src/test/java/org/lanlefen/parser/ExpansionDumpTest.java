/*
 * Tests Expansion.dump on small trees: constructors link each child to its parent, and dump prints
 * one line per node with its class name and token position, indenting two spaces per level; the
 * HashSet of visited nodes keeps a shared or cyclic child from being expanded again.
 */
package org.lanlefen.parser;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import org.junit.Test;

public class ExpansionDumpTest {
  /**
   * A token carrying only the start line and column, which is the position dump prints.
   */
  private static Token at(int line, int column) {
    Token t = new Token();
    t.beginLine = line;
    t.beginColumn = column;
    return t;
  }

  @Test
  public void dumpsNestedNodesIndentedAndLinksParents() {
    Expansion leaf = new Expansion();
    ZeroOrOne opt = new ZeroOrOne(at(3, 4), leaf);
    ZeroOrMore star = new ZeroOrMore(at(1, 2), opt);
    assertEquals(star, opt.parent);
    assertEquals(opt, leaf.parent);
    String eol = Expansion.eol;
    assertEquals("ZeroOrMore line 1, column 2" + eol + "  ZeroOrOne line 3, column 4" + eol
        + "    Expansion line 0, column 0", star.dump(0, new HashSet()).toString());
  }

  @Test
  public void dumpsASharedOrCyclicChildOnce() {
    TryBlock tryBlock = new TryBlock();
    ZeroOrMore star = new ZeroOrMore(at(5, 1), tryBlock);
    // Pointing the try block back at its parent makes a cycle; dump prints the repeated ZeroOrMore
    // once more but not its children, so the output ends.
    tryBlock.exp = star;
    String eol = Expansion.eol;
    assertEquals("ZeroOrMore line 5, column 1" + eol + "  TryBlock line 0, column 0" + eol
        + "    ZeroOrMore line 5, column 1", star.dump(0, new HashSet()).toString());
  }
}
