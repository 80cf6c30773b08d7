/*
 * Reads an XML configuration once per class load and turns its nested ActionPaths elements into a
 * registry of named action paths. Each instance then builds a menu bar, a context menu and a row
 * of icon buttons from those paths. Every control is registered with one listener per group ID,
 * which maps the control back to its path and runs the viewer's action when it fires. The viewer
 * decides which levels exist and which actions are active, and rebuild pulls enabled state, level
 * names and tool tips from it. Texts come from a resource bundle keyed by a prefix and the last
 * description of a path.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.CursorFactory;
import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.LabelButton;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.swing.Textable;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Replacer;
import de.fenravex.util.Strings;
import de.fenravex.xml.XMLTree;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <code>ToolBar</code> implement tool bar view.
 */
public class ToolBar extends JToolBar implements RebuildableComponent {
	static private final ResourceBundle STRING_CONSTANTS = ResourceBundle.getBundle(ToolBar.class.getName());
	/**
	 * The keys are cached in a set so getResource can test for a key without catching the
	 * MissingResourceException that getString throws.
	 */
	static private final Collection<String> STRING_CONSTANTS_KEYS = new HashSet<>(java.util.Collections.list(STRING_CONSTANTS.getKeys()));
	/** String replacer which changes {@link KeyStroke#toString()} output into Alt+X. */
	static private final Replacer KEY_STROKE_REPL = new Replacer();
	
	/**
	 * Shared by all instances: initContextMenu and initToolBar read it again in every constructor.
	 */
	static private XMLTree config;
	static {
		try {
			 // changes "ctrl Y" into "ctrl+Y"
			KEY_STROKE_REPL.addReplacement("pressed ", "");
			KEY_STROKE_REPL.addReplacement("released ", "");
			KEY_STROKE_REPL.addReplacement(" ", "+");
			KEY_STROKE_REPL.compile();
			// The ActionPaths subtree is walked from an empty path, so the ActionPath registry is
			// filled before any ToolBar is constructed.
			config = new XMLTree(ToolBar.class.getResourceAsStream("ToolBarConfig.xml"));
			initActionPaths(new PoolList<String>(), config.getRoot().getChild("ActionPaths"));
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.getInstance().fatal(ToolBar.class, "Cannot initialize tool bar", ex);
		} 
	}

	/**
	 * One entry per Def or Break element, holding the descriptions from the root down to that
	 * element, whether it has levels, an optional accelerator and a listener group ID.
	 */
	static public class ActionPath {
		/**
		 * Insertion order is document order, and the constructor builds the menus in that order.
		 */
		private static final Map<String, ActionPath> paths = new LinkedHashMap();
		private List<String> path;
		private boolean hasLevels;
		private KeyStroke keyStroke;
		private String groupID;
		private String name;
		private ActionPath(){this(null);}
		private ActionPath(String name){
			// Breaks and unnamed Defs are keyed by their default Object toString text, so they get
			// their own entries but cannot be looked up by a known name.
			this.name = Strings.isEmpty(name) ? toString() : name;
			// A later path with the same name replaces the earlier one in the map.
			paths.put(this.name, this);
		}
		public static ActionPath get(String name){return paths.get(name);}
		
		public String getName(){return name;}
		public boolean hasLevels(){return hasLevels;}
		public List<String> getPath(){return path;}
	}
	
	static private void initActionPaths(List<String> currentPath, XMLTree.Element xml){
		// Each recursion level works on its own copy, so descriptions added here reach only this
		// element's children and not its siblings; e.g. Group desc="file" containing Def
		// desc="open" yields the path [file, open].
		currentPath = new PoolList(currentPath);
		
		final String desc = xml.getAttribute("desc");
		if(!Strings.isEmpty(desc)) currentPath.add(desc);
		if(xml.getName().equals("Def")){
			ActionPath path = new ActionPath(xml.getAttribute("name"));
			path.path = java.util.Collections.unmodifiableList(currentPath);
			// Boolean.valueOf yields false for a missing attribute or any text other than "true".
			path.hasLevels = Boolean.valueOf(xml.getAttribute("levels"));
			final String keyStroke = xml.getAttribute("keyStroke");
			if(!Strings.isEmpty(keyStroke)) path.keyStroke = KeyStroke.getKeyStroke(keyStroke);
			final String groupID = xml.getAttribute("groupID");
			// Without a groupID the path's own identity text is used, so an ungrouped path gets a
			// listener of its own.
			path.groupID = Strings.isEmpty(groupID) ? path.toString() : groupID;
		} else if(xml.getName().equals("Break")){
			ActionPath path = new ActionPath();
			// The empty description has no mi_ text, so initMenuBar turns it into a separator at
			// this depth.
			currentPath.add(""); //ignore desc
			path.path = currentPath;
		} 
		
		for(XMLTree.Element child : xml.getChildren()) initActionPaths(currentPath, child);
	
	}
	
