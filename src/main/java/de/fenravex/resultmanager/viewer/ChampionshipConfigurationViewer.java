/*
 * Backs the championship configuration screen by reading and writing settings on the championship
 * that getChampionship() returns: points per result suffix, visible standings and contest columns,
 * the chosen date format and team and match comparators, contest flags and rows per page. An
 * integer key picks the setting a call works on: 0 and 1 for column sets, 2, 3 and 4 for team
 * comparator, match comparator and date format, and 5 and 6 for pagers. Selectable stored items
 * come from DatabaseProcessor containers. A chosen item is stored on the championship as a stub
 * that keeps only its name and looks the stored object up again each time it is used, falling back
 * to defaults when that fails. Formula builder editing is handed to a registered Expander.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.comparators.AbstractComparatorChain;
import de.fenravex.resultmanager.comparators.ComparatorChain;
import de.fenravex.resultmanager.comparators.EmptyMatchComparator;
import de.fenravex.resultmanager.comparators.EmptyTeamComparator;
import de.fenravex.resultmanager.comparators.MatchComparator;
import de.fenravex.resultmanager.comparators.PersistableMatchComparator;
import de.fenravex.resultmanager.comparators.PersistableTeamComparator;
import de.fenravex.resultmanager.comparators.TeamComparator;
import de.fenravex.resultmanager.component.ChampionshipConfigurationComponent;
import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.AccessibleContainer;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.DateFormat;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.PointsConfiguration;
import de.fenravex.resultmanager.procs.DatabaseProcessor;
import de.fenravex.resultmanager.procs.ResultParser;
import de.fenravex.util.Logger;
import de.fenravex.util.Nameable;
import de.fenravex.util.PoolList;
import de.fenravex.util.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * A viewer controlling all configurations concerning the {@link Championship}
 * class.
 */
public class ChampionshipConfigurationViewer extends AbstractViewer implements ChampionshipConfigurationComponent.Viewer {
	/** Maximum length for textual suffixes. */
	private static final int MAX_SUFFIX_LENGTH = 10;

	// INTERAKTION
	/**
	 * Constructor sets the parent {@link Viewer}.
	 * 
	 * @param source
	 *            a viewer
	 */
	public ChampionshipConfigurationViewer(final AbstractViewer source) {
		super(source);
	}

	protected Collection<ComponentViewer> createComponentViewers() {
		// The viewer acts as its own single component viewer.
		return Collections.singleton((ComponentViewer) this);
	}

	// GENERIC
	public String getTitle() {
		return StringConstants.get("configure") + " " + getName(Hierarchy.Position.contest) + " " + getName(Hierarchy.Position.season);
	}

	public List<String> getSelectableSuffixes() {
		// Sorted alphabetically, so the order shown does not depend on the order the points
		// configuration returns.
		final List<String> suffixes = new PoolList<String>(getChampionship().getPointsConfig().getSuffixes());
		Collections.sort(suffixes);
		return suffixes;
	}

	public int[] getSuffixValues(final String suffix) {
		final Championship championship = getChampionship();
		// The three values are read with indexes 0, 1 and 2. setSuffixValues reads pointValues in
		// the same order, so a returned array can be passed straight back.
		return new int[] { championship.getPointsConfig().getPoints(suffix, 0),
				championship.getPointsConfig().getPoints(suffix, 1),
				championship.getPointsConfig().getPoints(suffix, 2) };
	}

	public void setSuffixValues(final String suffix, final int[] pointValues) {
		// The length is checked before anything is changed, so an 11-character suffix throws and
		// leaves the configuration and the matches untouched.
		if (suffix.length() > MAX_SUFFIX_LENGTH) {
			throw new IllegalArgumentException(StringConstants.get("invalid_length", new String[] { StringConstants.get("suffix"),
					String.valueOf(MAX_SUFFIX_LENGTH) }));
		}

		final Championship championship = getChampionship();

		// Arrays.equals compares element by element: if a known suffix is saved again with the
		// same values, for example {3, 1, 0} against {3, 1, 0}, the call returns without writing.
		if (getSelectableSuffixes().contains(suffix) && Arrays.equals(pointValues, getSuffixValues(suffix))) {
			return;
		}

		// A null array means the suffix is removed rather than set.
		if (pointValues != null) {
			// a new suffix is assigned to all matches whose result carries it
			final PointsConfiguration config = championship.getPointsConfig();
			// Only when the suffix is new are matches scanned. A match that does not carry the
			// suffix yet, but whose result property parses to it, is given the suffix so the new
			// points apply to it.
			if (!config.suffixExists(suffix)) {
				for (final Match match : championship.getMatches()) {
					if (!suffix.equals(match.getSuffix())) {
						if (suffix.equals(ResultParser.getSuffix(Strings.preventNull(match.getProperty("result"))))) {
							match.setSuffix(suffix);
						}
					}
				}
			}

			// pointValues needs at least three elements; a shorter array throws
			// ArrayIndexOutOfBoundsException after the matches may already have been updated.
			config.setPoints(suffix, pointValues[0], pointValues[1], pointValues[2]);
		} else {
			championship.getPointsConfig().removePoints(suffix);
		}
	}

