/*
 * Callback contract reporting a MAC string together with a status string.
 */
package com.oblarex.bbb.callback;

public interface ConnectionInterface {


    public void callback(String mac, String status);


}
