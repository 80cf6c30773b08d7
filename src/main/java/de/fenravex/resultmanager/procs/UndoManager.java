package de.fenravex.resultmanager.procs;

import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.util.Strings;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class is able to manage undo/redo of a given {@link Championship} contest.<br/>
 * <br/>
 * Use {@link #getInstance(Championship)} to get the current undo manager
 * responsible for the given championship.<br/>
 * <br/>
 * The undo manager observes changes in the given championship and registers
 * undo actions in it's internal queue.<br/>
 * <br/>
 * Each thread is connected with a single undo action group in the internal queue
 * so it is possible to undo several changes of a championship with one call of {@link #undo()}.<br/>
 * <br/>
 * It also can {@link #remove()} itself to release it from cache.
 */
public class UndoManager {
  /** Static cache for undo manager management. */
  private static Map<Championship, UndoManager> cache = new WeakHashMap<Championship, UndoManager>();

  /** Gives each thread an own undo action. */
  private static de.fenravex.util.ThreadLocal<UndoActions> threadActions = new de.fenravex.util.ThreadLocal<UndoActions>() {
    /** {@inheritDoc} */
    @Override
    protected UndoActions createValue() {
      // Each thread gets its own group object. addAction compares it by identity with
      // currentActions to decide whether a change joins the open group or starts a new one.
      return new UndoActions();
    }
  };

  /** The championship responsible for this UndoManager. */
  private Championship championship;

  /** The listener observing championship changes. */
  private DataChangedListener listener;

  /** The current undo action group in the queue. */
  private UndoActions currentActions;

  /**
   * Constructor using the given championship.
   * @param championship the championship to use
   */
  protected UndoManager(Championship championship) {
    this.championship = championship;

    this.listener = new DataChangedListener();
    championship.addDataChangedListener(listener);

    // This empty group is the head of the queue. Its prev stays null, so a manager with nothing
    // recorded reports nothing to undo.
    this.currentActions = new UndoActions();
  }

  /**
   * This method gives the current manager for the given championship.
   * @param c the championship
   * @return the undo manager
   */
  public synchronized static UndoManager getInstance(Championship c) {
    // Listener callbacks also route their actions through here, so a championship seen for the
    // first time gets a manager with an empty queue.
    UndoManager u = cache.get(c);
    if (u == null)
      cache.put(c, u = new UndoManager(c));
    return u;
  }

  /**
   * This method removes the current undo manager for the
   * previously used {@link Championship} from it's attached observer list
   * and the cache.<br/>
   * To recreate the undo manager, a new call of {@link #getInstance(Championship)}
   * with the appropriate championship is required.
   */
  public synchronized void remove() {
    // Afterwards getInstance builds a fresh manager with empty history. This instance keeps its
    // queue but records no further changes.
    championship.removeDataChangedListener(listener);
    cache.remove(championship);
  }

  /**
   * This method checks whether some actions can be undone or not.
   * @return true if undo possible
   */
  public synchronized boolean isUndoable() {
    return currentActions.prev != null;
  }

  /**
   * This method checks whether some actions can be redone or not.
   * @return true if redo possible
   */
  public synchronized boolean isRedoable() {
    return currentActions.next != null;
  }

  /**
   * Undo all changes in the current action.
   */
  public synchronized void undo() {
    if (isUndoable()) {
      // Undoing fires the same change events as a user edit. The listener must be off so they are
      // not recorded as new actions.
      listener.isActive = false;
      // Step back first, then undo the group just left, so currentActions always names the last
      // applied group. Only groups are appended to this queue, so the cast holds.
      currentActions = (UndoActions)currentActions.prev;
      currentActions.next.undo();
      listener.isActive = true;
    }
  }

  /**
   * Redo all changes in the current action.
   */
  public synchronized void redo() {
    if (isRedoable()) {
      listener.isActive = false;
      // Mirrors undo: advance, then reapply the group that is now current.
      currentActions = (UndoActions)currentActions.next;
      currentActions.redo();
      listener.isActive = true;
    }
  }

  /**
   * Perform the given action as the current last action so it can be
   * undone/redone using this undo manager.
   * @param action the action to add
   */
  private synchronized void addAction(UndoAction action) {
    UndoActions ua = threadActions.get();
    // A change from a thread other than the owner of the current group starts a new group. append
    // detaches whatever followed, so pending redo steps are dropped. A thread that changes again
    // after an undo re-appends its same group object.
    if (currentActions != ua)
      currentActions = (UndoActions)currentActions.append(ua);
    // Appending to the group's current entry drops its undone entries. After a full undo that
    // entry is the empty head, so the group's chain starts over.
    currentActions.currentAction = currentActions.currentAction.append(action);
  }

 /**
  * This class implements the observation of championship changes
  * registering undo actions on the individual undo manager.
  */
  private class DataChangedListener extends Championship.DataChangedListener {
    /** This field is used to distinguish between common changes and undo/redo. */
    private boolean isActive = true;

    /** {@inheritDoc} */
    @Override
    public void matchRemoved(Championship championship, Match match, int index) {
      if (isActive)
        UndoManager.getInstance(championship).addAction(new MovementUndoAction(championship, match, index, false));
    }

    /** {@inheritDoc} */
    @Override
    public void matchInserted(Match match) {
      if (isActive) {
        Championship championship = (Championship)match.getContest();
        UndoManager.getInstance(championship).addAction(new MovementUndoAction(championship, match, match.getIndex(), true));
      }
    }

    /** {@inheritDoc} */
    @Override
    public void matchUpdated(Match oldMatch, int update, Match newMatch) {
      if (isActive && update != Match.MARK_UPDATED) {
        // The preceding action already restores the whole match: a movement reinserts or removes
        // it, and a DataUndoAction holds a full copy taken before the result change.
        if (Match.isUpdated(Match.PROPERTY_UPDATED, update)) {
          // swallow data actions following an insert/remove operation
          if (currentActions.currentAction instanceof MovementUndoAction)
            return;
          // swallow a data action following a result change operation if the result differs
          if (currentActions.currentAction instanceof DataUndoAction && Match.isUpdated(Match.RESULT_UPDATED,
              ((DataUndoAction)currentActions.currentAction).update) &&
              !Strings.preventNull(oldMatch.getProperty("result")).equals(Strings.preventNull(newMatch.getProperty("result"))))
            return;
        }
        // The action copies oldMatch, the state before this change.
        UndoManager.getInstance((Championship)oldMatch.getContest()).addAction(new DataUndoAction(oldMatch, update));
      }
    }

    /** {@inheritDoc} */
    @Override
    public void teamRenamed(Championship championship, String oldTeam, String newName) {
      if (isActive)
        UndoManager.getInstance(championship).addAction(new RenameTeamUndoAction(championship, oldTeam, newName));
    }
  }

  /**
   * Base class for an undo/redo action item in the internal queue.
   */
  private static class UndoAction {
    /** The previous queue entry. */
    protected UndoAction prev;

    /** The next queue entry. */
    protected UndoAction next;

    /** This method does an undo operation. */
    public void undo() {
      // do nothing here
    }

    /** This method does an redo operation. */
    public void redo() {
      // do nothing here
    }

    /**
     * This method appends the given action to the next position in the queue.<br/>
     * If a next action is currently defined, it will be detached.
     * @param next the next action to set
     * @return the given action
     */
    public UndoAction append(UndoAction next) {
      // The detached entry loses its back link, and everything after it is no longer reachable for
      // redo.
      if (this.next != null)
        this.next.prev = null;
      this.next = next;
      next.prev = this;
      return next;
    }
  }

  /**
   * This class wraps a group of {@link UndoAction}s.
   */
  private static class UndoActions extends UndoAction {
    /** The current action to apply. */
    private UndoAction currentAction = new UndoAction();

    /** {@inheritDoc} */
    @Override
    public void undo() {
      // Walks newest to oldest, so changes are reversed in the opposite order they were made. It
      // stops at the empty head (prev null), which is never undone, and leaves currentAction there
      // so a following redo replays from the start.
      while (currentAction.prev != null) {
        currentAction.undo();
        currentAction = currentAction.prev;
      }
    }

    /** {@inheritDoc} */
    @Override
    public void redo() {
      while (currentAction.next != null) {
        // Moves before applying, so the head is skipped and entries replay oldest first.
        currentAction = currentAction.next;
        currentAction.redo();
      }
    }
  }

  /**
   * This undo action is responsible for insert/remove operations.
   */
  private static class MovementUndoAction extends UndoAction {
    /** The current championship for undo actions. */
    private Championship championship;

    /** The match to work with. */
    private Match match;

    /** The undo operation index. */
    private int index;

    /** This boolean identifies an insert or remove operation. */
    private boolean inserted;

    /**
     * Constructs a new undo action.
     * @param championship the championship
     * @param match the match to work with
     * @param index the undo operation index
     * @param inserted the type of operation
     */
    public MovementUndoAction(Championship championship, Match match, int index, boolean inserted) {
      this.championship = championship;
      this.match = match;
      this.index = index;
      this.inserted = inserted;
    }

    /** {@inheritDoc} */
    @Override
    public void undo() {
      // Undo of an insert removes the match; undo of a remove re-inserts it at the recorded index.
      performAction(!inserted);
    }

    /** {@inheritDoc} */
    @Override
    public void redo() {
      performAction(inserted);
    }

    /**
     * This utility method performs the insert/remove action.
     * @param insert the action to do
     */
    private void performAction(boolean insert) {
      // The returned match is kept so a later removeMatch targets the instance the championship
      // returned.
      if (insert)
        match = championship.insertMatch(match, index);
      else
        championship.removeMatch(match);
    }
  }

  /**
   * Undo action that wraps data changes.
   */
  private static class DataUndoAction extends UndoAction {
    /** The championship to act on. */
    private Championship championship;

    /** The match index to update. */
    private int index;

    /** The copy of a match. */
    private Match matchCopy;

    /** The current type of an update. */
    private int update;

    /**
     * Constructs a new undo action using the given match and type of update.
     * @param m the match
     * @param update the type of update
     */
    public DataUndoAction(Match m, int update) {
      championship = (Championship)m.getContest();
      index = m.getIndex();
      matchCopy = m.copy();
      this.update = update;
    }

    /** {@inheritDoc} */
    @Override
    public void undo() {
      // Undo and redo are the same swap, so each call exchanges the stored copy with the match's
      // state.
      redo();
    }

    /** {@inheritDoc} */
    @Override
    public void redo() {
      // The match is found by index, not by reference, so it must sit at the index it had when
      // recorded.
      Match match = championship.getMatch(index);
      Match tmp = match.copy();

      // Example: the copy holds 1:0 and the match 2:0. After this call the match shows 1:0 and the
      // copy 2:0, so the next call restores 2:0.
      match.update(matchCopy);

      matchCopy = tmp;
    }
  }

  /**
   * Undo action for team renames.
   */
  private static class RenameTeamUndoAction extends UndoAction {
    /** The championship to act on. */
    private Championship championship;

    /** The old team name. */
    private String oldTeam;

    /** The new team name. */
    private String newName;

    /**
     * Constructs a new undo action using the given championship and team names.
     * @param championship the championship to act on
     * @param oldTeam the old team name
     * @param newName the new team name
     */
    public RenameTeamUndoAction(Championship championship, String oldTeam, String newName) {
      this.championship = championship;
      this.oldTeam = oldTeam;
      this.newName = newName;
    }

    /** {@inheritDoc} */
    @Override
    public void undo() {
      // Renames the new name back to the old one.
      championship.renameTeam(newName, oldTeam);
    }

    /** {@inheritDoc} */
    @Override
    public void redo() {
      championship.renameTeam(oldTeam, newName);
    }
  }
}
