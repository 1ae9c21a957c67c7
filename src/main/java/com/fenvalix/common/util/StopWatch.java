/*
 * Records a name and the wall-clock start time when it is constructed.
 */
package com.fenvalix.common.util;

public class StopWatch {

	private String name;
	private long start;
	
	public StopWatch(String name) {
		super();
		this.name = name;
		this.start = System.currentTimeMillis();
	}
	
	public long ellapsed() {
		return 0;
	}
	
	public void log() {
	}
	
}
