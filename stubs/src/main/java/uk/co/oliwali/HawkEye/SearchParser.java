// Stand-in for HawkEye's SearchParser: what a search asks for; a null field asks for all.
package uk.co.oliwali.HawkEye;

import java.util.List;

public class SearchParser {
	public List<String> players;
	public List<DataType> actions;
	public String[] worlds;
	/** "yyyy-MM-dd HH:mm:ss": only entries from then on. */
	public String dateFrom;
}
