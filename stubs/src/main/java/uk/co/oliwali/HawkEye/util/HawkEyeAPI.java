// Stand-in for HawkEye's HawkEyeAPI: searches the entries the HawkEye stand-in recorded, filtered
// by the parser's players, actions, worlds and start date, and hands them to the callback.
package uk.co.oliwali.HawkEye.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import uk.co.oliwali.HawkEye.HawkEye;
import uk.co.oliwali.HawkEye.SearchParser;
import uk.co.oliwali.HawkEye.callbacks.BaseCallback;
import uk.co.oliwali.HawkEye.database.SearchQuery;
import uk.co.oliwali.HawkEye.entry.DataEntry;

public class HawkEyeAPI {

	public static void performSearch(BaseCallback callback, SearchParser parser, SearchQuery.SearchDir dir) {
		HawkEye hawkEye = HawkEye.instance;
		if (hawkEye == null || !hawkEye.isEnabled()) {
			callback.error(SearchQuery.SearchError.NOT_ENABLED, "HawkEye is not enabled");
			return;
		}
		long from;
		try {
			from = parser.dateFrom == null ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(parser.dateFrom).getTime();
		} catch (ParseException e) {
			callback.error(SearchQuery.SearchError.BAD_DATE, parser.dateFrom);
			return;
		}
		Comparator<DataEntry> byTime = Comparator.comparingLong(entry -> entry.time);
		List<DataEntry> found = hawkEye.entries.stream()
				.filter(e -> parser.players == null || parser.players.stream().anyMatch(e.player::equalsIgnoreCase))
				.filter(e -> parser.actions == null || parser.actions.contains(e.type))
				.filter(e -> parser.worlds == null || Arrays.asList(parser.worlds).contains(e.world))
				.filter(e -> e.time >= from)
				.sorted(dir == SearchQuery.SearchDir.DESC ? byTime.reversed() : byTime)
				.toList();
		// This stub filters its in-memory entries and calls execute() on the calling thread before
		// returning, unlike HawkEye, which runs the search against its database on a separate
		// thread.
		callback.results = found;
		callback.execute();
	}
}
