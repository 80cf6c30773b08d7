package de.fenravex.resultmanager.elements;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Base Interface for elements in association hierarchy structure.
 * Implementations of this interface are used for controlled access to 
 * information about the hierarchy, or to update element-somehow associated
 * information.
 */
public interface Hierarchy 
  extends 
    PersistenceAccess.Persistable,
    Markable {
  
  /**
   * Mock object returning an empty element.
   */
  public static final Hierarchy NONE = new Hierarchy() {
    public String getID() { return ""; }
    public String getName() { return ""; }
    // This returns NONE itself, so walking up the hierarchy ends at NONE instead of null.
    public Hierarchy getAbove() {return this;}
    public Position getPosition() { return Position.none; }
    public Hierarchy copy() { return this; }
    
    public void save() throws IOException {}
    public void remove() throws IOException {}
    public void setModified() {}
    public boolean isModified() {return false;}
    public boolean hasPersistenceAccess() { return false; }
    public void setName( String name ) {}
    public void mark() {}
    public void unmark() {}
    public Collection getMarkedItems( Collection basket ) { return basket; }
    public boolean isMarked() {return false;}
    
    public String getDetails() { return null; }
    
    public void setDetails( String details ) {}
  };
  
  /**
   * Returns the identifier of this element.
   */
  String getID();
  
  /**
   * Returns name of this element, not necessarily distinct from names of other
   * elements. 
   */
  String getName();
  
  /**
   * Returns the direct higher-level ancestor.
   */
  Hierarchy getAbove();

  /**
   * Copies the element.
   */
  Hierarchy copy();
  
  /**
   * Returns position of this element in hierarchy.
   * @see Position#isAbove(Position)
   * @see Position#isBelow(Position)
   */
  Position getPosition();
  
  /**
   * Returns details about this element.
   */
  String getDetails();
  
  /**
   * Sets details about this element
   */
  void setDetails( String details );
  
  /**
   * Defines level for each association hierarchy element.
   * Level can be used to identify ancestors and descendants of
   * hierarchy element.
   */
  public static enum Position {
    /**
     * The order here must match the levels list below.
     */
    none, context, season, contest, match, team;
    
    /* 
     * Positions ordered by level, starting with none at level -1.
     */
    private static List <Position> levels;
    static {
      levels = Arrays.asList( new Position[] {none, context, season, contest, match, team } );
    }
    
    /**
     * Converts given level to a position.
     * @param level target level
     * @return associated position or {@link #none} if invalid
     */
    public static Position forLevel( int level ) {
      // The level is shifted to a list index. forLevel(-1) is none and forLevel(4) is team; -2 or
      // 5 give none.
      level++;
      return level < 0 || level >= levels.size()
          ? none 
          : levels.get( level );
    }

    /**
     * @return position above this position, {@link #none} if cannot be higher
     */
    public Position above() {
      return forLevel( level() - 1 );
    }

    /**
     * Test for higher level than given position
     */
    public boolean isAbove( Position position ) {
      // A smaller level is higher: season (1) is above match (3), and none (-1) is above all.
      return level() < position.level();
    }
    
    /**
     * @return position below, {@link #none} if cannot be lower
     */
    public Position below() {
      // none.below() is context, since none sits at level -1. team.below() and context.above()
      // both give none.
      return forLevel( level() + 1 );
    }

    /**
     * Test for lower level than given position 
     */
    public boolean isBelow( Position position ) {
      return level() > position.level();
    }
    
    /**
     * Assigns a number to each enumeration field.
     */
    public int level() {
      // Levels run: none -1, context 0, season 1, contest 2, match 3, team 4.
      return levels.indexOf(this) - 1;
    }
  }
}
