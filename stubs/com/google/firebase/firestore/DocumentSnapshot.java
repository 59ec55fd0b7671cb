// Stand-in for Cloud Firestore's DocumentSnapshot (com.google.firebase:firebase-firestore), which
// no registry serves here: a document's fields as read, null when it doesn't exist.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DocumentSnapshot
{
	private final DocumentReference reference;
	private final Map<String, Object> data;

	DocumentSnapshot(DocumentReference reference, Map<String, Object> data)
	{
		this.reference = reference;
		this.data = data;
	}

	public DocumentReference getReference()
	{
		return reference;
	}

	public Map<String, Object> getData()
	{
		return data;
	}

	public boolean exists()
	{
		return data != null;
	}

	/** A new T (no-argument constructor) with each field set from the field of the same name. */
	public <T> T toObject(Class<T> valueType)
	{
		if (data == null)
			return null;
		try
		{
			T object = valueType.getDeclaredConstructor().newInstance();
			for (Field field : valueType.getDeclaredFields())
			{
				if (!Modifier.isStatic(field.getModifiers()) && data.containsKey(field.getName()))
				{
					field.setAccessible(true);
					field.set(object, data.get(field.getName()));
				}
			}
			return object;
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException("Could not deserialize object", e);
		}
	}
}
