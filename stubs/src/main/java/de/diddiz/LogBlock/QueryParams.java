// Stand-in for LogBlock's QueryParams: what a getBlockChanges query asks for.
package de.diddiz.LogBlock;

import org.bukkit.World;

public class QueryParams {
	public enum BlockChangeType {
		ALL, DESTROYED
	}

	public BlockChangeType bct = BlockChangeType.ALL;
	/** At most this many changes; -1 for all. */
	public int limit = -1;
	/** Minutes back from now; 0 for all. */
	public int since;
	public boolean needData;
	public boolean needType;
	public World world;
	String player;

	public QueryParams(LogBlock logBlock) {
	}

	public void setPlayer(String player) {
		this.player = player;
	}
}
