package de.fenravex.resultmanager.elements;

import de.fenravex.util.Properties;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * {@link PointsConfiguration} keeps the number of points that a team receives
 * for a game, depending on the game's suffix (empty "" by default) and it's result.
 * Results are specified as a {@code int} ranging from 0 to 2 with 0 for a win,
 * 1 for a draw and 2 for a lost. 
 * 
 * Additionally there is a link to {@link #getStandings present standings}, those listens 
 * to the points configuration and fires change events.
 */
public class PointsConfiguration implements Serializable {
	
	static final long serialVersionUID = -9565313321260205L;
	
	/**
	 * The default suffix (IMPORTAND: This value cannot be changed)
	 */
	public static final transient String DEFAULT_SUFFIX = "";
	
	private Properties points = new Properties();
	private Standings standings;
	
	/**
	 * Constructor
	 */
	protected PointsConfiguration() {
		this(null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param standings the OPTIONAL standings to link this configuration. Set to 
	 * <code>null</code> for unused configuration
	 */
	protected PointsConfiguration(Standings standings) {
		// Runs while standings is still null, so construction sends no notification. From here on
		// the default suffix always has an entry, because removePoints re-adds it, and setPoints
		// relies on this for new suffixes.
		setPoints(DEFAULT_SUFFIX, 0, 0, 0);
		
		this.standings = standings;
	}
	
	/**
	 * Set the number of points for a suffix and result.
	 * @param suffix the suffix specialty
	 * @param winPoints number of points for a win
	 * @param drawPoints number of points for a draw
	 * @param lostPoints number of points for a lost
	 */
	public void setPoints(String suffix, int winPoints, int drawPoints, int lostPoints) {
		int[] newPoints = new int[] {winPoints, drawPoints, lostPoints};
		int[] oldPoints = (int[]) points.put(suffix, newPoints);
		
		if (standings == null)
			return;
		
		// A new suffix is reported as changing from the default suffix's points. If both arrays
		// are equal, no notification is sent.
		if (oldPoints == null)
			oldPoints = (int[]) points.get(DEFAULT_SUFFIX);
		
		if (!Arrays.equals(oldPoints, newPoints))
			standings.notifyPointsChange(suffix, oldPoints[0], oldPoints[1], oldPoints[2]);
	}
	
	/**
	 * Remove settings for a suffix. Does nothing if the suffix is not defined. The
	 * {@link #DEFAULT_SUFFIX default suffix} is reset to zero points instead of being removed.
	 * @param suffix the suffix to be deleted
	 */
	public void removePoints(String suffix) {
		if (!suffixExists(suffix))
			return;
		
		// The removal is notified with the removed values, even when they were all zero.
		int[] oldPoints = (int[]) points.remove(suffix);
		if (suffix.equals(DEFAULT_SUFFIX))
			points.put(DEFAULT_SUFFIX, new int[] {0, 0, 0});
		
		if (standings != null)
			standings.notifyPointsChange(suffix, oldPoints[0], oldPoints[1], oldPoints[2]);
	}
	
	/**
	 * Get the number of points for a suffix and result.
	 * @param suffix the suffix
	 * @param result the result
	 * @return the number of points. Returns {@code 0} for an undefined suffix.
	 */
	public int getPoints(String suffix, int result) {
		int[] points = (int[]) this.points.get(suffix);
		if (points == null)
			return 0;
		
		// Indices follow the result codes: 0 win, 1 draw, 2 lost. Any other result yields 0.
		switch (result) {
			case 0:
				return points[0];
				
			case 1:
				return points[1];
				
			case 2:
				return points[2];
				
			default:
				return 0;
		}
	}
	
	/**
	 * Get the points configuration's linked standings. Can be {@code null}
	 * @return the standings or {@code null}
	 */
	public Standings getStandings() {
		return standings;
	}
	
	/**
	 * Get the known suffixes.
	 * @return the suffixes
	 */
	public Set<String> getSuffixes() {
		return Collections.unmodifiableSet(points.keySet());
	}
	
	/**
	 * Check if a suffix is known.
	 * @param suffix the suffix to check
	 * @return <code>true</code> if defined, <code>false</code> otherwise
	 */
	public boolean suffixExists(String suffix) {
		return points.get(suffix) != null;
	}
	
	/**
	 * Takes over settings from a {@link PointsConfiguration}.
	 * @param pointsConfig the snapshot to take over
	 */
	public void accept(PointsConfiguration pointsConfig) {
		// Taking over from itself would change nothing.
		if ((pointsConfig == null) || (pointsConfig == this))
			return;
		
		// Suffixes defined only here are kept. Each taken-over suffix goes through setPoints and
		// can notify the standings.
		for (String suffix : pointsConfig.getSuffixes())
			setPoints(suffix, pointsConfig.getPoints(suffix, Match.WIN), 
					pointsConfig.getPoints(suffix, Match.DRAW), 
					pointsConfig.getPoints(suffix, Match.LOST));
	}
}
