// Stand-in for the Bukkit API's Block: a block of some kind in a world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final Material type;
	private final World world;

	public Block(Material type, World world) {
		this.type = type;
		this.world = world;
	}

	public Material getType() {
		return type;
	}

	public World getWorld() {
		return world;
	}
}
