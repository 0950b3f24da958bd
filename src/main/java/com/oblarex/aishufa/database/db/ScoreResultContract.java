/*
 * Names the score table and its columns; FeedEntry also inherits the _id and _count column names
 * from BaseColumns.
 */
package com.oblarex.aishufa.database.db;

import android.provider.BaseColumns;

public final class ScoreResultContract {

	/**
	 * A private constructor keeps the contract from being instantiated.
	 */
	private ScoreResultContract(){}

	public static class FeedEntry implements BaseColumns{
		public final static String TABLE_NAME = "score";
		public final static String COLUMN_NAME_RANGE = "rangeid";
		public final static String COLUMN_NAME_DEF = "defid";
		public final static String COLUMN_NAME_USER = "userid";
		public final static String COLUMN_NAME_JSON = "scorejson";
	}
}
