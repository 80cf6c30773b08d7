package de.fenravex.swing;

import de.fenravex.swing.text.Parser;
import de.fenravex.swing.text.TextCompleter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;

/**
 * <P>
 * customizes the text field:<BR>
 * <UL>
 * <LI> sets the background to a customizable active and deactive color<BR>
 * <LI> selects the whole text when obtaining focus if auto select is
 * enabled<BR>
 * <LI> blocks document edits while the field is not focused, except when the
 * text is set programatically.<BR>
 * <LI> treats an {@link #getActionListeners() action event} as a loss of
 * focus<BR>
 * </UL>
 * 
 * </P>
 */
public class TextField extends JTextField implements Textable {

  /**
   * @see #getTextCompleter()
   */
  private TextCompleter textCompleter;

  /**
   * @see #setParser(Parser)
   */
  private Parser parser;

  /**
   * @see #isAutoSelect()
   */
  private boolean isAutoSelect;

  /**
   * @see #getActiveColor()
   */
  private Color activeColor;

  /**
   * @see #getDeactiveColor()
   */
  private Color deactiveColor;

  /**
   * The JTextField constructor installs its document through setDocument and any initial text
   * through setText, so both overrides run before customize. The document is therefore already
   * wrapped when the initial text arrives.
   */
  public TextField() {
    super();
    customize();
  }

  public TextField(String text) {
    super(text);
    customize();
  }

  public TextField(int columns) {
    super(columns);
    customize();
  }

  public TextField(String text, int columns) {
    super(text, columns);
    customize();
  }

  /**
   * installs the completer, the default colors and the event listener
   */
  private void customize() {
    // The completer's key listener casts the event source to TextField and reads this completer
    // back through getTextCompleter.
    textCompleter = new TextCompleter(this);
    isAutoSelect = false;
    // Both colors start equal, so focus changes show no background change until one of them is
    // set.
    activeColor = Color.white;
    deactiveColor = Color.white;
    EventListener eventListener = new EventListener();
    addFocusListener(eventListener);
    addActionListener(eventListener);
    addMouseListener(eventListener);
  }

  /**
   * @return an instance of {@link TextCompleter}. It always exists but might not be in function.
   */
  public TextCompleter getTextCompleter() {
    return textCompleter;
  }

  /**
   * convenient method to set a parser.
   * 
   * @param parser
   *          uses this instance to set parsed texts and determine parsability
   * @see #setParsedText(String)
   * @see #isParsable(String)
   */
  public void setParser(Parser parser) {
    this.parser = parser;
  }

  /**
   * @return the current parser. Might be <code>null</code>.
   */
  public Parser getParser() {
    return parser;
  }

  /**
   * invokes the parser to first parse the value, then set the text. The whole
   * text will be replaced.
   * 
   * @param text
   *          will be parsed to a value. Some parsers return the parameter directly, others try to use a converting
   *          logic.
   * @throws ParseException
   *           thrown if the parser itself or the converting logic has something against the text
   * @see #setParser(Parser)
   */
  public void setParsedText(String text) throws ParseException {
    // Requires a parser. The text is parsed to a value and formatted back, so the field shows the
    // parser's own form of the value. A ParseException leaves the text unchanged.
    setText(parser.getParsedText(parser.getParsedValue(text)));
  }

  /**
   * invokes the parser to set a value as text. The whole text will be replaced.
   * 
   * @param value
   *          will be converted to a text by the parser.
   * @see #setParser(Parser)
   */
  public void setParsedText(Object value) throws ParseException {
    setText(parser.getParsedText(value));
  }

  /**
   * 
   * @param text
   *          will be checked for parsability by a parser.
   * @return <code>true</code> if the text seems to be parsable. Never throws parsing exceptions. Note, that neither
   *         the existance of a parser will ensure a parsable text, nor the absence of a parser will prohibit parsable
   *         texts!
   * @see #setParser(Parser)
   * @see Parser#isParsable(String)
   */
  public boolean isParsable(String text) {
    // Without a parser, every text counts as not parsable.
    return parser == null ? false : parser.isParsable(text);
  }

  /**
   * @param activeColor
   *          set this color as active background color.
   * @see JTextComponent#setBackground(Color)
   * @see #getActiveColor()
   */
  public void setActiveColor(Color activeColor) {
    this.activeColor = activeColor;
    // Recolors at once, so a new color shows without waiting for a focus change.
    colorBackground();
  }

  /**
   * @param deactiveColor
   *          set this color as deactive background color.
   * @see JTextComponent#setBackground(Color)
   * @see #getDeactiveColor()
   */
  public void setDeactiveColor(Color deactiveColor) {
    this.deactiveColor = deactiveColor;
    colorBackground();
  }

  /**
   * @return the current color set as active background color
   * @see #setActiveColor(Color)
   */
  public Color getActiveColor() {
    return activeColor;
  }

  /**
   * @return the current color set as deactive background color
   * @see #setDeactiveColor(Color)
   */
  public Color getDeactiveColor() {
    return deactiveColor;
  }

  /**
   * sets the active color as current background if focus is set and the component is editable. sets the deactive color
   * otherwise.
   */
  private void colorBackground() {
    // A focused but read-only field keeps the deactive color.
    setBackground((hasFocus() && isEditable() ? activeColor : deactiveColor));
  }

  /**
   * if auto selection is enabled the whole text will be selected on focus gain. otherwise not.
   */
  public void setAutoSelect(boolean isAutoSelect) {
    this.isAutoSelect = isAutoSelect;
  }

