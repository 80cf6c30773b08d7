/*
 * A team that can be linked to other teams as aliases. The links are kept symmetric and transitive
 * by addAlias and undone by removeAliases. Empty strings are stored as null, and the getters pass
 * them through Strings.preventNull. Each setter is a no-op when the value is unchanged; otherwise
 * it raises isModified, and save hands the team to its SeasonContext only while that flag is set.
 * Alias names resolve to Team objects through the context when there is one, or else through the
 * local aliasTeams pool filled by addAlias.
 */
package de.fenravex.resultmanager.elements;

import de.fenravex.util.Logger;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolList;
import de.fenravex.util.Strings;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**A Team, which can be linked to alias teams
*/
public class Team implements Hierarchy, Comparable, Markable {
  static final long serialVersionUID = 311128159626194L;
  
  // -------------------------------m-e-m-b-e-r-s--

  private String name;
  /**
   * Every instance, copies included, gets a new id at construction.
   */
  private String id = PersistenceAccess.ID.generateID(this);
  private String nationality;
  /**
   * Holds alias names, not Team objects; it stays null until the first addAlias and is reset to
   * null by removeAliases.
   */
  private Collection<String> aliases = null;
  private String details;
  private Emblem teamEmblem;

  private transient SeasonContext context;
  /**
   * Only used to resolve alias names when there is no context; getAlias prefers the context when
   * one is set.
   */
  private transient Collection<Team> aliasTeams;
  /**
   * Starts true, so the first save of a new team reaches the context.
   */
  private transient boolean isModified = true;
  private transient boolean isMarked;

  // -------------------------------m-e-t-h-o-d-s--

  public Team(String name) {
    this.name = name;
    unmark();
  }

  protected void setContext(SeasonContext context) {
    this.context = context;
  }

  /**Set the new team name and update it in all aliases.
  */
  public void setName(String name) {
    boolean isEmpty = Strings.isEmpty(name);
    // A stored null counts as equal to any empty input, so replacing nothing with nothing does not
    // mark the team modified.
    if(this.name == null ? isEmpty : this.name.equals(name))
      return;

    // This must run before this.name changes, because getName() still has to return the old name
    // that each alias has stored.
    for(String aliasName : getAliases()) {
      try {
        Team alias = getAlias(aliasName);
        alias.aliases.remove(getName());
        alias.aliases.add(Strings.preventNull(name));
        alias.setModified();
      } catch(java.io.IOException ex) {
        Logger.getInstance().error(this, "Cannot rename alias " + aliasName, ex);
        // Any alias already visited keeps the new name, while this team keeps its old one.
        throw new IllegalArgumentException("Cannot rename alias " + aliasName);
      }
    }
    this.name = isEmpty ? null : name;
    setModified();
    if(context != null)
      context.setModified();
  }

  public String getName() {
    return Strings.preventNull(name);
  }

  public void setNationality(String nationality) {
    boolean isEmpty = Strings.isEmpty(nationality);
    if(this.nationality == null ? isEmpty : this.nationality.equals(nationality))
      return;
    this.nationality = isEmpty ? null : nationality;
    setModified();    
  }

  public String getNationality() {
    return Strings.preventNull(nationality);
  }

  public void setEmblem(Emblem emblem) {
    if(teamEmblem == null ? emblem == null : teamEmblem.equals(emblem))
      return;
    teamEmblem = emblem;
    setModified();    
  }

  public Emblem getEmblem() {
    return teamEmblem;
  }

  public void setDetails(String details) {
    boolean isEmpty = Strings.isEmpty(details);
    if(this.details == null ? isEmpty : this.details.equals(details))
      return;
    this.details = isEmpty ? null : details;
    setModified();    
  }

  public String getDetails() {
    return Strings.preventNull(details);
  }

  public int getAppearances() {
    // Appearances are looked up by name through the context; a detached team reports 0.
    return context == null ? 0 : context.getTeamAppearances(getName());
  }

  public Collection<String> getAliases() {
    if(aliases == null)
      return Collections.emptyList();
    else
      return Collections.unmodifiableCollection(aliases);
  }

  /**
   * Returns null when the name is not listed as an alias or cannot be found among aliasTeams.
   */
  public Team getAlias(String alias) throws java.io.IOException {
    if(!getAliases().contains(alias))
      return null;

    if(context != null)
      return context.getTeam(alias);

    if(aliasTeams != null)
      for(Team aliasTeam : aliasTeams)
        if(aliasTeam.getName().equals(alias))
          return aliasTeam;

    return null;
  }

