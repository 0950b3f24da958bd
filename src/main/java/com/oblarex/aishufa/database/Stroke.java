/*
 * Holds one stroke row read back from the database, with its dots as strings.
 */
package com.oblarex.aishufa.database;

import java.util.List;

public class Stroke {

    public int _id;
	public int SectionID;
	public int OwnerID;
	public int BookID;
	public int PageID;
	public List<String> dots;
	public String hwrScoreID;

}