	/**
	 * Tries prefix_key first, then alt_key once (alt is null on the recursive call), and returns
	 * "" when neither exists; e.g. ("tt", "ht", "open") checks tt_open, then ht_open.
	 */
	private static String getResource(String prefix, String alt, String key){
		final String complKey = prefix+"_"+key;
		if(STRING_CONSTANTS_KEYS.contains(complKey)) return STRING_CONSTANTS.getString(prefix+"_"+key);
		if(!Strings.isEmpty(alt)) return getResource(alt, null, key);
		return "";
	}
	
	
	public interface Viewer extends ComponentViewer {
		/**
		 * Checks if the given action path is active on given level.
		 * Take care so it must be consistent with {@link #getLevels(ToolBar.ActionPath)}.
		 * @param path
		 * @param level
		 * @return 
		 */
		boolean isActive(ActionPath path, int level);

		/**
		 * Performs the given action on the given level.
		 * @param path
		 * @param level
		 * @throws Exception 
		 */
		void performAction(ActionPath path, int level) throws Exception;

		/**
		 * Returns the level value which specifies that no level is given.
		 * @return 
		 */
		int getLevelNone();

		/**
		 * Returns the appropriates levels for corresponding path.
		 * @param path
		 * @return 
		 */
		List<Integer> getLevels(ActionPath path);

		/**
		 * Returns the current level.
		 * @return 
		 */
		int getCurrentLevel();

		/**
		 * Returns the name of the corresponding level.
		 * @param i
		 * @return 
		 */
		String getName(int i);
	}
	
	private Viewer viewer;
	private JMenuBar menuBar;
	private JPopupMenu contextMenu;
	/**
	 * One listener per group ID, shared by the menu bar, the context menu and the tool bar, so
	 * controls of one group are disabled together while their action runs.
	 */
	private Map<String, ActionListener> listeners = new PoolMap();
	private Messenger messenger = DefaultMessenger.getInstance();
	private Textable statusBar;

	public ToolBar(Viewer viewer) {
		this.viewer = viewer;
		menuBar = new JMenuBar();
		// Menus, context menu and tool bar must be built in this order only because each uses the
		// viewer and listeners set up above.
		for(ActionPath path : ActionPath.paths.values()) initMenuBar(menuBar, path, 0);
		initContextMenu();
		initToolBar();
	}
	
	/** Returns the current view. */
	public Viewer getViewer() {
		return viewer;
	}

	/** Set a new view. */
	public void setViewer(Viewer viewer) {
		this.viewer = viewer;
		rebuild();
	}

	/**
	 * Walks one path's descriptions by pathIndex, reusing a submenu whose component name matches
	 * and creating one otherwise. Example: path [file, export] with levels [1, 2] creates menu
	 * "file", submenu "export", then two items with commands "1" and "2".
	 */
	private void initMenuBar(MenuElement element, ActionPath path, int pathIndex) {
		final int maxIndex = path.path.size()-1;
		final Container c = (Container) element;
		
		// Reached only by paths with levels: one item per level, its level stored as action
		// command; the text is filled in later by setEnabled during rebuild.
		if(pathIndex > maxIndex) { // bottom
			for(final int level : viewer.getLevels(path)){
				final JMenuItem item = (JMenuItem) c.add(new JMenuItem());
				item.setActionCommand(String.valueOf(level));
				getListener(path.groupID).register(item, path);
			}
		} else {
			String name = getResource("mi", null, path.path.get(pathIndex));

			// An empty name comes from a Break's "" description or a missing mi_ key.
			if(Strings.isEmpty(name)) { // separator or end
				((JMenu)element).addSeparator();
			} else { // new menu entry
				// Descend when descriptions remain, or when a leveled path's last description must
				// become a submenu holding the level items.
				if(pathIndex < maxIndex || pathIndex == maxIndex && path.hasLevels){ // isnt a bottom menu entry so have to follow
					MenuElement menu = null;
					for(MenuElement exElem : element.getSubElements()){
						// A JMenu's only sub-element is its popup, so the search restarts there at
						// the same index.
						if(exElem instanceof JPopupMenu) { // the menu's pop up holds the entries, so continue there
							initMenuBar(exElem, path, pathIndex);
							return;
						}
						if(exElem.getComponent().getName().equals(name)) {
							menu = exElem;
							break;
						}
					}
					if(menu == null) {
						final JMenu newMenu = (JMenu) c.add(new JMenu(name));
						newMenu.setName(name);
						menu = newMenu;
					}
					initMenuBar(menu, path, pathIndex+1);
				} else { // is a bottom menu entry (pathIndex == maxIndex)
					// Leaf entry of a path without levels: level-none command plus the path's
					// accelerator.
					final JMenuItem item = (JMenuItem) c.add(new JMenuItem(name));		
					item.setName(name);
					item.setActionCommand(String.valueOf(viewer.getLevelNone()));
					getListener(path.groupID).register(item, path);
					item.setAccelerator(path.keyStroke);
				}
			}
		}
	}
	
