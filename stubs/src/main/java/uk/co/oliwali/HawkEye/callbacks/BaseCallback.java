// Stand-in for HawkEye's BaseCallback: receives a search's results, then execute() or error().
package uk.co.oliwali.HawkEye.callbacks;

import java.util.List;

import uk.co.oliwali.HawkEye.database.SearchQuery;
import uk.co.oliwali.HawkEye.entry.DataEntry;

public abstract class BaseCallback {
	public List<DataEntry> results;

	public abstract void execute();

	public abstract void error(SearchQuery.SearchError error, String message);
}