  public void addAlias(Team alias) throws java.io.IOException {
    // Contexts are compared by identity, so two detached teams (both null) may be linked.
    if(context != alias.context)
      throw new IllegalStateException("Different contexts referenced in teams "
                                      + getName() + " and " + alias.getName());
    // equals is also true when the alias's name is already listed, which is what ends the mutual
    // recursion below.
    if(equals(alias))
      return;

    // Add to my aliases
    if(aliases == null)
      aliases = new PoolList<>();
    // The Team object is pooled before its name is added, so the recursive getAlias calls can
    // resolve it.
    if(context == null) {
      if(aliasTeams == null)
        aliasTeams = new Pool<>();
      aliasTeams.add(alias);
    }
    aliases.add(alias.getName());     
    // Inverse add, then ensure all aliases cross aliased
    alias.addAlias(this);
    for(String exAlias : aliases)
      getAlias(exAlias).addAlias(alias);
    setModified();
    save();
  }

  public void removeAliases() throws java.io.IOException {
    if(aliases == null)
      return;
    // Removes this team's name from each alias's list and drops that alias here; a failed lookup
    // is logged and the loop continues.
    for(Iterator<String> aliasesIt = aliases.iterator(); aliasesIt.hasNext(); ) {
      String aliasName = aliasesIt.next();
      try {
        Team alias = getAlias(aliasName);
        for(Iterator<String> exAliasesIt = alias.aliases.iterator(); exAliasesIt.hasNext(); ) {
          if(getName().equals(exAliasesIt.next()))
            exAliasesIt.remove();
        }
        aliasesIt.remove();
        alias.setModified();
        alias.save();
      } catch(java.io.IOException ex) {
        Logger.getInstance().error(this, "Cannot remove " + getName() + " as alias from " + aliasName, ex);
      }
    }
    // Cleared even when some aliases could not be updated.
    aliases = null;
    aliasTeams = null;
    setModified();
    save();
  }

  // Teams shall only be equal when in same Context
  public boolean equals(Object object) {
    if(object == this)
      return true;

    if(object instanceof Team) {
      Team team = (Team)object;
      if(context != team.context)
        return false;
      if(getName().equals(team.getName()))
        return true;
  
      if(aliases != null)
        for(String alias : aliases)
          if(team.getName().equals(alias))
            return true;
    }
    return false;
  }

  public int hashCode() {
    // The name's hash plus every alias name's hash.
    int hashCode = getName().hashCode();
    if(aliases != null)
      for(String alias : aliases)
        hashCode += alias.hashCode();
    return hashCode;
  }

  public String toString() {
    StringBuffer string = new StringBuffer();
    string
      .append(getClass().getName())
      .append("@")
      .append(System.identityHashCode(this))
      .append(":name=")
      .append(getName())
      .append(",nationality=")
      .append(nationality)
      .append(",details=")
      .append(details)
      .append(",aliases=")
      .append(aliases);
    return string.toString();
  }

  // ----------------------------------------------- Persistence Access --

  public boolean isMarked() {
    return isMarked;
  }

  public String getID() {
    return id;
  }

  public void save() throws java.io.IOException {
    if(isModified) {
      // The flag is cleared before the context saves, and also cleared for a detached team that is
      // written nowhere.
      isModified = false;
      if(context != null)
        context.save(this);
    }
  }
  
  public void remove() throws java.io.IOException {
    if(context != null)
      context.remove(Team.class, getID());
  }
  
  public void setModified() {
    isModified = true;
  }

  public boolean isModified() {
    return isModified;
  }

  public boolean hasPersistenceAccess() {
    return context != null && context.hasPersistenceAccess();
  }

  // ----------------------------------------------- Comparable --

  /**Compare this team with another object.
   */
  public int compareTo(Object object) {
    // Orders teams by name; any non-Team object sorts before a Team.
    return object instanceof Team ? getName().compareTo(((Team)object).getName()) : 1;
  }

  // ----------------------------------------------- Markable --

  public void mark() {
    isMarked = true;
  }
  
  public void unmark() {
    isMarked = false;
  }

  public Collection getMarkedItems(Collection basket) {
    if(isMarked)
      basket.add(this);
    return basket;
  }
  
  // ----------------------------------------------- Hierarchy --

  public Hierarchy getAbove() {
    return context == null ? NONE : context;
  }

  /**
   * Builds a detached copy with new ids; each alias is copied without its own aliases and linked
   * through addAlias, and an alias that fails to copy is logged and left out.
   */
  public Team copy() {
    Team copy = copyMembers();
    for(String alias : getAliases()) {
      try {
        copy.addAlias(getAlias(alias).copyMembers());
      } catch(Exception ex) {
        Logger.getInstance().error(this, "Cannot copy alias " + alias, ex);
      }
    }
    return copy;
  }

  private Team copyMembers() {
    Team copy = new Team(name);
    copy.nationality = nationality;
    copy.details = details;
    copy.teamEmblem = teamEmblem;
    return copy;
  }

  public Position getPosition() {
    return Position.team;
  }
}
