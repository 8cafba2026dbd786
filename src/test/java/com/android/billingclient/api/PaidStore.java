package com.android.billingclient.api;

/** Test-only switch of the billing stand-in: a store that takes payment. */
public class PaidStore {
	public static void pay() {
		PlayStore.paid = true;
	}

	public static void reset() {
		PlayStore.paid = false;
		PlayStore.owned.clear();
	}
}
