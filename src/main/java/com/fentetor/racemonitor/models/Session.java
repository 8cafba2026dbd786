/*
 * Holds one timing session: its header fields, a private category table, a racer table, and a
 * sortedCompetitors array that SortCompetitors rebuilds from the sortMode and groupMode fields.
 * The gap, diff, ahead and behind lookups all read sortedCompetitors, so SortCompetitors must run
 * after the racer table changes and before any of them. In grouped mode the sorted array gets a
 * header row per category; getDiffForCompetitor, getAheadCompetitor and getBehindCompetitor then
 * use a per-category list from getCompetitorsForClass, which leaves the headers out.
 */
package com.fentetor.racemonitor.models;

import com.fentetor.racemonitor.TimingActivity;
import com.fentetor.racemonitor.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Session model
 */
public class Session {
	
	/**
	 * A new session sorts by position and is ungrouped until the caller changes these fields.
	 */
	public Session() {
		sortMode=TimingActivity.SORT_MODE_POSITION;
		groupMode=TimingActivity.GROUP_MODE_UNGROUPED;
	}
	
	/**
	 * Clears both tables and the text fields; sortMode, groupMode and the previous
	 * sortedCompetitors stay until the next sort.
	 */
	public void ResetSession() {
		categories.clear();
		competitors.clear();
		
		sessionID="";
		sessionName="";
		trackName="";
		trackLength="";
		currentTime="";
		sessionTime="";
		timeToGo="";
		lapsToGo="";

		flagStatus="";
	}
	
