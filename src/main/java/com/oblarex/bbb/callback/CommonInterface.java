/*
 * Callback contract whose two overloads differ only by an extra int type alongside the untyped
 * payload.
 */
package com.oblarex.bbb.callback;

public interface CommonInterface {

    
    void callback(Object obj);

    void callback(int type, Object obj);


}
