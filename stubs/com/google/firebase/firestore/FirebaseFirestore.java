// Stand-in for Cloud Firestore's FirebaseFirestore (com.google.firebase:firebase-firestore), which
// no registry serves here, with its store: a small in-memory one that keeps each document's fields
// under its path ("users/{uid}/apps/nepush/notes/{id}") while the process runs.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore
{
	private static final FirebaseFirestore instance = new FirebaseFirestore();

	/** Document path to its fields, in the order written. */
	final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();

	public static FirebaseFirestore getInstance()
	{
		return instance;
	}

	public CollectionReference collection(String collectionPath)
	{
		return new CollectionReference(this, collectionPath);
	}
}
