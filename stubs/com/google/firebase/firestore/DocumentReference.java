// Stand-in for Cloud Firestore's DocumentReference (com.google.firebase:firebase-firestore), which
// no registry serves here; works on the stand-in FirebaseFirestore's in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference
{
	private final FirebaseFirestore firestore;
	private final String path;

	DocumentReference(FirebaseFirestore firestore, String path)
	{
		this.firestore = firestore;
		this.path = path;
	}

	public CollectionReference collection(String collectionPath)
	{
		return new CollectionReference(firestore, path + "/" + collectionPath);
	}

	/** Replaces the document with the given map's fields. */
	@SuppressWarnings("unchecked")
	public Task<Void> set(Object data)
	{
		synchronized (firestore.documents)
		{
			firestore.documents.put(path, new LinkedHashMap<>((Map<String, Object>) data));
		}
		return Tasks.forResult(null);
	}

	public Task<Void> delete()
	{
		synchronized (firestore.documents)
		{
			firestore.documents.remove(path);
		}
		return Tasks.forResult(null);
	}

	public Task<DocumentSnapshot> get()
	{
		synchronized (firestore.documents)
		{
			return Tasks.forResult(new DocumentSnapshot(this, firestore.documents.get(path)));
		}
	}
}
