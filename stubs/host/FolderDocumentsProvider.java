/*
 * Serves one folder of this machine as a document tree: the id "root" is the folder itself, and
 * each child's id is its parent's id, a slash and its name.
 */
package host;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the system's documents provider, a part of the host: it serves one folder of this
 * machine as a document tree with real files. Document ids are paths below that folder, the
 * folder itself being "root".
 */
public class FolderDocumentsProvider extends DocumentsProvider {

	public static final String AUTHORITY = "host.documents";
	static File folder;

	static final String[] DOCUMENT_COLUMNS = { DocumentsContract.Document.COLUMN_DOCUMENT_ID,
			DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE,
			DocumentsContract.Document.COLUMN_FLAGS, DocumentsContract.Document.COLUMN_SIZE };

	/** Registers the provider over folder; returns the tree URI a folder picker would hand back. */
	public static android.net.Uri install(File folder) {
		FolderDocumentsProvider.folder = folder;
		ProviderInfo info = new ProviderInfo();
		info.authority = AUTHORITY;
		info.exported = true;
		info.grantUriPermissions = true;
		info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
		info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
		Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
		return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	File GetFile(String documentid) {
		return new File(folder, documentid.substring(4));
	}

	static void AddRow(MatrixCursor cursor, File file, String documentid) {
		MatrixCursor.RowBuilder row = cursor.newRow();
		row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, documentid);
		row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, file.getName());
		row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, file.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream");
		row.add(DocumentsContract.Document.COLUMN_FLAGS, file.isDirectory() ? DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE : DocumentsContract.Document.FLAG_SUPPORTS_WRITE);
		row.add(DocumentsContract.Document.COLUMN_SIZE, file.length());
	}

	@Override
	public Cursor queryRoots(String[] projection) {
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] { DocumentsContract.Root.COLUMN_ROOT_ID,
				DocumentsContract.Root.COLUMN_DOCUMENT_ID, DocumentsContract.Root.COLUMN_FLAGS, DocumentsContract.Root.COLUMN_TITLE });
		MatrixCursor.RowBuilder row = cursor.newRow();
		row.add(DocumentsContract.Root.COLUMN_ROOT_ID, "root");
		row.add(DocumentsContract.Root.COLUMN_DOCUMENT_ID, "root");
		row.add(DocumentsContract.Root.COLUMN_FLAGS, DocumentsContract.Root.FLAG_SUPPORTS_CREATE);
		row.add(DocumentsContract.Root.COLUMN_TITLE, folder.getName());
		return cursor;
	}

	@Override
	public Cursor queryDocument(String documentid, String[] projection) throws FileNotFoundException {
		File file = GetFile(documentid);
		if (!file.exists()) throw new FileNotFoundException(documentid);
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
		AddRow(cursor, file, documentid);
		return cursor;
	}

	@Override
	public Cursor queryChildDocuments(String parentid, String[] projection, String sortorder) throws FileNotFoundException {
		File[] files = GetFile(parentid).listFiles();
		if (files == null) throw new FileNotFoundException(parentid);
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
		for (File file : files) AddRow(cursor, file, parentid + "/" + file.getName());
		return cursor;
	}

	@Override
	public boolean isChildDocument(String parentid, String documentid) {
		return documentid.startsWith(parentid + "/");
	}

	@Override
	public String createDocument(String parentid, String mimetype, String displayname) throws FileNotFoundException {
		String documentid = parentid + "/" + displayname;
		try {
			GetFile(documentid).createNewFile();
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		return documentid;
	}

	@Override
	public ParcelFileDescriptor openDocument(String documentid, String mode, CancellationSignal signal) throws FileNotFoundException {
		return ParcelFileDescriptor.open(GetFile(documentid), ParcelFileDescriptor.parseMode(mode));
	}
}
