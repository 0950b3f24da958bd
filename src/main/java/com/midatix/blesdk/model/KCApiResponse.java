/*
 * Generic class over type T that declares no fields or methods.
 */
package com.midatix.blesdk.model;

public class KCApiResponse<T> {
}
