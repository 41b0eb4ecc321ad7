// Stand-in for HawkEye's PlayerSession: keeps a sender's last search results.
package uk.co.oliwali.HawkEye;

import java.util.List;

import uk.co.oliwali.HawkEye.entry.DataEntry;

public class PlayerSession {
	private List<DataEntry> searchResults;

	public void setSearchResults(List<DataEntry> searchResults) {
		this.searchResults = searchResults;
	}
}
