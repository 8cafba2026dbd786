/*
 * Converts between timing strings of the form H:M:S.fraction and millisecond counts, and trims lap
 * times for display.
 */
package com.fentetor.racemonitor.utils;

public class TimeUtils {
	/**
	 * Splits on colons, then splits the third part at its first dot: "01:02:03.45" gives 3600000 +
	 * 120000 + 3000 + 45 = 3723045. Any parse failure, such as fewer than three parts or no dot,
	 * returns 0.
	 */
	public static long convertTimeToMilliseconds(String timeStr) {
		long totalMilliseconds = 0;
		try {
			String[] parts = timeStr.split("\\:");
			String hours = parts[0];
			String minutes = parts[1];
			String seconds = parts[2].substring(0,  parts[2].indexOf("."));
			String centiseconds = parts[2].substring(parts[2].indexOf(".")+1);
			
			totalMilliseconds += Integer.parseInt(hours)*60*60*1000; // hours => ms
			totalMilliseconds += Integer.parseInt(minutes)*60*1000; // minutes => ms
			totalMilliseconds += Integer.parseInt(seconds)*1000; // seconds => ms
			totalMilliseconds += Integer.parseInt(centiseconds); // ms
		} catch (Exception e) {
			totalMilliseconds = 0;
		}
		return totalMilliseconds;
	}
	
	/**
	 * Drops leading zero units and leaves the leading unit unpadded: 3723045 gives "1:02:03.045",
	 * 63045 gives "1:03.045", and 3045 gives "3.045".
	 */
	public static String getTimeFromMilliseconds(long time) {
		// H:M:S.ms
		int lHours = 2;
		int lMinutes = 2;
		int lSeconds = 2;
		int lMilliseconds = 3;

	    String fH = String.format("%%0%dd", lHours);
	    String fM = String.format("%%0%dd", lMinutes);
	    String fS = String.format("%%0%dd", lSeconds);
	    String fMs = String.format("%%0%dd", lMilliseconds);
	 
	    long ms = time%1000;
	    time = time/1000;
	    
	    String sS = String.format(fS, (time%60));
	    String sM = String.format(fM, (time%3600/60));
	    String sMs = String.format(fMs, ms);
	 
	    String formattedTime = "";
	    if (!String.format(fH,(time/3600)).equals("00")) 
	    	formattedTime += (""+(time/3600))+":"+sM+":"+sS+"."+sMs;
	    else if (!sM.equals("00"))
	    	formattedTime += (""+(time%3600/60))+":"+sS+"."+sMs;
	    else
	    	formattedTime += (""+(time%60))+"."+sMs;
	    
	    return formattedTime;
	}
	
	/**
	 * Returns an empty string for "00:59:59.999"; otherwise it strips a leading "00:" hour field,
	 * so "00:01:02.345" becomes "01:02.345".
	 */
	public static String formatLapTime(String lapTime) {
		if (lapTime.equals("00:59:59.999")) {
			return "";
		} else if (lapTime.startsWith("00:")) {
			lapTime = lapTime.substring(3);
		}
		return lapTime;
	}
}
