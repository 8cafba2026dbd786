/*
 * Declares the calls a results row needs: filling it from a competitor's JSON, laps and
 * statistics, and switching its static mode.
 */
package com.fentetor.racemonitor.controls;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IResultsRacerRow
{
    public void setCompetitor(JSONObject competitor, JSONArray laps, JSONObject statistics, int fastestLap, String flag_status_name);
    public void updateForStatic(boolean isStatic);
}
