// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging,
// which the registry refused here): a message made from its bundle of string data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage
{
	private final Bundle bundle;

	public RemoteMessage(Bundle bundle)
	{
		this.bundle = bundle;
	}

	public Map<String, String> getData()
	{
		Map<String, String> data = new LinkedHashMap<>();
		for (String key : bundle.keySet())
		{
			Object value = bundle.get(key);
			if (value instanceof String)
				data.put(key, (String) value);
		}
		return data;
	}
}