	// VIEW
	public Collection<String> getSelectableColumns(final int key) {
		final Championship championship = getChampionship();
		// Key 0 means standings columns and key 1 contest columns; any other key gives an empty
		// set.
		switch (key) {
		case 0:
			return Arrays.asList(championship.getLookConfig().getStandingsColumnLook().getColumnNames());
		case 1:
			return Arrays.asList(championship.getLookConfig().getContestColumnLook().getColumnNames());
		default:
			return Collections.emptySet();
		}
	}

	public boolean isColumnSelected(final int key, final String column) {
		switch (key) {
		case 0:
			return getChampionship().getLookConfig().getStandingsColumnLook().isColumnVisible(column);
		case 1:
			return getChampionship().getLookConfig().getContestColumnLook().isColumnVisible(column);
		default:
			// For unknown keys every column counts as selected.
			return true;
		}
	}

	public void setColumnSelected(final int key, final String column, final boolean isSelected) {
		switch (key) {
		case 0:
			getChampionship().getLookConfig().getStandingsColumnLook().setColumnVisible(column, isSelected);
			break;
		case 1:
			getChampionship().getLookConfig().getContestColumnLook().setColumnVisible(column, isSelected);
			break;
		default:
			break;
		}
	}

	// COMPARATORS
	public Collection<String> getSelectableItems(final int key) {
		// A TreeSet keeps the names sorted and drops duplicates, so the none entry and the current
		// selection show up once even if they are also stored members.
		final Collection<String> selectableItems = new TreeSet<String>();
		final DatabaseProcessor dbProc = DatabaseProcessor.getInstance();

		// Key 4 lists stored date formats, key 2 team comparators and key 3 match comparators.
		try {
			switch (key) {
			case 4:
				selectableItems.addAll(dbProc.get(DateFormat.class).getMembers());
				break;
			case 2:
				selectableItems.addAll(dbProc.get(PersistableTeamComparator.class).getMembers());
				break;
			case 3:
				selectableItems.addAll(dbProc.get(PersistableMatchComparator.class).getMembers());
				break;
			default:
				break;
			}
		} catch (final IOException ex) {
			// A load failure is only logged. The list is still returned with the none entry and
			// the current selection.
			Logger.getInstance().error(this, "Cannot load list of key " + key, ex);
		}

		selectableItems.add(StringConstants.get("none_item"));

		// The current selection is added so it stays in the list even when it is no longer among
		// the stored members.
		final String existingItem = getSelectedItem(key);
		if (!Strings.isEmpty(existingItem)) {
			selectableItems.add(existingItem);
		}

		return selectableItems;
	}

	public String getSelectedItem(final int key) {
		switch (key) {
		case 4:
			final DateFormat dateFormat = getChampionship().getLookConfig().getDateFormat();
			// A championship with no date format reports the none item.
			return dateFormat == null ? StringConstants.get("none_item") : dateFormat.getName();
		case 2:
			final TeamComparator teamComparator = getChampionship().getTeamComparator();
			// A null or unnamed comparator fails the instanceof test and is reported as the none
			// item.
			return teamComparator instanceof Nameable ? ((Nameable) teamComparator).getName() : StringConstants.get("none_item");
		case 3:
			final MatchComparator matchComparator = getChampionship().getMatchComparator();
			return matchComparator instanceof Nameable ? ((Nameable) matchComparator).getName() : StringConstants.get("none_item");
		}
		// Any key other than 2, 3 or 4 has no selection.
		return "";
	}

	public void setSelectedItem(final int key, final String item) throws IOException {
		// Choosing the current selection again returns early, so the championship keeps its object
		// instead of getting a fresh stub. item must not be null.
		if (item.equals(getSelectedItem(key))) {
			return;
		}

		switch (key) {
		case 4:
			// Each case stores a name-only stub, or null for the none item.
			getChampionship().getLookConfig().setDateFormat(item.equals(StringConstants.get("none_item")) ? null : new DateFormatStub(item));
			break;
		case 2:
			getChampionship().setTeamComparator(item.equals(StringConstants.get("none_item")) ? null : new TeamComparatorStub(item));
			break;
		case 3:
			getChampionship().setMatchComparator(item.equals(StringConstants.get("none_item")) ? null : new MatchComparatorStub(item));
			break;
		}
	}

