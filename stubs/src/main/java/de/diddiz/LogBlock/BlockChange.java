// Stand-in for LogBlock's BlockChange: one recorded change; replaced is the id of the block that
// was there before, type the id of the block after it (0 once destroyed).
package de.diddiz.LogBlock;

public class BlockChange {
	public final String playerName;
	public final String world;
	public final long date;
	public final int replaced;
	public final int type;

	public BlockChange(String playerName, String world, long date, int replaced, int type) {
		this.playerName = playerName;
		this.world = world;
		this.date = date;
		this.replaced = replaced;
		this.type = type;
	}
}
