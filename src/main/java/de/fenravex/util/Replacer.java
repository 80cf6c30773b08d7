package de.fenravex.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A string replacement utility. It compiles a string/replaced-string
 * list into an <code>RegExp</code> to perform replacement on all given
 * replacements at once.
 */
public class Replacer {

  // CONSTANTS

  /**
   * This instance escapes brackets and bars in regular expressions.
   */
  public static final Replacer
    ESCAPE_REGEXP = new Replacer();

  // STATIC CONSTRUCTOR

  static {
    // Built on a separate instance. While these keys are added, ESCAPE_REGEXP has no replacements
    // yet: its replace() compiles an empty pattern and returns each key unchanged. The finished
    // state is copied over afterwards.
    Replacer temp = new Replacer();
    temp.addReplacement("\\(", "\\(");
    temp.addReplacement("\\)", "\\)");
    temp.addReplacement("\\[", "\\[");
    temp.addReplacement("\\]", "\\]");
    temp.addReplacement("\\{", "\\{");
    temp.addReplacement("\\}", "\\}");
    temp.addReplacement("\\|", "\\|");
    temp.compile();
    ESCAPE_REGEXP.replMap = temp.replMap;
    ESCAPE_REGEXP.repl = temp.repl;
    ESCAPE_REGEXP.regexp = temp.regexp;
  } // static

  // ATTRIBUTES

  private Map<String, String>
    replMap = new HashMap<String, String>();

  private Pattern
    regexp;

  private String[]
    repl;

  // CONSTRUCTORS

  public Replacer(){
  } // Replacer()

  // METHODS

  public void addReplacement(String regexpString, String replacedString){
    // Replacements are fixed once compiled; compile() also runs implicitly on the first replace().
    if (this.isCompiled())
      throw new IllegalStateException("The replacer is already compiled");
    // Keys are escaped before being stored; getReplacement() escapes the same way, so lookups find
    // them.
    replMap.put(ESCAPE_REGEXP.replace(regexpString), replacedString);
  } // addReplacement()

  public String getReplacement(String regexpString){
    return replMap.get(ESCAPE_REGEXP.replace(regexpString));
  } // getReplacement

  /**
   * Compiles replacements into an regular expression. Recursive replacements
   * are forbidden and cause an undetermined behaviour.
   */
  public void compile(){
    this.repl = new String[replMap.size()];
    StringBuffer regexpBuffer = new StringBuffer("(");
    Iterator<Map.Entry<String, String>> replEntries = replMap.entrySet().iterator();
    for (int index = 0; replEntries.hasNext(); index++){
      Map.Entry<String, String> replEntry = replEntries.next();
      // Stored reversed because replace() edits a reversed buffer.
      repl[index] = new StringBuffer(replEntry.getValue()).reverse().toString();
      // Group 1 wraps the whole alternation, so the key at index i is group i + 2, matching
      // repl[i]. Both are filled in the same pass over the map.
      regexpBuffer
        .append(regexpBuffer.length() == 1 ? "(" : "|(")
        .append(replEntry.getKey())
        .append(")");
    } // for index
    regexpBuffer.append(")");
    // compile expression
    regexp = Pattern.compile(regexpBuffer.toString());
  } // compile()

  public String replace(String string){
    if (!this.isCompiled()) this.compile();
    // Both null and the empty string return "".
    if (string == null || string.equals("")) return "";
    // performs replacements
    StringBuffer buffer = new StringBuffer(string);
    // set matcher
    Matcher matcher = regexp.matcher(string);
    int length = string.length();
    // reverse, so that replacements don't shift the positions of later matches
    buffer.reverse();
    while (matcher.find()){
      // Only the alternative that matched has a non-null group.
      for (int index = 2; index <= matcher.groupCount(); index++){
        if (matcher.group(index) != null){
          buffer = buffer.replace(length - matcher.end(), length - matcher.start(), repl[index - 2]);
        } // if
      } // for
    } // while
    // re-reverse
    buffer.reverse();
    return buffer.toString();
  } // replace()

  private boolean isCompiled(){
    // Compiled exactly when the replacement array exists.
    return repl != null;
  } // isCompiled()

}