  /**
   * 
   * @return <code>true</code> if auto selection is enabled
   * @see #setAutoSelect(boolean)
   */
  public boolean isAutoSelect() {
    return isAutoSelect;
  }

  /**
   * sets the text programatically, even while the document does not accept edits
   */
  public void setText(String text) {
    // The cast holds because setDocument wraps every document this field gets. Blocking is lifted
    // only for this call and restored afterwards, so programmatic text always gets through while
    // typing stays blocked when unfocused.
    DocumentWrapper documentWrapper = (DocumentWrapper) this.getDocument();
    if (documentWrapper.isActive) {
      super.setText(text);
    } else {
      documentWrapper.isActive = true;
      super.setText(text);
      documentWrapper.isActive = false;
    }
  }

  /**
   * sets the given document wrapped into another one
   */
  public void setDocument(Document document) {
    // A new wrapper starts inactive, so a document replaced while the field has focus blocks
    // typing until the next focus gain.
    super.setDocument(new DocumentWrapper(document));
  }

  /**
   * @param unwrapped
   *          if true, the original document inside the wrapper is returned.
   * @return the unwrapped document, if unwrapped is <code>true</code>. the wrapped document otherwise. The type will be
   *         {@link DocumentWrapper}
   */
  public Document getDocument(boolean unwrapped) {
    return unwrapped ? ((DocumentWrapper) getDocument()).document : getDocument();
  }

  /**
   * provides small adaptations of the textfield's behaviour
   */
  private class EventListener extends MouseAdapter implements FocusListener, java.awt.event.ActionListener {

    /**
     * Disabled fields keep a blocked document and their color; read-only fields are recolored but
     * stay blocked.
     */
    public void focusGained(FocusEvent e) {
      TextField textfield = (TextField) e.getSource();
      if (textfield.isEnabled()) {
        textfield.colorBackground();
        if (textfield.isEditable()) {
          ((DocumentWrapper) textfield.getDocument()).isActive = true;
          textfield.getCaret().setVisible(true);
          if (textfield.isAutoSelect()) {
            // Placing the caret at the end and moving it to 0 selects the whole text with the
            // caret at the start. The completion caches are cleared so typing starts a fresh
            // completion.
            textfield.setCaretPosition(textfield.getText().length());
            textfield.moveCaretPosition(0);
            textCompleter.reset();
          }
        }
      }
    }

    /**
     * Blocks edits, collapses the selection and recolors. This is also reached through the
     * synthetic event sent on an action.
     */
    public void focusLost(FocusEvent e) {
      TextField textfield = (TextField) e.getSource();
      ((DocumentWrapper) textfield.getDocument()).isActive = false;
      textfield.select(0, 0);
      textfield.colorBackground();
    }

    public void actionPerformed(ActionEvent e) {
      TextField textfield = (TextField) e.getSource();
      // An action, such as Enter, is handled as a focus loss: further typing is dropped and the
      // selection cleared, although the field still owns the focus.
      textfield.dispatchEvent(new FocusEvent(textfield, FocusEvent.FOCUS_LOST));
    }

    public void mouseClicked(MouseEvent e) {
      TextField textfield = (TextField) e.getSource();
      if (textfield.isEnabled() && !textfield.hasFocus()) {
        ((DocumentWrapper) textfield.getDocument()).isActive = true;
        textfield.requestFocus();
        textfield.dispatchEvent(new FocusEvent(textfield, FocusEvent.FOCUS_GAINED));
      }
    }
  }

  /**
   * Forwards every call to the wrapped document. Only insertString and remove are gated; while
   * inactive they return silently, changing nothing and throwing nothing.
   */
  private static class DocumentWrapper implements Document {

    private Document document;

    /**
     * is active if the component is focussed. inserts and removals are only passed on while active.
     */
    private boolean isActive = false;

    public DocumentWrapper(Document document) {
      this.document = document;
    }

    public void addDocumentListener(DocumentListener listener) {
      document.addDocumentListener(listener);
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
      document.addUndoableEditListener(listener);
    }

    public Position createPosition(int offs) throws BadLocationException {
      return document.createPosition(offs);
    }

    public Element getDefaultRootElement() {
      return document.getDefaultRootElement();
    }

    public Position getEndPosition() {
      return document.getEndPosition();
    }

    public int getLength() {
      return document.getLength();
    }

    public Object getProperty(Object key) {
      return document.getProperty(key);
    }

    public Element[] getRootElements() {
      return document.getRootElements();
    }

    public Position getStartPosition() {
      return document.getStartPosition();
    }

    public String getText(int offset, int length) throws BadLocationException {
      return document.getText(offset, length);
    }

    public void getText(int offset, int length, Segment txt) throws BadLocationException {
      document.getText(offset, length, txt);
    }

    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
      if (isActive)
        document.insertString(offset, str, a);
    }

    public void putProperty(Object key, Object value) {
      document.putProperty(key, value);
    }

    public void remove(int offs, int len) throws BadLocationException {
      if (isActive)
        document.remove(offs, len);
    }

    public void removeDocumentListener(DocumentListener listener) {
      document.removeDocumentListener(listener);
    }

    public void removeUndoableEditListener(UndoableEditListener listener) {
      document.removeUndoableEditListener(listener);
    }

    public void render(Runnable r) {
      document.render(r);
    }
  }
}
