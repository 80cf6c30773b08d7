package de.fenravex.resultmanager.elements;

import de.fenravex.util.Counter;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Progressable;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * A {@link SeasonContext} keeps track of an arbitrary number of {@link Season}s, which themself 
 * keep track of {@link Championship}s linked with {@link Team}s. 
 * 
 * The context also keeps track of the teams appearing in these championships: it counts their
 * appearances, maps team names to team IDs ({@link #n2i}) and listens to team changes of registered
 * championships to keep the counts current. Renamed teams are renamed in all championships
 * of the season members as well.
 */
public class SeasonContext extends AbstractPersistableContainer<Season> implements PersistenceAccess.Accessible {
	
	static final long serialVersionUID = 6063571824476242940L;
	
	/**
	 * Placeholder for championships removed without being loaded
	 */
	private static final Championship UNLOADED = new Championship();
	
	/**
	 * Team name to team ID. Only teams whose Team record has been created have an entry.
	 */
	private Map<String, String> n2i = new PoolMap<>();
	/**
	 * Appearance counter per team name, holding changes already applied; pending ones sit in
	 * teamInOut.
	 */
	private Map<String, Counter> unloaded = new PoolMap<>();
	/**
	 * Loaded teams by ID
	 */
	private transient Map<String, Team> loaded = new PoolMap<>();
	/**
	 * Per registered championship, the changes not yet counted: [0] names added, [1] names
	 * removed. Appearances equal the counter plus [0] minus [1]. This map is also the lock for all
	 * team bookkeeping.
	 */
	private transient Map<Championship, Collection<String>[]> teamInOut;
	private transient TeamInOutListener listener;
	
	
	/**
	 * Constructor.
	 * 
	 * @param name the context's name
	 */
	public SeasonContext(String name) {
		super(name);
	}
	
	@Override
	public Class<Season> getMemberClass() {
		return Season.class;
	}
	
	@Override
	protected Collection<String> getUnloadedValues(Season season) {
		return season.getMembers();
	}
	
	/**
	 * In addition to {@link AbstractPersistableContainer#load(Class, String)} this implementation
	 * registers loaded {@link Championship}s and sets the context for loaded {@link Team}s
	 */
	@Override
	protected PersistenceAccess.Persistable load(Class<? extends PersistenceAccess.Persistable> persistableClass,
			String id) throws IOException {
		PersistenceAccess.Persistable persistable = super.load(persistableClass, id);
		
		// A loaded championship starts with no pending changes, since its teams are already
		// counted.
		if (persistableClass == Championship.class)
			registerChampionship((Championship) persistable);
		else if (persistableClass == Team.class) {
			((Team) persistable).setContext(this);
			
			notifyMemberListeners(Notify.loaded, persistable, this);
		}
		
		return persistable;
	}
	
	/**
	 * First checks the season members against it's own registered appearances. Then checks it's
	 * {@link #n2i name to ID} index against available teams.
	 */
	@Override
	public void check(Writer writer, Progressable progressable, 
			Map<Class<? extends PersistenceAccess.Persistable>, Collection<String>> idMap) throws IOException, InterruptedException {
		
		super.check(writer, progressable, idMap);
		
		
		Map<String, Counter> counters = new HashMap<>();
		
		for (String member : getMembers()) {
			Season season = getMember(member);
			
			for (String championship : season.getMembers())
				for (String team : season.getMemberContent(championship)) {
					Counter counter = counters.get(team);
					if (counter == null) {
						counter = new Counter();
						counters.put(team, counter);
					}
					
					counter.inc();
				}
		}
		
		boolean modified = false;
		
		Iterator<Map.Entry<String, Counter>> unloadedIt = unloaded.entrySet().iterator();
		
		while (unloadedIt.hasNext()) {
			Map.Entry<String, Counter> entry = unloadedIt.next();
			String team = entry.getKey();
			
			if (!counters.containsKey(team)) {
				modified = true;
				
				unloadedIt.remove();
			} else {
			
				// The diff is measured against appearances including pending changes. For example,
				// 4 counted against 3 stored gives a diff of 1, and the counter drops to 3.
				int diff = getTeamAppearances(team) - counters.get(team).getValue();

				if (diff != 0) {
					modified = true;

					writer.write("Found appearence difference for team " + team + ", correcting " + diff);

					Counter counter = getCounter(team);
					counter.setValue(counter.getValue() - diff);
				}
				
				counters.remove(team);
			}
		}
		
		for (Map.Entry<String, Counter> entry : counters.entrySet()) {
			modified = true;
			
			String team = entry.getKey();
			writer.write("Missed team " + team + ", added new");
			
			Counter counter = getCounter(team);
			counter.setValue(entry.getValue().getValue());
		}
		
		
		// Indexed teams without a counter no longer appear anywhere and are deleted.
		Collection<String> deletableTeams = new PoolList<>(n2i.keySet());
		deletableTeams.removeAll(unloaded.keySet());
		for (String deletableTeam : deletableTeams) {
			String id = n2i.get(deletableTeam);
			
			try {
				getTeam(deletableTeam).remove();
				writer.write("Deleted unused team " + deletableTeam + " with id " + id);
			} catch (IOException ex) {
				writer.write("Cannot delete unused team " + deletableTeam + " with id " + id);
			} finally {
				// The index entry is dropped even if deleting the record fails.
				n2i.remove(deletableTeam);
				modified = true;
			}
		}
		
		Collection<String> ids = idMap.get(Team.class);
		if (ids == null) {
			ids = new Pool<>();
			idMap.put(Team.class, ids);
		}
		
		Iterator<Map.Entry<String, String>> n2iIt = n2i.entrySet().iterator();
		
		while (n2iIt.hasNext()) {
			progressable.setValue(progressable.getValue() + 1);
			
			Map.Entry<String, String> entry = n2iIt.next();
			try {
				getTeam(entry.getKey());
				ids.add(entry.getValue());
			} catch (IOException ex) {
				writer.write("Cannot load team " + entry.getKey() + " with id " + entry.getValue() + ", remove it");
				n2iIt.remove();
				modified = true;
			}
		}
		
		if (modified)
			save(this);
	}
	
	/**
	 * Overwritten save, always done after {@link AbstractPersistableContainer#save(Persistable) normal save}: 
	 * <ul>
	 * <li>If {@code persistable == this}: Call {@link Team#save()} for all <b>loaded</b> teams
	 * <li>If {@code persistable} is a {@link Championship}: Register it (its teams count as added if newly
	 * registered) and update the team appearances
	 * <li>If {@code persistable} is a renamed {@link Team}: Update the name index and rename the team
	 * in all championships containing it, then notify the member listeners
	 * </ul>
	 */
	@Override
	protected void save(PersistenceAccess.Persistable persistable) throws IOException {
		super.save(persistable);
		
		if (persistable == this) {
			for (Team team : getLoadedTeams().values())
				team.save();
		} else if (persistable instanceof Championship) {
			synchronized (getTeamInOut()) {
				Championship championship = (Championship) persistable;
				
				// On first registration every current team counts as added.
				if (registerChampionship(championship)) {
					for (String team : championship.getTeams())
						getListener().teamAdded(championship, team);
				}
				
				updateTeamInOut(championship);
			}
		} else if (persistable instanceof Team) {
			Team team = (Team) persistable;
			
			for (Map.Entry<String, String> entry : n2i.entrySet()) {
				// Matches only the entry holding this team's ID under a different name, i.e. a
				// rename.
				if (!entry.getValue().equals(team.getID()) || entry.getKey().equals(team.getName()))
					continue;
				
				String oldName = entry.getKey();
				// If the new name already held another ID, that team record is removed.
				String oldId = n2i.put(team.getName(), n2i.remove(oldName));
				if (oldId != null)
					remove(Team.class, oldId);
				
				if (!oldName.equals(team.getName()) && (getTeamAppearances(oldName) > 0))
					for (String seasonName : getMembers()) {
						Season season = getMember(seasonName);
						
						for (String championshipName : season.getMembers())
							if (season.getMemberContent(championshipName).contains(oldName))
								season.getMember(championshipName).renameTeam(oldName, team.getName());
					}
				
				save();
				// n2i was just modified, so iteration must stop here.
				break;
			}
			
			notifyMemberListeners(Notify.saved, persistable, this);
		}
	}
	
	@Override
	protected void remove(Class<? extends PersistenceAccess.Persistable> persistableClass, String id) throws IOException {
		if (persistableClass == Championship.class) {
			synchronized (getTeamInOut()) {
				Championship championship = null;
				
				for (Championship loaded : getTeamInOut().keySet())
					if (loaded.getID().equals(id)) {
						championship = loaded;
						break;
					}

				// A championship that was never loaded is represented by the shared placeholder,
				// with its stored team list as pending removals. The placeholder is taken out of
				// the map right after.
				if (championship == null) {
					Collection<String> unloaded = null;
					for (Season season : getLoaded().values())
						if ((unloaded = season.getMemberContent(id)) != null)
							break;
					
					championship = UNLOADED;
					getTeamInOut().put(championship, new Collection[] {Collections.emptySet(), new HashSet<>(unloaded)});
				} else {
					// The listener is detached first, so the removals below are the only ones
					// recorded.
					championship.removeDataChangedListener(getListener());
					for (String team : championship.getTeams())
						getListener().teamRemoved(championship, team);
				}

				updateTeamInOut(championship);
				getTeamInOut().remove(championship);
			}
		} else if (persistableClass == Team.class) {
			for (Map.Entry<String, String> entry : n2i.entrySet())
				if (entry.getValue().equals(id)) {
					// A team still appearing in any championship cannot be removed.
					if (getTeamAppearances(entry.getKey()) > 0)
						throw new IOException("Team " + entry.getKey() + " is still contained in " +
								"championships, cannot be removed");

					Team team = getTeam(entry.getKey());
					n2i.remove(team.getName());
					
					// The counter is kept only while it is non-zero.
					if (unloaded.get(team.getName()).isZero())
						unloaded.remove(team.getName());
					
					team.removeAliases();
					
					save(this);
					
					notifyMemberListeners(Notify.removed, team, this);
					break;
				}
		}
		
		super.remove(persistableClass, id);
	}
	
	/**
	 * Get the names of all registered teams.
	 * 
	 * @return the registered team names
	 */
	public Collection<String> getTeams() {
		Collection<String> teams;
		synchronized (getTeamInOut()) {
			teams = new HashSet<>();
			
			teams.addAll(n2i.keySet());
			teams.addAll(unloaded.keySet());
			// Pending additions are included, so a team just added to a championship is listed
			// before the next update.
			for (Collection<String>[] inOuts : getTeamInOut().values())
				teams.addAll(inOuts[0]);
		}
		
		return teams;
	}
	
	/**
	 * Check if the given team name is contained.
	 * 
	 * @param name the team name
	 * @return <code>true</code> if contained, <code>false</code> otherwise
	 */
	public boolean containsTeam(String name) {
		return getTeams().contains(name);
	}
	
	/**
	 * Get team. A team without ID is created and saved.
	 * 
	 * @param name the team name
	 * 
	 * @return the team or {@code null} if the team name is not contained
	 * 
	 * @throws IOException if the team cannot be loaded
	 */
	public Team getTeam(String name) throws IOException {
		// Unknown names yield null. A known name without an ID gets a new Team, which is indexed,
		// saved and cached.
		if (!containsTeam(name))
			return null;
		
		String id = n2i.get(name);
		
		Team team;
		if (id != null) {
			team = getLoadedTeams().get(id);
			if (team != null)
				return team;
			
			team = (Team) load(Team.class, id);
		} else {
			team = new Team(name);
			team.setContext(this);
			
			n2i.put(name, team.getID());
			save(team);
			setModified();
		}
		
		getLoadedTeams().put(team.getID(), team);
		return team;
	}
	
	/**
	 * Look how often a team is found in contained championships 
	 * ({@link #registerChampionship(Championship) registered championships}).
	 *  
	 * @param team the team name
	 * 
	 * @return how often the team was found in championships
	 */
	protected int getTeamAppearances(String team) {
		synchronized (getTeamInOut()) {
			int count = getCounter(team).getValue();

			for (Collection<String>[] inOuts : getTeamInOut().values()) {
				for (int i = 0; i < 2; i++)
					if (inOuts[i].contains(team))
						count += i == 1 ? -1 : 1;
			}

			return count;
		}
	}
	
	private Map<Championship, Collection<String>[]> getTeamInOut() {
		// Transient, so it is recreated after deserialization.
		if (teamInOut == null)
			teamInOut = new HashMap<>();

		return teamInOut;
	}
	
	/**
	 * Get the loaded teams map
	 * 
	 * @return the loaded teams
	 */
	private Map<String, Team> getLoadedTeams() {
		synchronized (getTeamInOut()) {
			if (loaded == null)
				loaded = new PoolMap<>();
			
			return loaded;
		}
	}
	
	private boolean registerChampionship(Championship championship) {
		synchronized (getTeamInOut()) {
			if (getTeamInOut().containsKey(championship))
				return false;
			
			getTeamInOut().put(championship, new Collection[] {new HashSet<>(), new HashSet<>()});
			championship.addDataChangedListener(getListener());
			
			return true;
		}
	}
	
	private TeamInOutListener getListener() {
		synchronized (getTeamInOut()) {
			if (listener == null)
				listener = new TeamInOutListener();

			return listener;
		}
	}
	
	private void updateTeamInOut(Championship championship) throws IOException {
		synchronized (getTeamInOut()) {
			Collection<String>[] inOut = getTeamInOut().get(championship);
			boolean modified = false;

			// Applies the pending changes to the counters and clears them. The context is saved
			// only if something was pending.
			for (String teamIn : inOut[0]) {
				getCounter(teamIn).inc();
				modified = true;
			}
			inOut[0].clear();

			for (Iterator<String> outs = inOut[1].iterator(); outs.hasNext(); ) {
				String teamOut = outs.next();

				Counter counter = getCounter(teamOut);
				counter.dec();
				outs.remove();
				modified = true;

				// A team that no longer appears anywhere loses its record and its counter.
				if (counter.isZero()) {
					String id = n2i.get(teamOut);
					if (id != null)
						remove(Team.class, id);

					unloaded.remove(teamOut);
				}
			}

			if (modified)
				save(this);
		}
	}
	
	private Counter getCounter(String team) {
		Counter counter = unloaded.get(team);
		if (counter == null) {
			counter = new Counter();
			unloaded.put(team, counter);
		}
		
		return counter;
	}
	
	@Override
	public Hierarchy.Position getPosition() {
		return Hierarchy.Position.context;
	}
	
	
	private class TeamInOutListener extends Championship.DataChangedListener {

		@Override
		public void teamAdded(Championship championship, String team) {
			synchronized (getTeamInOut()) {
				Collection<String>[] inOut = getTeamInOut().get(championship);

				// An addition cancels a pending removal of the same team, so removing and
				// re-adding before the next update leaves the count unchanged.
				if (!inOut[1].remove(team))
					inOut[0].add(team);
			}
		}
		
		@Override
		public void teamRemoved(Championship championship, String team) {
			synchronized (getTeamInOut()) {
				Collection<String>[] inOut = getTeamInOut().get(championship);

				// Likewise, a removal cancels a pending addition.
				if (!inOut[0].remove(team))
					inOut[1].add(team);
			}
		}
		
		@Override
		public void teamRenamed(Championship championship, String oldTeam, String newTeam) {
			synchronized (getTeamInOut()) {
				// A rename counts as removing the old name and adding the new one.
				teamRemoved(championship, oldTeam);
				teamAdded(championship, newTeam);
			}
		}
	}
}
