package com.midatix.blesdk.dao.base;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

/**
 * Base of the SDK's table access: how a row is written and how cursor rows are read back.
 */
public abstract class BaseRepository {

    protected abstract ContentValues getContentValues(Object item);

    protected abstract Object queryResult(Cursor cursor);

    protected abstract List queryResults(Cursor cursor);
}
