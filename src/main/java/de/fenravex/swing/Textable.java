package de.fenravex.swing;

/**
 * should be used with components having only one line of text.
 * <P>
 * use the same method names as do {@link javax.swing.JTextField} and
 * {@link javax.swing.JTextArea}
 * </P>
 * Problems
 * <UL>
 * <LI> {@link javax.swing.JTextArea#setText(java.lang.String)}
 * <LI> {@link javax.swing.JComboBox#addItemListener(java.awt.event.ItemListener)}
 * </UL>
 */
public interface Textable {

  /**
   * The names match JTextField's own methods, so a JTextField subclass meets this interface
   * without extra code.
   */
  public void setText(String text);
  
  public String getText();
}
