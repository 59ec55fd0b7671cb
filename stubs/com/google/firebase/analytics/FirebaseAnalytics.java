// Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase:firebase-analytics), which no
// registry serves here: it sends nothing and keeps what it is given in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One lazily made instance per process, with the Context ignored; events and user properties are
 * recorded even while collection is disabled, whereas the real SDK collects nothing then.
 */
public final class FirebaseAnalytics
{
	private static FirebaseAnalytics instance;

	public final Map<String, String> userProperties = new HashMap<>();
	public final List<Pair<String, Bundle>> events = new ArrayList<>();
	public String userId;
	public boolean collectionEnabled;

	public static synchronized FirebaseAnalytics getInstance(Context context)
	{
		if (instance == null)
			instance = new FirebaseAnalytics();
		return instance;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled)
	{
		collectionEnabled = enabled;
	}

	public void setUserProperty(String name, String value)
	{
		userProperties.put(name, value);
	}

	public void setUserId(String id)
	{
		userId = id;
	}

	public void logEvent(String name, Bundle params)
	{
		events.add(new Pair<>(name, params));
	}

	public static class Event
	{
		public static final String BEGIN_CHECKOUT = "begin_checkout";
		public static final String PURCHASE = "purchase";
		public static final String SCREEN_VIEW = "screen_view";
		public static final String SEARCH = "search";
	}

	public static class Param
	{
		public static final String CONTENT_TYPE = "content_type";
		public static final String METHOD = "method";
		public static final String CURRENCY = "currency";
		public static final String DESTINATION = "destination";
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String ITEM_VARIANT = "item_variant";
		public static final String ITEMS = "items";
		public static final String PRICE = "price";
		public static final String QUANTITY = "quantity";
		public static final String SCREEN_CLASS = "screen_class";
		public static final String SCREEN_NAME = "screen_name";
		public static final String VALUE = "value";
	}
}
