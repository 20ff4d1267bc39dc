/*
 * Bundle of preallocated public char arrays with fixed lengths, created once per instance; only
 * extraBuf takes its length from a constant, Constants.startFlag.
 */
package com.dorrilin.statusbar;

import com.dorrilin.process.Constants;

public final class CharBuffers {
	public char[] headerBuf = new char[4];
	public char[] deviceIdBuf = new char[10];
	public char[] flagsBuf = new char[2];
	public char[] messageBuf = new char[20];
	public char[] timeBuf = new char[12];
	public char[] dateBuf = new char[12];
	public char[] serialBuf = new char[12];
	public char[] checksumBuf = new char[6];
	public char[] payloadBuf = new char[16];
	public char[] extraBuf = new char[Constants.startFlag];
}
