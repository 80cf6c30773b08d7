package de.fenravex.swing.text;

import java.text.ParseException;

/**
 * Parser's can be used to parse textsequences to objects and vice versa.
 * Furhtermore it is able to decide whether the content of textsequences are
 * parsable.
 */
public abstract class Parser {

  /**
   * 
   * @param text
   *          a potentially parsable textsequence
   * @return the parsed objective representation of the given textsequence.
   *          Returns null if the given object could not be parsed. If the
   *          passed object is <code>null</code> the return value might be
   *          <code>null</code> as well.
   * @throws ParseException
   *          if the text cannot be parsed
   * @see #isParsable(String)
   */
  public abstract Object getParsedValue(String text) throws ParseException;

  /**
   * 
   * @param text
   *          a textsequence to check for the Parser's value.
   * @return <code>true</code> if the Parser {@link Parser#getParsedValue(String)
   *         can produce a value} while other failures are no ParseExceptions.
   *         <code>false</code> if any {@link ParseException} occurs or the text does not
   *         represent anything. The return value of <code>null</code>
   *         represents no value as well, therfore the return value is
   *         <code>false</code>.
   */
  public abstract boolean isParsable(String text);
  
  /**
   * 
   * @param object
   *          a object from which the textsequenze will be obtained from
   * @return the parsed textsequence regarding to the given value.
   *         Returns <code>null</code> if the given object could not be parsed. If the
   *         passed object is <code>null</code> the return value might be
   *         <code>null</code> as well.
   */
  public abstract String getParsedText(Object object);
}
