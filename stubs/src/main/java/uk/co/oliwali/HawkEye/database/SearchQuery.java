// Stand-in for HawkEye's SearchQuery: its search errors and result orders.
package uk.co.oliwali.HawkEye.database;

public class SearchQuery {
	public enum SearchError {
		NOT_ENABLED, BAD_DATE
	}

	public enum SearchDir {
		ASC, DESC
	}
}