	public void ResetCompetitorUpdateFlags() {
		// Only racers in the table are reset; header rows exist only in sortedCompetitors.
		Enumeration<String> e = competitors.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			Competitor comp = competitors.get(key);
			comp.dataUpdated=false;
		}
	}
	
	public String sessionID="";
	public String sessionName="";
	public String trackName="";
	public String trackLength="";
	public String currentTime="";
	public String sessionTime="";
	public String timeToGo="";
	public String lapsToGo="";
	public String flagStatus = "";
	
	private Hashtable<String,Category> categories = new Hashtable<String,Category>();
	/**
	 * Only the values are read here, snapshotted into an array by each sort.
	 */
	public Hashtable<String,Competitor> competitors  = new Hashtable<String,Competitor>();
	/**
	 * Null until the first sort; the lookups below index it directly.
	 */
	public Competitor[] sortedCompetitors;

	public int sortMode;
	public int groupMode;
	
	/**
	 * A missing id gets a fresh Category holding only that classID and an empty description; it is
	 * not stored unless passed to setCategory.
	 */
	public Category getCategoryForId(String classID) {
		Category category = categories.get(classID);
    	if (category==null) {
    		category = new Category();
    		category.classID=classID;
    	}
    	return category;
	}
	
	public Boolean categoriesContainsID(String classID) {
		return categories.containsKey(classID);
	}	
	
	/**
	 * Keyed by classID, so a category with an existing id replaces the stored one.
	 */
	public void setCategory(Category value) {
		categories.put(value.classID, value);
	}
	
	public int getSizeOfCategories() {
		return categories.size();
	}	
	
	/**
	 * Returns the difference to the leader as display text. It is empty when the item is the
	 * leader or when the values are missing, unparsable or negative. In best lap mode, and when
	 * grouped by class, the leader is the first racer of the item's category.
	 */
	public String getDiffForCompetitor(Competitor item) {
		Competitor[] compList = sortedCompetitors;
		if (sortMode==TimingActivity.SORT_MODE_QUALIFYING || groupMode==TimingActivity.GROUP_MODE_GROUPED) { //best lap time, or grouped (header rows are not racers)
			compList = getCompetitorsForClass(item.category);
		}
		
		if (compList==null) 
			return "";
		if (compList.length<=0) 
			return "";
		
   	 	// The first entry of the chosen list is the leader: overall in position mode, or the first
   	 	// of the item's category when the list is per category.
   	 	Competitor leaderComp = compList[0];
    	if (leaderComp.racerID.equals(item.racerID))  
    		return "";
    		
    	//best lap time mode, diff based on best time
    	if (sortMode==TimingActivity.SORT_MODE_QUALIFYING) {
			if (!leaderComp.bestTime.equals("") && !item.bestTime.equals("")) {
    			
				// A best lap of "0" skips this block and ends at the final empty return.
				if (item.bestLap.equals("0") == false) {
					// If the best times convert to 90000 and 91250 ms, the diff is 1250 ms,
					// formatted by TimeUtils.
					long leaderTime = TimeUtils.convertTimeToMilliseconds(leaderComp.bestTime);
					long itemTime = TimeUtils.convertTimeToMilliseconds(item.bestTime);
					long diff = itemTime-leaderTime;
					if (diff<0)
						return "";
					else { 
						return TimeUtils.getTimeFromMilliseconds(diff);
					}
	    		}
    		} else {
    			return "";
    		}
    	} else {
    		//overall mode,  diff based on total time or laps behind
        	if (!item.laps.equals("") && !leaderComp.laps.equals("")) {
        		int leaderlaps=0;
        		int itemlaps=0;
        		try {
        			leaderlaps=Integer.parseInt(leaderComp.laps);
        			itemlaps=Integer.parseInt(item.laps);
        		} catch (Exception e) {
        			return "";
        		}
        		// On the same lap the gap is the total-time difference; a zero total on either
        		// side, as set by setTotalTime, gives an empty result.
        		if (leaderlaps==itemlaps) {
    	    		if (leaderComp.totalTimeMilliseconds!=0 && item.totalTimeMilliseconds!=0) {
    	    			long diff = item.totalTimeMilliseconds-leaderComp.totalTimeMilliseconds;
    	    			if (diff<0)
    	    				return "";
    	    			else 
    	    				return TimeUtils.getTimeFromMilliseconds(diff);
    	    		} else {
    	    			return "";
    	    		}
        		} else {
        			// For a lapped racer the reference is the first racer in the list with the
        			// same lap count. Example: leader on 10, item on 8; if that first 8-lap racer
        			// is the item it shows "+2 laps", otherwise the time behind that racer when
        			// both totals are non-zero, else "+2 laps". A racer with empty or unparsable
        			// laps before a match gives an empty result.
        			for (int i=0;i<compList.length;i++) {
        				Competitor c = compList[i];
        				if (c.laps.equals(""))
        					return "";
        				int c_laps = 0;
        				try {
        					c_laps=Integer.parseInt(c.laps);
        				} catch (Exception e) {
        					return "";
        				}
            			if (c_laps==itemlaps) {
            				if (c.racerID.equals(item.racerID)) {
            					int diff = leaderlaps-itemlaps;
            					// A single lap uses the singular "lap".
            					if (diff==1) {
        	    					return "+"+diff+" lap";
        	    				} else {
        	    					return "+"+diff+" laps";
        	    				}
            				} else if (c.totalTimeMilliseconds!=0 && item.totalTimeMilliseconds!=0) {
            					long diff = item.totalTimeMilliseconds-c.totalTimeMilliseconds;
            					if (diff<0)
            						return "";
            					else 
            						return TimeUtils.getTimeFromMilliseconds(diff);
	    		    		} else {
	    		    			int diff = leaderlaps-itemlaps;
	    		    			if (diff==1) {
	    		    				return "+"+diff+" lap";
	    		    			} else {
	    		    				return "+"+diff+" laps";
	    		    			}
	    		    		}
            			}
        			}        			
        		}
        	}
    	}
    	return "";
	}
	
	//just get the time behind the next person ahead
	public String getGapForCompetitor(Competitor item) {
		if (item.laps.equals(""))	
			return "";
		
		// Searches the full sorted array by racerID text, not a per-category list, so in grouped
		// mode the row above can be a header with empty laps, which gives an empty result in
		// position mode.
		int myIndex = -1;
		for (int i=0;i<sortedCompetitors.length;i++) {
			if (item.racerID.equals(sortedCompetitors[i].racerID)) {
				myIndex = i;
				break;
			}
		}

		//first place or not found
		if (myIndex<=0)	
			return "";
		
		Competitor c = sortedCompetitors[myIndex-1];
		if (c==null)
			return "";

		//overall
		if (sortMode==TimingActivity.SORT_MODE_POSITION) {
			if (!c.laps.equals("") && !c.totalTime.equals("") && !item.totalTime.equals("")) {
				int c_laps = 0;
				int it_laps = 0;

				try {
					c_laps = Integer.parseInt(c.laps,10);
					it_laps = Integer.parseInt(item.laps,10);
				} catch (Exception e) {
					return "";
				}
				// When the laps differ the gap is in laps: ahead on 12 and item on 11 gives "+1
				// lap", item on 9 gives "+3 laps".
				if (c_laps!=it_laps) {
					int diff = c_laps-it_laps;
					String plural="s";
					if (diff==1)
						plural="";
					return "+" + diff + " lap" + plural;
				} else {
					// The totals are converted from their text here rather than taken from
					// totalTimeMilliseconds.
					long c_totaltime = TimeUtils.convertTimeToMilliseconds(c.totalTime);
					long it_totaltime = TimeUtils.convertTimeToMilliseconds(item.totalTime);
					long diff = it_totaltime-c_totaltime;
					if (diff<0)
						return "";
					else {
						return TimeUtils.getTimeFromMilliseconds(diff);
					}
				}
			} else 
				return "";
		} 
		
		//best lap time
		else {
			// The row above must have a best time, but the gap is measured to getAheadCompetitor,
			// which in grouped mode is the previous racer of the same category; no such racer
			// gives an empty result.
			if (!c.bestTime.equals("") && !item.bestTime.equals("")) {
				
				Competitor aheadComp = getAheadCompetitor(item);
				if (aheadComp==null) 
					return "";
				
				long aheadTime = TimeUtils.convertTimeToMilliseconds(aheadComp.bestTime);
				long itemTime = TimeUtils.convertTimeToMilliseconds(item.bestTime);
				long diff = itemTime-aheadTime;
				if (diff<0)
					return "";
				else {
					return TimeUtils.getTimeFromMilliseconds(diff);				
				} 
			}
		}
		
		
		
		return "";
	}
	
	public Competitor getAheadCompetitor(Competitor item) {
		// Returns the entry just before the item, or null when the item is first, is not matched,
		// or a null entry is reached first.
		Competitor[] compList = sortedCompetitors;
		if (groupMode==TimingActivity.GROUP_MODE_GROUPED) { //grouped by category
			compList = getCompetitorsForClass(item.category);
		}
		
		//find the competitor's index
		int competitorIndex = -1;
    	for (int i=0;i<compList.length;i++) {
    		Competitor c = compList[i];

    		if (c==null)
    			return null;
    		
    		if (item.racerID == c.racerID) {
    			competitorIndex=i;
    			break;
    		} 
    	}
    	
    	if (competitorIndex<=0) 
    		return null;
    	
    	int index = competitorIndex-1;

		return compList[index];
	}

	/**
	 * Returns null when the item is last or not matched. A null entry reached before a match also
	 * returns null.
	 */
	public Competitor getBehindCompetitor(Competitor item) {
		Competitor[] compList = sortedCompetitors;
		if (groupMode==TimingActivity.GROUP_MODE_GROUPED) { //grouped by category
			compList = getCompetitorsForClass(item.category);
		}
		
		//find the competitor's index
		int competitorIndex = -1;
    	for (int i=0;i<compList.length;i++) {
    		Competitor c = compList[i];

    		if (c==null)
    			return null;
    		
    		if (item.racerID == c.racerID) {
    			competitorIndex=i;
    			break;
    		} 
    	}
    	
    	// Guards both a missing item and an item in the last slot.
    	if (competitorIndex<0 || (competitorIndex+1)>=compList.length) 
    		return null;
    	
    	int index = competitorIndex+1;

		return compList[index];
	}
	
    /**
     * Grouped mode needs header rows, so it is handled separately; otherwise the sort is by best
     * position in qualifying mode and by position in every other mode.
     */
    public void SortCompetitors() {
    	if (groupMode==TimingActivity.GROUP_MODE_GROUPED) {
    		SortGroupedCompetitors();
    		return;
    	}
    	

    	// A snapshot of the table; racers added later appear only after the next sort.
    	Competitor[] compArray = competitors.values().toArray(new Competitor[0]);
    	if (sortMode==TimingActivity.SORT_MODE_QUALIFYING) {
        	// Arrays.sort on objects is stable, so ties such as two 2000 fallbacks keep the
        	// Hashtable's iteration order, which is unspecified.
        	Arrays.sort(compArray, new CompetitorBestComparator(true));
    	} else {
    		Arrays.sort(compArray, new CompetitorPositionComparator(true));
    	}
    	sortedCompetitors=compArray;
    }
    
    public void SortGroupedCompetitors() {
    	Competitor[] compArray = competitors.values().toArray(new Competitor[0]);
    	if (sortMode==TimingActivity.SORT_MODE_QUALIFYING) {
    		// Racers are ordered by category text first, then by best position or position within
    		// each category.
    		Arrays.sort(compArray, new CompositeComparator(new CompetitorCategoryComparator(true), new CompetitorBestComparator(true)));
    	} else {
    		Arrays.sort(compArray, new CompositeComparator(new CompetitorCategoryComparator(true), new CompetitorPositionComparator(true)));
    	}
    	
    	Category[] catArray = categories.values().toArray(new Category[0]);
    	// Categories are sorted by classID with the same String order as the racers' category, so
    	// headers come in the same order as the racer groups.
    	Arrays.sort(catArray,new CategoryComparator(true));
    	
    	// The array is sized for every racer plus one header per category. Racers whose category
    	// has no Category entry are not copied; the unused slots are cut off below.
    	Competitor[] newSortedCompetitors = new Competitor[compArray.length+categories.size()];
    	int compIndex=0;
    	// Without any categories no headers are added and the sorted racers are copied as they
    	// are.
    	if (catArray.length==0) {
    		//just dump the comps in
    		for (int i=0;i<compArray.length;i++) {
    			newSortedCompetitors[compIndex]=compArray[i];
    			compIndex++;
    		}
    	} else {
	    	for (int i=0;i<catArray.length;i++) {
	    		//put in header
	    		Competitor headComp = new Competitor();
	    		headComp.firstName = catArray[i].description;
	    		headComp.isHeader = true;
	    		newSortedCompetitors[compIndex] = headComp;
	    		compIndex++;
	    		
	    		//add racers on
	    		for (int j=0;j<compArray.length;j++) {
	    			if (compArray[j].category.equals(catArray[i].classID)) { 
	    				newSortedCompetitors[compIndex]=compArray[j];
	    				compIndex++;
	    			}
	    		}
	    		
	    	}
    	}
    	
    	// Trims the unused slots. Example: 4 racers in categories A, A, B and C with only A and B
    	// stored gives 6 slots, fills header A, two racers, header B, one racer, and keeps 5.
    	sortedCompetitors = Arrays.copyOf(newSortedCompetitors, compIndex);
    }
    
    /**
     * Keeps the order of sortedCompetitors, so the first entry is that category's leader under the
     * current sort.
     */
    public Competitor[] getCompetitorsForClass(String className) {
    	ArrayList<Competitor> comps = new ArrayList<Competitor>();
    	for (int i=0;i<sortedCompetitors.length;i++) {
    		if (sortedCompetitors[i].category.equals(className)) {
    			comps.add(sortedCompetitors[i]);
    		}
    	}
    	return comps.toArray(new Competitor[comps.size()]);
    }

    public int competitorCountForClass(String className) {
    	int count = 0;
    	for (int i=0;i<sortedCompetitors.length;i++) {
    		if (sortedCompetitors[i].category.equals(className)) {
    			count++;
    		}
    	}
    	return count;
    }    
    
    /**
     * Orders by the first comparator and uses the second only to break its ties.
     */
    private class CompositeComparator implements Comparator<Competitor> {
        private Comparator<Competitor> comp1;
        private Comparator<Competitor> comp2;

        public CompositeComparator(Comparator<Competitor> comparator1, Comparator<Competitor> comparator2) {
            this.comp1 = comparator1;
            this.comp2 = comparator2;
        }

        @Override
        public int compare(Competitor item1, Competitor item2) {
            int compResult = comp1.compare(item1, item2);
            if (compResult != 0) {
                return compResult;
            }
            return comp2.compare(item1, item2);
        }

    }
    
    private class CompetitorPositionComparator implements Comparator<Competitor> {
    	boolean ascending = true;
    	public CompetitorPositionComparator(boolean asc) {
    		ascending=asc;
    	}
    	
		@Override
		public int compare(Competitor item1, Competitor item2) {
			if (ascending) {
				// Unknown positions map to 2000, placing them after any position below 2000.
				return item1.integerPosition().compareTo(item2.integerPosition());
			} else {
				return item2.integerPosition().compareTo(item1.integerPosition());
			}
		}    	
    }
    
    private class CompetitorBestComparator implements Comparator<Competitor> {
    	boolean ascending = true;
    	public CompetitorBestComparator(boolean asc) {
    		ascending=asc;
    	}
    	
		@Override
		public int compare(Competitor item1, Competitor item2) {
			if (ascending) {
				return item1.integerBestPosition().compareTo(item2.integerBestPosition());
			} else {
				return item2.integerBestPosition().compareTo(item1.integerBestPosition());
			}
		}    	
    }    
    
    private class CompetitorCategoryComparator implements Comparator<Competitor> {
    	boolean ascending = true;
    	public CompetitorCategoryComparator(boolean asc) {
    		ascending=asc;
    	}
		@Override
		public int compare(Competitor item1, Competitor item2) {
			if (ascending) {
				// Plain String order, case-sensitive and character by character, so category "10"
				// comes before "9".
				return item1.category.compareTo(item2.category);
			} else {
				return item2.category.compareTo(item1.category);
			}
		}    	
    }

    private class CategoryComparator implements Comparator<Category> {
    	boolean ascending = true;
    	public CategoryComparator(boolean asc) {
    		ascending=asc;
    	}
		@Override
		public int compare(Category item1, Category item2) {
			if (ascending) {
				// Uses the same String order as the category comparator above, keeping headers and
				// their racers aligned.
				return item1.classID.compareTo(item2.classID);
			} else {
				return item2.classID.compareTo(item1.classID);
			}
		}    	
    }
}
