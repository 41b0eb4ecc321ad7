/*
 * Turns a numeric block id into a display name by taking the Bukkit material's enum name,
 * lowercasing it and capitalizing each underscore-separated word, so DIAMOND_ORE becomes "Diamond
 * Ore".
 */
package com.galnero.XBP;

import org.bukkit.Material;

public class MaterialNameFixer {

	public static String getReadableName(Integer blockId) {
		
		String materialName = Material.getMaterial(blockId).toString();
		materialName = materialName.toLowerCase();
		int i = materialName.indexOf('_');
		String readableName = "";
		int index = 0;
		//Capitalize each underscore-separated word and join the words with spaces
		while (i != -1) {
			readableName = readableName.concat(materialName.substring(index, index + 1).toUpperCase() + materialName.substring(index + 1, i) + " ");
			index = i + 1;
			i = materialName.indexOf('_', index);
		}
		// The last word has no underscore after it, so it is appended after the loop and gets no
		// trailing space.
		readableName = readableName.concat(materialName.substring(index, index + 1).toUpperCase() + materialName.substring(index + 1, materialName.length()));
		return readableName;
	}
}