	/**
	 * Break elements become separators; other entries look up their path by the actionPath
	 * attribute, with text from ct_ falling back to mi_.
	 */
	private void initContextMenu() {
		contextMenu = new JPopupMenu();
		for(XMLTree.Element child : config.getRoot().getChild("ContextMenu").getChildren()){
			if(child.getName().equals("Break")) contextMenu.addSeparator();
			else {
				ActionPath path = ActionPath.get(child.getAttribute("actionPath"));
				String name = getResource("ct", "mi", path.path.get(path.path.size()-1));
				JMenuItem item = contextMenu.add(new JMenuItem(name));
				item.setName(name);
				item.setActionCommand(String.valueOf(viewer.getLevelNone()));
				getListener(path.groupID).register(item, path);
			}
		}
	}
	
	/**
	 * Each button is preceded by a separator icon when break is true, otherwise by a 2-pixel
	 * strut, and shows the active or passive icon from the Icons element.
	 */
	private void initToolBar(){
		final int smallSpace = 2;
		final Icon separator = Icons.get("tool_separator");
		for(XMLTree.Element def : config.getRoot().getChild("ToolBar").getChildren()){
			if(Boolean.valueOf(def.getAttribute("break"))) add(new JLabel(separator));
			else add(Box.createHorizontalStrut(smallSpace));

			final XMLTree.Element icons = def.getChild("Icons");
			LabelButton button = new LabelButton(Icons.get(icons.getAttribute("active")), Icons.get(icons.getAttribute("passive")));
			button.blowBorder(2);
			
			ActionPath path = ActionPath.get(def.getAttribute("actionPath"));
			getListener(path.groupID).register(button, path);
			button.setActionCommand(String.valueOf(viewer.getLevelNone()));
			button.setAccelerator(path.keyStroke);
			add(button);
		}
	}
	
	/** Returns the action listener registered on given action group id, creating it if needed. */
	private ActionListener getListener(String groupID){
		ActionListener listener = listeners.get(groupID);
		if(listener == null) {
			listener = new ActionListener();
			listeners.put(groupID, listener);
		}
		return listener;
	}
	
	@Override
	public JComponent getContentPane() { return this; }

	public JMenuBar getMenuBar(){return menuBar;}
	public JPopupMenu getContextMenu(){return contextMenu;}

	/** Set the optional status bar where item names tool tips will be copy. */
	public void setStatusBar(Textable statusBar) {
		this.statusBar = statusBar;
	}

	public Textable getStatusBar() {
		return statusBar;
	}

	@Override
	public Messenger getMessenger() { return messenger; }

	@Override
	public void setMessenger(Messenger messenger) { this.messenger = messenger; }

	@Override
	public void rebuild() {
		// Menus are updated recursively first; each menu's enabled state follows its children.
		for(int i=0; i<menuBar.getMenuCount(); i++) setEnabled(menuBar.getMenu(i));
		final int currentLevel = viewer.getCurrentLevel();
		
		for(MenuElement subElement : contextMenu.getSubElements()) {
			// such an item must be able performed
			final JComponent item = (JComponent) subElement;
			final ActionPath path = getActionPath(item);
			// A leveled path whose levels contain the current level is checked at that level, any
			// other at level none.
			item.setEnabled(viewer.isActive(path, path.hasLevels && viewer.getLevels(path).contains(currentLevel) ? currentLevel : viewer.getLevelNone()));
		}
		
		for(java.awt.Component component : getComponents()) {
			if(component instanceof LabelButton) {
				LabelButton button = (LabelButton) component;
				final ActionPath path = getActionPath(button);
				// when the path has levels it might be regarded as active
				button.setEnabled(viewer.isActive(path, path.hasLevels && viewer.getLevels(path).contains(currentLevel) ? currentLevel : viewer.getLevelNone()));
				
				// Disabled buttons lose their tool tip.
				if (!button.isEnabled()) button.setToolTipText("");
				else {
					// Text comes from tt_ falling back to ht_, with '#' replaced by the current
					// level's name.
					String toolTip = getResource("tt", "ht", path.path.get(path.path.size()-1)).replace("#", viewer.getName(currentLevel));
					// KeyStroke text such as "ctrl pressed Y" becomes "ctrl+Y" through the
					// replacer and is then capitalized.
					if(path.keyStroke != null) toolTip += " ("+Strings.capitalize(KEY_STROKE_REPL.replace(path.keyStroke.toString()))+")";
					button.setToolTipText(toolTip);
				}
			}
		}
	}
	
