/*
 * Begin line and column of a token in the parsed text.
 */
package org.lanlefen.parser;

public class Token {
  public int beginLine;
  public int beginColumn;
}
