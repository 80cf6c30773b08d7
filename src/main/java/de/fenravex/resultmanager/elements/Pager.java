package de.fenravex.resultmanager.elements;

import de.fenravex.util.PoolList;
import de.fenravex.util.StringTokenizer;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * {@link Pager} can be used to implement applicable pagination. It always holds a pagination pattern consisting
 * of consecutive page size. Optionally curly bracket notation can be used to set the page size in repetition manner.
 * Page size is always separated by semicolon.
 * 
 * @throws IllegalArgumentException if an obove construction principle is unfulfillable
 */
public class Pager implements Serializable {
	
	static final long serialVersionUID = 8143471051751112L;
	
	/**
	 * Each entry is a page size without leading zeros, optionally followed by a repetition count
	 * in braces, e.g. "10{2};20;5{3}". Sizes and counts are therefore at least 1, so calc never
	 * divides by zero.
	 */
	private static final Pattern CHECK = Pattern.compile("^([1-9](\\d)*" + 
			"(\\{[1-9](\\d)*\\})?)(;[1-9](\\d)*(\\{[1-9](\\d)*\\})?)*$");

	private String pattern;

	/**
	 * Transient and rebuilt lazily from pattern, also after deserialization.
	 */
	private transient List<Cluster> clusters;
	private ChampionshipLookConfiguration lookConfig;


	/**
	 * Constructor
	 * 
	 * @param pattern the page size setting. Should be according the obove constrcution principle
	 * @param lookConfig look configuration instance
	 */
	public Pager(String pattern, ChampionshipLookConfiguration lookConfig) {
		// Must be set before apply, which reads the championship from it. Since this.pattern is
		// still null here, apply always proceeds.
		this.lookConfig = lookConfig;
		apply(pattern);
	}
	
    protected ChampionshipLookConfiguration getLookConfig() {
        return lookConfig;
    }
	
	/**
	 * Check if the pattern corresponds to the defined rules for page size setting.
	 * 
	 * @param pattern the page size pattern
	 * @return <code>true</code> if the pattern is valid, <code>false</code> otherwise
	 * @see #CHECK
	 */
	public static boolean isValid(String pattern) {
		return pattern != null && CHECK.matcher(pattern).matches();
	}
	
	/**
	 * Apply a page size pattern.
	 * @param pattern the new pattern
	 * 
	 * @throws IllegalArgumentException if the pattern has an invalid format. Please check pattern according to
	 * {@link #isValid(String)} before using use this method, don't use try/catch for formatting.
	 */
	public void apply(String pattern) {
		if (!isValid(pattern))
			throw new IllegalArgumentException("Invalid pattern " + pattern);
		
		// An unchanged pattern keeps the cached clusters and sends no change notification.
		if (pattern.equals(this.pattern))
			return;
		
		this.pattern = pattern;
		clusters = null;
		if (lookConfig.getChampionship() != null)
			lookConfig.getChampionship().notifyConfigChange();
	}
	
	private synchronized List<Cluster> getClusters() {
		if (clusters == null) {
			clusters = new PoolList<>();
			
			// Running totals over all clusters so far: [0] rows, [1] pages. Each cluster keeps a
			// copy, so "10{2};20;5{3}" yields [20,2], [40,3], [55,6].
			int[] tparams = new int[2];
			StringTokenizer clusTok = new StringTokenizer(pattern, ";");
			while (clusTok.hasMoreTokens()) {
				StringTokenizer pagTok = new StringTokenizer(clusTok.nextToken(), "{}");
				Cluster cluster = new Cluster();
				clusters.add(cluster);
				cluster.params[0] = Integer.parseInt(pagTok.nextToken());
				// Without a count in braces the size is used for one page.
				cluster.params[1] = pagTok.hasMoreTokens() ? Integer.parseInt(pagTok.nextToken()) : 1;
				
				tparams[1] += cluster.params[1];
				tparams[0] += cluster.params[0] * cluster.params[1];
				
				for (int i = 0; i < tparams.length; i++)
					cluster.tparams[i] = tparams[i];
			}
		}
		return clusters;
	}
	
	/**
	 * Get the defined pattern.
	 * @return the pattern
	 */
	public String getPattern() {
		return pattern;
	}
	
	
	/**
	 * Get the page (absolute, counted from 0) for a row index (counted from 0).
	 * 
	 * @param row the row index
	 * @return the page
	 */
	public int getPage(int row) {
		return calc(row, 2);
	}
	
	/**
	 * Get the page size for a given page (absolute, counted from 0).
	 * 
	 * @param page the page
	 * @return the page size
	 */
	public int getRowCount(int page) {
		return calc(page, 1);
	}
	
	/**
	 * Get the first row index (counted from 0) for a given page (absolute, counted from 0).
	 * @param page the page
	 * @return the first row index
	 */
	public int getRow(int page) {
		return calc(page, 0);
	}
	
	private int calc(int value, int calcMode) {
		List<Cluster> clusters = getClusters();
		if (clusters.isEmpty())
			return 0;
		
		int aind = calcMode == 2 ? 0 : 1;
		int bind = aind == 0 ? 1 : 0;
		
		// tally size for one updating value iff apply (e.g. apply row + tally_page -> page)
		int[] tparams = clusters.get(clusters.size() - 1).tparams;
		int offset = tparams[bind] * (value / tparams[aind]);
		int rest = value % tparams[aind];
		
		// bisection
		int liml = 0;
		int limr = clusters.size() - 1;
		while (liml != limr) {
			int cind = (limr + liml) / 2;
			Cluster cluster = clusters.get(cind);
			
			if (cluster.tparams[aind] > rest)
				limr = cind;
			else
				liml = cind + 1;
		}
		
		if (calcMode == 1)
			return clusters.get(liml).params[0];
		
		if (liml > 0) {
			rest -= clusters.get(liml - 1).tparams[aind];
			offset += clusters.get(liml - 1).tparams[bind];
		}
		
		// With the pattern above, row 30 lands in cluster 1: rest becomes 10 and offset 2, so the
		// page is 2. Page 4 lands in cluster 2 and starts at row 40 + 1 * 5 = 45; mode 1 returns
		// 5.
		if (calcMode == 0)
			return offset + rest * clusters.get(liml).params[0];
		
		return offset + rest / clusters.get(liml).params[0];
	}
	
	
	
	private static class Cluster {
		
		int[] params = new int[2];
		int[] tparams = new int[2];
	}
}
