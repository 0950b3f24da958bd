/*
 * Empty interface that declares no methods, so implementing it requires nothing.
 */
package com.midatix.blesdk.interfaces;

public interface IOfflinDataEvent {
}