	public Collection<String> getExplanation(final int key, final String item) {
		// The none item has no explanation, whatever the key.
		if (item.equals(StringConstants.get("none_item"))) {
			return Collections.emptySet();
		}

		if (key == 4) {
			try {
				DateFormat dateFormat = getChampionship().getLookConfig().getDateFormat();
				// The current date format is reused when its class name ends with the item name;
				// otherwise the stored member of that name is loaded. Any failure, including a
				// null member, ends in the catch below.
				if (dateFormat == null || !dateFormat.getClass().getName().endsWith(item)) {
					dateFormat = DatabaseProcessor.getInstance().get(DateFormat.class).getMember(item);
				}

				// The explanation is two lines: an input example and an output example.
				return Arrays.asList(new String[] { StringConstants.get("input") + ": " + dateFormat.getInputExample(),
						StringConstants.get("output") + ": " + dateFormat.getOutputExample() });
			} catch (final Exception ex) {
				Logger.getInstance().error(this, ex.getMessage(), ex);
				return Collections.emptySet();
			}

		}

		if (key == 2) {
			try {
				final TeamComparator comparator = DatabaseProcessor.getInstance().get(PersistableTeamComparator.class)
						.getMember(item);
				return comparator.getChainExplanation();
			} catch (final Exception ex) {
				Logger.getInstance().error(this, ex.getMessage(), ex);
				return Collections.emptySet();
			}
		}

		// Any key other than 4 or 2 is explained as a match comparator.
		try {
			final MatchComparator comparator = DatabaseProcessor.getInstance().get(
					PersistableMatchComparator.class).getMember(item);
			return comparator.getChainExplanation();
		} catch (final Exception ex) {
			Logger.getInstance().error(this, ex.getMessage(), ex);
			return Collections.emptySet();
		}
	}

	// CONTEST
	public boolean isAutoPlaceSet() {
		return getChampionship().isAutoPlaceSet();
	}

	public void setAutoPlaceSet(final boolean isAutoPlaceSet) {
		getChampionship().setAutoPlaceSet(isAutoPlaceSet);
	}

	public boolean isPreferredNeutral() {
		return getChampionship().isPreferredNeutral();
	}

	public void setPreferredNeutral(final boolean isPreferredNeutral) {
		getChampionship().setPreferredNeutral(isPreferredNeutral);
	}

	public boolean isContestClosed() {
		return getChampionship().isClosed();
	}

	/**
	 * Closing the contest also makes the default standings read-only, because
	 * ChampionshipDefaultStandingsViewer.isEditable checks isClosed.
	 */
	public void setContestClosed(final boolean isClosed) {
		getChampionship().setClosed(isClosed);
	}

	public String getRowsPerPage(final int key) {
		switch (key) {
		case 5:
			// Key 5 reads the standings pager and key 6 the contest pager; any other key gives an
			// empty string.
			return String.valueOf(getChampionship().getLookConfig().getStandingsPager().getPattern());
		case 6:
			return String.valueOf(getChampionship().getLookConfig().getContestPager().getPattern());
		default:
			return "";
		}
	}

	public void setRowsPerPage(final int key, final String rowsPerPage) throws IOException {
		switch (key) {
		case 5:
			try {
				// The pager signals bad input with IllegalArgumentException, which is turned into
				// an IOException with a localized message. Keys other than 5 and 6 are ignored.
				getChampionship().getLookConfig().getStandingsPager().apply(rowsPerPage);
			} catch (final IllegalArgumentException ex) {
				throw new IOException(StringConstants.get("illegal_standings_rows_per_page"));
			}

			break;
		case 6:
			try {
				getChampionship().getLookConfig().getContestPager().apply(rowsPerPage);
			} catch (final IllegalArgumentException ex) {
				throw new IOException(StringConstants.get("illegal_contest_rows_per_page"));
			}

			break;
		}
	}

	// EDITOR
	public boolean isBuilderEditable(final int key) {
		// The key is ignored: every builder counts as editable once an Expander is registered.
		return containsExpander(Expander.class);
	}

	public void editBuilder(final int key) {
		// Delegates to the registered Expander; isBuilderEditable reports whether one is
		// registered.
		getExpander(Expander.class).editBuilder(key);
	}

	// INTERAKTION
	/**
	 * Expands this viewer to an editor frame. In this task the function to edit
	 * expansion formulas is left out to the parent viewer.
	 */
	public interface Expander extends de.fenravex.resultmanager.viewer.Expander {
		/**
		 * Expand a formula builder for specified key.
		 * 
		 * @param key
		 *            an item key
		 */
		void editBuilder(final int key);
	}

	// COMPARATORS
	/**
	 * Simple mockup implementation of {@link Nameable TeamComparator} reads the
	 * stored team comparator depending on given name. The {@literal getNext()}
	 * method resolves the {@link ComparatorChain} by reloading the stored
	 * comparator. Setting the next chain element is not supported.
	 */
	private static class TeamComparatorStub extends EmptyTeamComparator implements Nameable {
		static final long serialVersionUID = -3361033381883353997L;

