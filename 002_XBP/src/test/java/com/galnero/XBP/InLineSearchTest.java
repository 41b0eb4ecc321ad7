package com.galnero.XBP;

/**
 * Part 002's own XBP, XBPBlockListener and CoreProtectSearcher search in line: the searches,
 * warnings and errors of part 001's cases, through them.
 */
class InLineSearchTest extends SearchTest {
}
