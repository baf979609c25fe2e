package wj.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's media store, for the tests and the start: serves one picture file
 * under a content URI, with the ORIENTATION the store gives it. Other URIs have no row.
 */
public class MediaStoreStandIn extends ContentProvider
{
	public static final Uri PICTURE = Uri.parse("content://media/external/images/media/1");
	private static File file;
	private static int orientation;
	
	public static Uri serve(File picture, int degrees)
	{
		file = picture;
		orientation = degrees;
		Robolectric.setupContentProvider(MediaStoreStandIn.class, PICTURE.getAuthority());
		return PICTURE;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// Projection, selection and sort order are ignored here, so the cursor always holds only
		// ORIENTATION, unlike the real store, which returns the requested columns.
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.ORIENTATION});
		if(PICTURE.equals(uri))
			cursor.addRow(new Object[] {orientation});
		return cursor;
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		if(!PICTURE.equals(uri))
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}
	
	@Override
	public boolean onCreate()
	{
		return true;
	}
	
	@Override
	public String getType(Uri uri)
	{
		return "image/jpeg";
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Nothing is stored, unlike the real store.
		return null;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
