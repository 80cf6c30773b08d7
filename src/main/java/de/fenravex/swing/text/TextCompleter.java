package de.fenravex.swing.text;

import de.fenravex.swing.TextField;
import de.fenravex.util.PoolList;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.text.JTextComponent;

/**
 * Completes typed text against levels of comparison strings. A lower level wins whenever it holds
 * any match.
 */
public class TextCompleter {

  /**
   * One listener serves every completer; it finds the completer through the TextField that fired
   * the event.
   */
  private static final KeyListener keyListener = new KeyListenerImpl();

  /**
   * used if no comparison is in use
   */
  private static Collection<String> comparisonDummy = Collections.emptySet();
  
  /**
   * A collection of Strings to use as possible Input aliases
   */
  private List<Collection<String>> comparisons = new PoolList<Collection<String>>();

  /**
   * indicates the caret position one has before the last key event occurred. initially on construction
   * time or while {@link #reset()} setted to -1. Indicates this the end of last completion.
   */
  private int currentCaretPos;

  /**
   * denotes that the current selection is holded because the user has not changed anything to the input text
   */
  private boolean isCompleted;

  /**
   * caches the input typed so far for the keylistener
   */
  private StringBuffer input = new StringBuffer();

  /**
   * constructs a completer for the given text component without comparisons.
   */
  public TextCompleter(JTextComponent textComponent) {
    this(textComponent, null);
  }

  /**
   * constructs a completer for the given text component.
   * 
   * @param comparisons
   *          the comparisons of the first level
   */
  public TextCompleter(JTextComponent textComponent, Collection<String> comparisons) {
    // sets the initial comparisons before the caches are reset
    setComparisons(comparisons, 0);
    reset();
    textComponent.addKeyListener(keyListener);
  }

  /**
   * resets the completion caches.
   */
  public void reset() {
    currentCaretPos = -1;
    isCompleted = false;
    input.delete(0, input.length());
  }

  /**
   * A null collection counts as empty. Missing lower levels are filled with the empty set, e.g.
   * level 2 on an empty list gives [empty, empty, given].
   */
  public void setComparisons(Collection<String> newComparisons, int level) {
    if (newComparisons == null)
      newComparisons = comparisonDummy;
    while (comparisons.size() <= level) {
      comparisons.add(comparisonDummy);
    }
    comparisons.set(level, newComparisons);
  }

  public Collection<String> getComparisons(int level) {
    // Levels outside the list read as empty instead of throwing.
    return level >= 0 && level < comparisons.size() ? comparisons.get(level) : comparisonDummy;
  }

  /**
   * completes the current text appearance and provides additional cursor manipulation tools.
   */
  private static class KeyListenerImpl extends KeyAdapter {

    @Override
    public void keyTyped(KeyEvent event) {
      TextField textComponent = (TextField) event.getSource();
      TextCompleter completer = textComponent.getTextCompleter();
      if (textComponent.isEnabled() && textComponent.isEditable() && textComponent.hasFocus()) {
        char newChar = event.getKeyChar();
        // backspace should trigger this method as well.
        if (newChar >= ' ') {
          int caretPos = textComponent.getSelectionStart();
          // changed values
          String text;
          // The input is rebuilt from the text before the caret when there is no input yet, the
          // caret has left the last completion, or no completion is held. The text then drops the
          // current selection.
          if (completer.input.length() == 0 || caretPos != completer.currentCaretPos + 1 || !completer.isCompleted) {
            text = completer.input.delete(0, completer.input.length()).append(textComponent.getText().substring(0,
                caretPos)).toString()
                + textComponent.getText().substring(textComponent.getSelectionEnd());
          } else {
            text = completer.input.toString();
          }
          completer.input.append(newChar);
          completer.currentCaretPos = caretPos;
          // find out for this input if there exists a completion
          // the caretPos is now an index of the comparing string for a pattern
          // of an increased input of the user
          caretPos = Integer.MAX_VALUE;
          try {
            // Both sides are lowercased and the input is matched literally, giving a
            // case-insensitive substring search that uses the first occurrence only.
            Matcher matcher = Pattern.compile(completer.input.toString().toLowerCase(), Pattern.LITERAL).matcher("");
            Iterator<Collection<String>> comparisonsIt = completer.comparisons.iterator();
            while (comparisonsIt.hasNext() && caretPos == Integer.MAX_VALUE) {
              // search for the nearest completion
              Collection<String> comparisons = comparisonsIt.next();
              for (String comparison : comparisons) {
                if (matcher.reset(comparison.toLowerCase()).find()) {
                  // This is the index of the typed character within the comparison: input "ab" in
                  // "xabc" starts at 1, giving 1 + 2 - 1 = 2. The smallest index wins; ties keep
                  // the earlier comparison.
                  int pos = matcher.start() + completer.input.length() - 1;
                  if (pos < caretPos) {
                    text = comparison;
                    caretPos = pos;
                  }
                }
                // An index of 0 cannot be beaten, and it also ends the level loop.
                if (caretPos == 0)
                  break;
              }
            }
          } catch (PatternSyntaxException pse) {
            // the input is matched literally, so no syntax error is expected here. Nothing need to be done.
            // it will just skip any comaring to comparison text.
          }

          // finally set the selections and provide a new completion
          if (caretPos == Integer.MAX_VALUE) {
            // With no match, the caret stays where the character was typed, clamped to the text
            // length.
            completer.currentCaretPos = Math.min(completer.currentCaretPos, text.length());
            completer.isCompleted = false;
          } else {
            completer.currentCaretPos = caretPos;
            // The field inserts the event's character at the caret after this listener, so that
            // character is taken out of the text and handed back through the event. The comparison
            // then shows in full, with its own letter case.
            event.setKeyChar(text.charAt(caretPos));
            text = new StringBuffer(text).deleteCharAt(caretPos).toString();
            completer.isCompleted = true;
          }
          // TextField.setText gets past the blocked document and replaces the whole text.
          textComponent.setText(text);
          textComponent.setCaretPosition(completer.currentCaretPos);
        } else {
          // some backspace or pastebuffer
          completer.reset();
        }
      }
    }
  }
}