		/**
		 * Name of the stored team comparator this stub stands for; it is the only state the stub
		 * keeps.
		 */
		private String name;

		private TeamComparatorStub(final String name) {
			this.name = name;
		}

		/**
		 * Each call looks the stored comparator up again. If no member has this name, or the
		 * lookup throws, it falls back to the inherited next element and only logs a warning on
		 * failure.
		 */
		public AbstractComparatorChain<String> getNext() {
			try {
				final AccessibleContainer<PersistableTeamComparator> container = DatabaseProcessor.getInstance().get(
						PersistableTeamComparator.class);
				return container.containsMember(this.name) ? container.getMember(this.name).getNext() : super.getNext();
			} catch (final Exception ex) {
				Logger.getInstance().warn(this, "Cannot get stored team comparator for name " + this.name, ex);
				return super.getNext();
			}
		}

		public String getName() {
			return this.name;
		}

		public void setName(final String name) {
			this.name = name;
		}

		/**
		 * The chain is resolved before the name is cleared, because getNext finds the stored
		 * comparator by that name.
		 */
		public ComparatorChain<String> removeNext() {
			final ComparatorChain<String> next = getNext();
			setName("");
			return next;
		}

		public ComparatorChain<String> setNext(final ComparatorChain<String> next) {
			// The chain always comes from the stored comparator, so it cannot be replaced through
			// the stub.
			throw new UnsupportedOperationException("The next chain element cannot be set!");
		}
	}

	/**
	 * Simple mockup implementation of {@link Nameable MatchComparator} reads the
	 * stored match comparator depending on given name. The {@literal getNext()}
	 * method resolves the {@link ComparatorChain} by reloading the stored
	 * comparator. Setting the next chain element is not supported.
	 */
	private static class MatchComparatorStub extends EmptyMatchComparator implements Nameable {
		static final long serialVersionUID = -3361033381883353998L;

		/**
		 * Name of the stored match comparator this stub stands for.
		 */
		private String name;

		private MatchComparatorStub(final String name) {
			this.name = name;
		}

		/**
		 * Resolves the chain the same way as the team stub, but from the stored match comparators.
		 */
		public AbstractComparatorChain<Match> getNext() {
			try {
				final AccessibleContainer<PersistableMatchComparator> container = DatabaseProcessor.getInstance().get(
						PersistableMatchComparator.class);
				return container.containsMember(this.name) ? container.getMember(this.name).getNext() : super.getNext();
			} catch (final Exception ex) {
				Logger.getInstance().warn(this, "Cannot get stored match comparator for name " + this.name, ex);
				return super.getNext();
			}
		}

		public String getName() {
			return this.name;
		}

		public void setName(final String name) {
			this.name = name;
		}

		/**
		 * The chain is resolved before the name is cleared, because getNext depends on the name.
		 */
		public ComparatorChain<Match> removeNext() {
			final ComparatorChain<Match> next = getNext();
			setName("");
			return next;
		}

		public ComparatorChain<Match> setNext(final ComparatorChain<Match> next) {
			throw new UnsupportedOperationException("The next chain element cannot be set!");
		}
	}

	/**
	 * Simple mockup implementation of {@link DateFormat} reads the stored format
	 * depending on given name. The patterns are resolved from the stored date
	 * format.
	 */
	private static class DateFormatStub extends DateFormat {
		static final long serialVersionUID = -3361033381883353999L;

		private DateFormatStub(final String name) {
			// Only the name is kept; both pattern getters look the stored format up by this name
			// on every call.
			super(name);
		}

		@Override
		public String getInputPattern() {
			try {
				final AccessibleContainer<DateFormat> container = DatabaseProcessor.getInstance().get(DateFormat.class);
				// If no stored format has this name, or the lookup fails, the pattern comes from
				// DEFAULT_FORMAT.
				return container.containsMember(getName()) ? container.getMember(getName()).getInputPattern() : DEFAULT_FORMAT
						.getInputPattern();
			} catch (final Exception ex) {
				Logger.getInstance().warn(this, "Cannot get stored date format for name " + getName(), ex);
				return DEFAULT_FORMAT.getInputPattern();
			}
		}

		@Override
		public String getOutputPattern() {
			try {
				final AccessibleContainer<DateFormat> container = DatabaseProcessor.getInstance().get(DateFormat.class);
				// The output pattern is looked up the same way, with the same fallback to
				// DEFAULT_FORMAT.
				return container.containsMember(getName()) ? container.getMember(getName()).getOutputPattern() : DEFAULT_FORMAT
						.getOutputPattern();
			} catch (final Exception ex) {
				Logger.getInstance().warn(this, "Cannot get stored date format for name " + getName(), ex);
				return DEFAULT_FORMAT.getOutputPattern();
			}
		}
	}
}
