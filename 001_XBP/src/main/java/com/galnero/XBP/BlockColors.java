package com.galnero.XBP;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;

/**
 * Index i of materialIds pairs with index i of prefixes, so both lists must keep the same order
 * and length.
 */
public class BlockColors {

	/**
	 * Arrays.asList gives a fixed-size list, so add() and remove() throw.
	 */
	public static List<Integer> materialIds = Arrays.asList(
			Material.IRON_ORE.getId(),
			Material.GOLD_ORE.getId(),
			Material.LAPIS_ORE.getId(),
			Material.MOSSY_COBBLESTONE.getId(),
			Material.EMERALD_ORE.getId(),
			Material.DIAMOND_ORE.getId()
			);
	
	public static List<String> prefixes = Arrays.asList(
			"\u00A77", //Grey for Iron
			"\u00A76", //Gold for Gold
			"\u00A79", //Blue for Lapis
			"\u00A72", //DarkGreen for Mossy
			"\u00A7a", //Green for Emerald
			"\u00A7b"  //Cyan for Diamond
			);
	
	
}
