package de.fenravex.resultmanager.component;

import de.fenravex.resultmanager.viewer.AbstractToolBarViewer;
import de.fenravex.swing.Label;
import de.fenravex.swing.LabelButton;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A <code>RebuildableComponent</code> which consists of a <code>ToolBar</code> at the top,
 * a <code>RebuildableComponent</code> at the center and a status bar at the bottom,
 * optionally.
 */
public class ControllerComponent<T extends RebuildableComponent> implements RebuildableComponent
{
  private ContentPane<T> contentPane;
  private Messenger messenger;
  private MouseListener contextMenuListener;

  /**
   * Constructor
   * <p/>
   * @param viewer the <code>AbstractToolBarViewer</code> to create a <code>ToolBar</code>
   */
  public ControllerComponent(AbstractToolBarViewer viewer)
  {
    contentPane = new ContentPane<T>(viewer);
    init();
  }

  public ControllerComponent(boolean addStatusBar)
  {
    contentPane = new ContentPane<T>(addStatusBar);
    init();
  }

  /**
   * The context menu listener exists only with a tool bar, because the menu comes from it.
   */
  private void init()
  {
    if (contentPane.toolBar!=null)
    {
      contextMenuListener = new MouseAdapter()
      {
        public void mousePressed(MouseEvent event)
        {
          if (SwingUtilities.isRightMouseButton(event))
            contentPane.toolBar.getContextMenu().show(event.getComponent(), event.getX(), event.getY());
        }
      };
    }
  }

  /**
   * Rebuilds the <code>ToolBar</code> and the center component.
   */
  public void rebuild()
  {
    if (contentPane.toolBar!=null)
      contentPane.toolBar.rebuild();

    if (contentPane.centerComponent!=null)
    {
      contentPane.centerComponent.rebuild();
      // A rebuild can create new child components, so the listener is spread again after each
      // rebuild. The contains check below keeps it from being added twice.
      if (contextMenuListener!=null)
        cascadeMouseListener(contentPane.centerComponent.getContentPane());
    }
  }

  /**
   * Adds the context menu listener to the whole component tree, skipping buttons.
   */
  private void cascadeMouseListener(Component component)
  {
    if (component==null)
      return;
    else if (!(component instanceof AbstractButton)&&!(component instanceof LabelButton)&&
             !Arrays.asList(component.getMouseListeners()).contains(contextMenuListener))
      component.addMouseListener(contextMenuListener);

    if (component instanceof Container)
      for (Component subComponent : ((Container)component).getComponents())
        cascadeMouseListener(subComponent);
  }

  /**
   * Returns the <code>ControllerComponent</code>'s content pane.
   */
  public JComponent getContentPane()
  {
    return contentPane;
  }

  /**
   * Sets the <code>ControllerComponent</code>'s <code>Messenger</code> instance and passes
   * the instance to the center component.
   * <p/>
   * @param messenger the messenger
   */
  public void setMessenger(Messenger messenger)
  {
    // Kept so that a center component set later also receives it.
    this.messenger = messenger;
    if (contentPane.centerComponent!=null) contentPane.centerComponent.setMessenger(messenger);
  }

  /**
   * Returns the <code>Messenger</code>.
   */
  public Messenger getMessenger()
  {
    return messenger;
  }

  /**
   * Returns the <code>ControllerComponent</code>'s <code>ToolBar</code> or <code>null</code> if
   * no <code>ToolBar</code> exists.
   */
  public ToolBar getToolBar()
  {
    return contentPane.toolBar;
  }

  /**
   * Sets the components center componnet.
   * <p/>
   * @param centerComponent the components center componnet
   */
  public void setCenterComponent(T centerComponent)
  {
    contentPane.setCenterComponent(centerComponent);
    // The messenger is still null here if setMessenger has not been called yet.
    centerComponent.setMessenger(messenger);
  }

  /**
   * Returns the components center componnet.
   */
  public T getCenterComponent()
  {
    return contentPane.centerComponent;
  }

  /**
   * Overwrites the <code>ControllerComponent</code>'s default status bar.
   * <p/>
   * @param statusBar the status bar
   */
  public void setStatusBar(JComponent statusBar)
  {
    contentPane.setStatusBar(statusBar);
  }

  /**
   * Returns the <code>ControllerComponent</code>'s default status bar or <code>null</code>
   * if no such status bar exists.
   */
  public JComponent getStatusBar()
  {
    // Component 0 of the status bar panel is always the icon label, so a count of 1 means no
    // custom status component is set.
    return contentPane.statusBar!=null&&contentPane.statusBar.getComponentCount()!=1
           ? (JComponent)contentPane.statusBar.getComponent(1) : null;
  }


  private static class ContentPane<T extends RebuildableComponent> extends JPanel
  {
    private ToolBar toolBar;
    private T centerComponent;
    private JPanel statusBar;

    private ContentPane(ToolBar.Viewer viewer)
    {
      // Always creates a status bar, which then shows the tool bar's status label.
      this(true);
      toolBar = new ToolBar(viewer);
      add(toolBar, BorderLayout.NORTH);

      Label menuBarStatusLabel = new Label();
      toolBar.setStatusBar(menuBarStatusLabel);
      setStatusBar(menuBarStatusLabel);
    }

    private ContentPane(boolean addStatusBar)
    {
      setLayout(new BorderLayout());

      if (addStatusBar)
      {
        statusBar = new JPanel();
        statusBar.setLayout(new BorderLayout());
        statusBar.add(new JLabel(Icons.get("status_bar")), BorderLayout.EAST);
        add(statusBar, BorderLayout.SOUTH);
      }
    }

    private void setCenterComponent(T centerComponent)
    {
      this.centerComponent = centerComponent;
      add(centerComponent.getContentPane(), BorderLayout.CENTER);
    }

    private void setStatusBar(JComponent statusBar)
    {
      // Does nothing when the pane was built without a status bar.
      if (this.statusBar!=null)
      {
        // Index 1 holds the previous custom component; the icon at index 0 stays.
        JComponent oldStatusBarComponent = this.statusBar.getComponentCount()>1
                                           ? (JComponent)this.statusBar.getComponent(1) : null;
        if (oldStatusBarComponent!=null) this.statusBar.remove(oldStatusBarComponent);
        this.statusBar.add(statusBar, BorderLayout.WEST);
      }
    }
  }
}
