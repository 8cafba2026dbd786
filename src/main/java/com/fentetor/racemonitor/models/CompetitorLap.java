/*
 * One recorded lap of a racer, built by Competitor.updateHistoricalLap; lap and position stay text
 * and parse to integers on demand, giving 2000 when empty or unparsable.
 */
package com.fentetor.racemonitor.models;

public class CompetitorLap {
	
	public String lap="";
	public String position="";
	public String time="";
	public long lapMilliseconds=0;
	// 0 green, 1 yellow, 2 red, -1 unknown
	public int flagStatus = 0;
	
	public Integer integerLap() {
		if (lap.equals("")) 
			return 2000;
			
		try {
			int p = Integer.parseInt(lap);
			return p;
		} catch (Exception e) {
			return 2000;
		}
	}
	
	public Integer integerPosition() {
		if (position.equals("")) 
			return 2000;
			
		try {
			int p = Integer.parseInt(position);
			return p;
		} catch (Exception e) {
			return 2000;
		}
	}
	
	public Long longLapMilliseconds() {
		return lapMilliseconds;
	}
	
}
