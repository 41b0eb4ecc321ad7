package com.galnero.XBP;

/** Part 002 asks its own update address; it has no setting that turns the check off. */
class InLineUpdateCheckTest extends UpdateCheckTest {
	@Override
	void checkingCanBeTurnedOff() {
		// not a test here: part 002 always checks
	}
}
