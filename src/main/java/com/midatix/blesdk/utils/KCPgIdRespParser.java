/*
 * Exposes parsing of a JSON response string into a KCApiResponse that holds a list of
 * KCPgIdMapping entries. Each method wraps its argument in an Object array and passes it to a
 * shared static dispatcher, which is selected by a fixed integer key. Each method then casts the
 * dispatcher's result.
 */
package com.midatix.blesdk.utils;

import com.baidu.protect.sdk.Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb;
import com.midatix.blesdk.model.KCApiResponse;
import com.midatix.blesdk.model.KCPgIdMapping;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KCPgIdRespParser {

    private static final String TAG = "KCPgIdRespParser";

    private static final String CODE = "code";
    private static final String RESULT = "result";
    private static final String MSG = "msg";
    private static final String ID = "id";
    private static final String PGIDX = "pgidx";
    private static final String M_PGIDX = "m_pgidx";


    /**
     * The dispatcher returns a raw KCApiResponse, and the generic list type cannot be checked at
     * runtime, so the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    public static KCApiResponse<List<KCPgIdMapping>> parseJson(String jsonString) {
        return (KCApiResponse) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16165, null, new Object[]{jsonString});
    }

    /**
     * Parse response JSON object to KCApiResponse object.
     */
    @SuppressWarnings("unchecked")
    private static KCApiResponse<List<KCPgIdMapping>> parseJSONObject(JSONObject resp) throws JSONException {
        // Takes an already parsed JSONObject rather than a string and uses its own dispatcher key.
        return (KCApiResponse) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16166, null, new Object[]{resp});
    }

}
