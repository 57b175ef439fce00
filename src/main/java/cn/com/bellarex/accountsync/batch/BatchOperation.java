/*
 * Collects ContentProviderOperations and sends them to the contacts provider in one applyBatch
 * call. Callers add operations, read size, and call apply, which empties the list so the same
 * object can be reused.
 */
package cn.com.bellarex.accountsync.batch;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

public class BatchOperation {
	private final ContentResolver resolver;
	private final String tag = "BatchOperation";
	// List of operations that comprise the current Batch.
	ArrayList<ContentProviderOperation> operations;

	public BatchOperation(Context context, ContentResolver resolver) {
		this.resolver = resolver;
		operations = new ArrayList<ContentProviderOperation>();
	}

	public int size() {
		return operations.size();
	}

	public void add(ContentProviderOperation cpo) {
		operations.add(cpo);
	}

	/**
	 * An empty list is left alone. Otherwise the whole list is sent, any failure is logged instead
	 * of thrown, and the list is cleared either way, so failed operations are never resent.
	 */
	public void apply() {
		if (operations.size() != 0) {
			try {
				resolver.applyBatch(ContactsContract.AUTHORITY, operations);
			} catch (final OperationApplicationException e1) {
				Log.e(tag, "storing contact data failed", e1);
			} catch (final RemoteException e2) {
				Log.e(tag, "storing contact data failed", e2);
			}
			operations.clear();
		}
	}
}
