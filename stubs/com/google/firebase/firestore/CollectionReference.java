// Stand-in for Cloud Firestore's CollectionReference (com.google.firebase:firebase-firestore), which
// no registry serves here; works on the stand-in FirebaseFirestore's in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionReference
{
	private final FirebaseFirestore firestore;
	private final String path;

	CollectionReference(FirebaseFirestore firestore, String path)
	{
		this.firestore = firestore;
		this.path = path;
	}

	public DocumentReference document(String documentPath)
	{
		return new DocumentReference(firestore, path + "/" + documentPath);
	}

	/** All documents directly in this collection. */
	public Task<QuerySnapshot> get()
	{
		List<DocumentSnapshot> found = new ArrayList<>();
		synchronized (firestore.documents)
		{
			for (Map.Entry<String, Map<String, Object>> doc : firestore.documents.entrySet())
			{
				String key = doc.getKey();
				if (key.startsWith(path + "/") && key.indexOf('/', path.length() + 1) < 0)
					found.add(new DocumentSnapshot(new DocumentReference(firestore, key), doc.getValue()));
			}
		}
		return Tasks.forResult(new QuerySnapshot(found));
	}
}
