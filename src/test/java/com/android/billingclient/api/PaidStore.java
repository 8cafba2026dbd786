package com.android.billingclient.api;

/** Test side of the store stand-in: lists one product and sets the store paid, as a paying user's store would be. */
public class PaidStore {
	public static void pay(String id, String type, String name, String price) {
		PlayStore.catalogue.put(id, new String[] {type, name, price});
		PlayStore.owned.clear();
		PlayStore.paid = true;
	}
}