	/**
	 * Leaves are asked of the viewer; a menu is enabled when at least one child is enabled, and
	 * the result is returned to the parent's loop.
	 */
	private boolean setEnabled(MenuElement element) {
		boolean isEnabled = false;
		final JComponent component = (JComponent) element;

		if(element.getSubElements().length == 0) { // lowest possible level
			int level;
			final ActionPath path = getActionPath(component);
			if(!path.hasLevels) level = viewer.getLevelNone();
			else {
				final JMenuItem item = (JMenuItem) element;
				// Leveled leaf items carry their level as action command; their text becomes the
				// level name, and items whose name is empty are hidden.
				level = Integer.parseInt(item.getActionCommand());
				item.setText(viewer.getName(level));
				item.setVisible(!Strings.isEmpty(item.getText()));
			}
			isEnabled = viewer.isActive(path, level);
		} else {
			// The non-short-circuit |= makes sure every child is updated, not only the children up
			// to the first enabled one.
			for(MenuElement subElement : element.getSubElements()) isEnabled |= setEnabled(subElement);
		}
		component.setEnabled(isEnabled);
		return isEnabled;
	}
	/** Retrieves the encapsulated {@link ToolBar.ActionPath} from given component. */
	private ActionPath getActionPath(JComponent component) {
		// Takes the first registered ActionListener, which for controls built here is the group
		// listener added in register.
		ActionListener listener = (ActionListener) component.getListeners(java.awt.event.ActionListener.class)[0];
		return listener.item2path.get(component);
	}
	
	/**
	 * Maps each registered control to its action path; one instance serves all controls of a group
	 * ID.
	 */
	private class ActionListener extends de.fenravex.swing.ActionListener implements ChangeListener {		
		private Map<JComponent, ActionPath> item2path = new PoolMap();
		
		/**
		 * Buttons get only action events; menu items also get change events, which feed the status
		 * bar.
		 */
		private void register(final JComponent item, ActionPath path){
			if(item instanceof LabelButton) ((LabelButton)item).addActionListener(this);
			else if(item instanceof JMenuItem) {
				((JMenuItem)item).addActionListener(this);
				((JMenuItem)item).addChangeListener(this);
			}
			item2path.put(item, path);
		}

		@Override
		protected void performAction(ActionEvent e) throws Exception {
			// disable all items
			for(JComponent item : item2path.keySet()) item.setEnabled(false);
			// The wait cursor is shown on the tool bar's parent container.
			final Container contentPane = ToolBar.this.getParent();
			try{
				CursorFactory.setCursor(contentPane, CursorFactory.WAIT_CURSOR);
				final JComponent source = (JComponent) e.getSource();
				final ActionPath path = item2path.get(source);
				final int level = Integer.parseInt(e.getActionCommand());
				// A level-none command on a leveled path, as sent by buttons, context items and
				// leaf items, runs at the viewer's current level.
				viewer.performAction(path, level == viewer.getLevelNone() && path.hasLevels ? viewer.getCurrentLevel() : level);
			} finally{
				CursorFactory.setCursor(contentPane, CursorFactory.DEFAULT_CURSOR);
				// re-enable the items according to the current state
				for(Map.Entry<JComponent, ActionPath> entry : item2path.entrySet()) {
					final JComponent item = entry.getKey();
					final ActionPath path = entry.getValue();
					
					// Buttons are always checked at the current level.
					if(item instanceof LabelButton) item.setEnabled(viewer.isActive(path, viewer.getCurrentLevel()));
					else {
						final int itemLevel = Integer.parseInt(((JMenuItem) item).getActionCommand());
						item.setEnabled(viewer.isActive(path, path.hasLevels() && itemLevel == viewer.getLevelNone() ? viewer.getCurrentLevel() : itemLevel));
					}
				}
			}
		}

		@Override
		protected void handleException(Throwable ex) {
			// Action failures are reported to the user as error messages through the current
			// messenger.
			ToolBar.this.getMessenger().processMessage(ex.getMessage(), Messenger.ERROR_MESSAGE);
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			if(statusBar != null) {
				final JMenuItem item = (JMenuItem) e.getSource();
				// An armed item is the one being highlighted: its ht_ help text is shown, and the
				// status bar is cleared when the item is no longer armed.
				if(item.isArmed()){
					final ActionPath path = ToolBar.this.getActionPath(item);
					statusBar.setText(ToolBar.getResource("ht", null, path.path.get(path.path.size()-1)));
				} else {
					statusBar.setText("");
				}
			}
		}
		
	}
}
