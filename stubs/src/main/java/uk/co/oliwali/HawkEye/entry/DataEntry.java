// Stand-in for HawkEye's DataEntry: one recorded action; its data is the block's material name.
package uk.co.oliwali.HawkEye.entry;

import uk.co.oliwali.HawkEye.DataType;

public class DataEntry {
	public final String player;
	public final DataType type;
	public final String world;
	public final long time;
	private final String data;

	public DataEntry(String player, DataType type, String world, long time, String data) {
		this.player = player;
		this.type = type;
		this.world = world;
		this.time = time;
		this.data = data;
	}

	public String getStringData() {
		return data;
	}
}
