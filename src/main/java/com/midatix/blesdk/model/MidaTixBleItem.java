/*
 * Class that declares no fields or methods, so its instances hold no state.
 */
package com.midatix.blesdk.model;

public class MidaTixBleItem {
}
