package app.applist;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Stores the Files for caching
 */
public class FileCache {
	private File cacheDir;

	// Find the dir to save cached images
	public FileCache(Context context){
		// Uses the storage directory's "images" subfolder when external storage is mounted.
		// Otherwise it uses the app's internal cache.
		String sdState = android.os.Environment.getExternalStorageState();
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)){
			File sdDir = StorageHelper.getStorageDir(context);
			cacheDir = new File(sdDir ,"images"); 
		} else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	/**
	 * Returns the path to Image
	 * @param url
	 * @return Imagepath
	 */
	public File getFile(String url){
		// The file is named by the URL's hashCode. For example, "a" gives "97". Two URLs with
		// equal hashes share one file.
		String filename =  String.valueOf(url.hashCode());
		return new File(cacheDir, filename);
	}	
}
