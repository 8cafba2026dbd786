package com.android.billingclient.api;

/** Test-only switch of the billing stand-in: a paying store with the app's three products. */
public class PaidStore {
	public static void pay() {
		PlayStore.paid = true;
		PlayStore.catalogue.put("com.racemonitor.sub.v2.monthly", new String[] {"subs", "Monthly", "$2.99"});
		PlayStore.catalogue.put("com.racemonitor.sub.v2.annually", new String[] {"subs", "Annual", "$24.99"});
		PlayStore.catalogue.put("com.fentetor.racemonitor.plus", new String[] {"inapp", "Plus", "$4.99"});
	}

	public static void reset() {
		PlayStore.paid = false;
		PlayStore.catalogue.clear();
		PlayStore.owned.clear();
	}
}
