/*
 * Plain holder that pairs a category id with its display description.
 */
package com.fentetor.racemonitor.models;

public class Category {
	public String classID="";
	public String description="";
}
