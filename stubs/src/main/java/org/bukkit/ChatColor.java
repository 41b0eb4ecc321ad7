// Stand-in for the Bukkit API's ChatColor: the colours XBP uses, as chat formatting codes.
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), GREEN('a'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
