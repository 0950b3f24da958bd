/*
 * Repository for KCPgIdMapping entries built on BaseRepository, overriding its hooks that turn an
 * item into ContentValues and read Cursor results. Every method, public or private, forwards to
 * Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb with this as the second argument and a key of its own.
 * As a result, the public queries and their underscore-prefixed private twins differ by key even
 * where their signatures match.
 */
package com.midatix.blesdk.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.protect.sdk.Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb;
import com.midatix.blesdk.dao.base.BaseRepository;
import com.midatix.blesdk.model.KCPgIdMapping;

import java.util.List;

public final class KCPgIdDao extends BaseRepository {
    private static class AccessChecker {
        private static void checkCaller(String first, String second) {
            Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15887, null, first, second);
        }
    }

    private KCPgIdMapping _queryBymmPgId(long mmPgId) {
        return (KCPgIdMapping)Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-15882, this, mmPgId);
    }

    private List<KCPgIdMapping> _queryList() {
        return (List)Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-15881, this, null);
    }

    /**
     * Overload choice is by static type. A call whose argument is declared KCPgIdMapping binds
     * here at compile time, while calls passing an Object-typed argument go to the override below.
     */
    protected ContentValues getContentValues(KCPgIdMapping mapping) {
        return (ContentValues)Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-15883, this, mapping);
    }

    @Override
    protected ContentValues getContentValues(Object item) {
        return (ContentValues)Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-15878, this, item);
    }

    private String getTableName() {
        return (String)Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-15884, this, null);
    }

    public void insert(List<KCPgIdMapping> list) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-15877, this, list);
    }

    public KCPgIdMapping queryBymmPgId(long mmPgId) {
        return (KCPgIdMapping)Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-15880, this, mmPgId);
    }

    public List<KCPgIdMapping> queryList() {
        return (List)Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-15879, this, null);
    }

    @Override
    protected Object queryResult(Cursor cursor) {
        return Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-15873, this, cursor);
    }

    protected KCPgIdMapping readMapping(Cursor cursor) {
        return (KCPgIdMapping)Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-15874, this, cursor);
    }

    /**
     * The raw List is cast unchecked, so element types are verified only when an element is read
     * as KCPgIdMapping.
     */
    @Override
    protected List<KCPgIdMapping> queryResults(Cursor cursor) {
        return (List)Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-15876, this, cursor);
    }
}
