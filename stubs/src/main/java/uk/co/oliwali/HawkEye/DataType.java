// Stand-in for HawkEye's DataType: the kinds of action it records.
package uk.co.oliwali.HawkEye;

public enum DataType {
	BLOCK_BREAK
}
