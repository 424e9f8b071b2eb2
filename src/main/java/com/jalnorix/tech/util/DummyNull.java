/*
 * It has one instance and a private constructor, so an identity check against dummyNull recognizes
 * it.
 */
package com.jalnorix.tech.util;

/**
 * The placeholder handed to Unity where a value is null.
 */
public final class DummyNull {

	public static final DummyNull dummyNull = new DummyNull();

	private DummyNull() {
	}
}
