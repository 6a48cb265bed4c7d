/*
 * Downloads a theme as a list of zip URLs, one after another, then unpacks each archive into a
 * target directory. onHandleIntent reads the job from the intent extras and starts a chain:
 * nextDownload hands each URL to a single-thread executor, and that task calls nextDownload again
 * with index advanced. The IntentService worker thread waits on a one-shot latch until the chain
 * ends, either at the first failed URL or after the last one. Progress and failures go out as
 * broadcasts. A fully successful run marks the matching ThemeEntity as downloaded.
 */
package com.valrabex.chat.alpha.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.valrabex.chat.alpha.daogenerator.ThemeEntity;
import com.valrabex.chat.alpha.daomanager.ThemeEntityManager;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.UnzipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * @brief : service to download the theme zip files
 */

public class DownloadingService extends IntentService {

	public static final String	URL				= "urlpath";
	public static final String	FILENAME		= "filename";
	public static final String	FILEPATH		= "filepath";
	public static final String	NOTIFICATION	= "com.valrabex.chat.alpha.service.DownloadingService";
	public static String		PROGRESS_UPDATE_ACTION = DownloadingService.class
															.getName() + ".progress_update";
	
	/**
	 * Sent as the progress value when a download or unzip throws, so listeners can tell it apart
	 * from the 0–100 range.
	 */
	public static int			FAILED_CODE		= 999;
	String						StorezipFileLocation;
	String unzipLocation="";
	/**
	 * Despite its name, this is used as the position in progress broadcasts, and plus one as the
	 * theme position looked up at the end.
	 */
	int							noOfFilesToDownload;
	private int					result			= Activity.RESULT_CANCELED;
	/**
	 * index and isDone are written on the executor thread and read by nextDownload to choose its
	 * branch.
	 */
	int index;
	Boolean isDone;
	String DirectoryName;
	private ExecutorService executorServiceDownload;
	private CountDownLatch chainDone;
	Boolean isFirst=true;
	String[] listURL;
	public DownloadingService() {
		super("DownloadingService");
	}

	@Override
	public void onCreate(){
		// A single thread makes the downloads run strictly one after another.
		executorServiceDownload = Executors.newSingleThreadExecutor();		
		index=0;
		isDone=true;
		super.onCreate();
	}
	@Override
	public void onDestroy(){
		executorServiceDownload.shutdown();
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		noOfFilesToDownload = intent.getIntExtra("files", 0);
		unzipLocation= intent.getExtras().getString("unziplocation");
		StorezipFileLocation=intent.getExtras().getString("storezipfilelocation");
		DirectoryName=intent.getExtras().getString("directoryname");
		listURL=intent.getExtras().getStringArray("urlpath");
		index=0;
		isDone=true;
		// A new latch for each intent. nextDownload counts it down exactly once, when the chain
		// stops.
		chainDone = new CountDownLatch(1);
		nextDownload();
		try {
			// Blocking here keeps the IntentService from moving on, or being destroyed, while the
			// executor is still downloading.
			chainDone.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		
	}
	/**
	 * Called first on the worker thread, then from each finished executor task. With an empty URL
	 * list it goes straight to the completion branch and marks the theme downloaded.
	 */
	public void nextDownload(){			
		int sizeURL=listURL.length;
		if(index<sizeURL){
			final String url_path = listURL[index];
			// The last download failed, so the chain stops here and the remaining URLs are
			// skipped.
			if(!isDone){
				chainDone.countDown();
			}
			if(isDone){
				executorServiceDownload.execute(new Runnable() {
					@Override
					public void run() {
						isDone= downloadTask(url_path,noOfFilesToDownload,StorezipFileLocation,DirectoryName,listURL);
						// index must move forward before the recursive call, or the same URL would
						// be scheduled again.
						index=index+1;
						nextDownload();
					}
				});							
			}	

		}else{
			try {
			// Reached with isDone false only when the final URL failed. The theme record is then
			// left unchanged.
			if(isDone){
				Logr.i("DOWNLOAD POSITION", ""+ (noOfFilesToDownload+1));	
				ThemeEntity theme = ThemeEntityManager.get(
										getApplicationContext()).getThemeByPosition(""+( noOfFilesToDownload+1));
				if(theme!=null) {
					// For example, theme name "Ocean" gives <cacheDir>/unziptheme/theme_ocean/.
					String directory = getApplicationContext().getCacheDir() + "/unziptheme/theme_" 
									+theme.getTheme_name().toLowerCase()
									+ "/";
					Logr.i("DOWNLOAD DIR", directory);
					theme.setTheme_folder_directory(directory);
					theme.setIs_downloaded(true);
					ThemeEntityManager.get(getApplicationContext()).insertOrReplaceTheme(theme);
				}
			}
			} finally {
				// Counting down in finally releases onHandleIntent even if the theme lookup or
				// save throws.
				chainDone.countDown();

			}
		}
	} 
		
	/**
	 * Streams one URL to filepath, reporting progress as it goes, then unzips the file into
	 * destinationpPath. Returns false after broadcasting FAILED_CODE on any exception.
	 */
	private Boolean downloadTask(String url_path,int noOfFilesToDownload,String filepath,String destinationpPath, String[] listURL){
		Boolean isSuccess=false;
		InputStream input = null;
		OutputStream output = null;
		try {
			URL url = new URL(url_path);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			// The length comes from this first connection, while the bytes come from the second
			// stream that url.openStream opens. A length of -1 (unknown) means no progress is
			// published.
			int lenghtOfFile = conexion.getContentLength();				
			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(filepath);

			byte data[] = new byte[1024];
			long total = 0;
			int count = 0;
			int partfile=0;
			String tempurl;
			int sizeURL=listURL.length;
			// Finds this URL's slot in the list, ignoring case. If the same URL appears twice, the
			// last match wins.
			for(int i=0;i<sizeURL;i++){
				tempurl= listURL[i];
				if(tempurl.equalsIgnoreCase(url_path))
				{
					partfile=i;
				}
			}
			int startcount= (partfile*100) /listURL.length;
			while ((count = input.read(data)) != -1) {
				total += count;
				if (lenghtOfFile > 0) {
					// Each file fills an equal share of 100 on top of its starting offset. With 4
					// URLs and slot 1, startcount is 25 and the share is 25, so halfway through
					// prints 25*0.5 truncated to 12, plus 25, giving 37.
					publishActionProgress(noOfFilesToDownload,(int)((100/listURL.length)*total/lenghtOfFile)+startcount);
					Log.d("ANDRO_ASYNC",  startcount+""+(int)((100/listURL.length)*total/lenghtOfFile));
				}
				output.write(data, 0, count);
				
			}

			output.close();
			input.close();
			// The zip is written to the same filepath for every URL, so each archive overwrites
			// the previous one before it is unpacked.
			isSuccess=unzip(filepath,destinationpPath);
		} catch (final Exception e) {
			Logr.v("ListThemeAdapter", e.getMessage());
			isSuccess = false;
			publishActionProgress(noOfFilesToDownload, FAILED_CODE);
		} finally {
			closeQuietly(output);
			closeQuietly(input);
		}
		return isSuccess;
	}
	
	/**
	 * Close errors are ignored so that cleanup in finally cannot replace the result or the first
	 * exception.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}
	private synchronized void publishActionProgress(int[] positions, int[] progresses) {
		Intent i = new Intent(NOTIFICATION);
		i.putExtra("progress", progresses);
		i.putExtra("position", positions);
		i.putExtra("oneshot", true);
		sendBroadcast(i);
	}
	/**
	 * Listeners filter on the NOTIFICATION action and read the "position" and "progress" int
	 * extras.
	 */
	private synchronized void publishActionProgress(int position, int progress) {
		Intent i = new Intent(NOTIFICATION);
		i.putExtra("progress", progress);
		i.putExtra("position", position);		
		sendBroadcast(i);
	}

	/**
	 * Runs UnZipTask and blocks on get(), so the download chain does not continue until extraction
	 * has finished.
	 */
	public Boolean unzip(String filepath, String destionationpath) throws IOException {			
		try {
			return new UnZipTask().execute(filepath, destionationpath).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Walks every zip entry to create its directories and files, then hands the archive to
	 * UnzipUtil. Any exception makes the result false.
	 */
	private class UnZipTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {

			String filePath = params[0];
			String destinationPath = params[1];

			File archive = new File(filePath);
			ZipFile zipfile = null;
			try {
				zipfile = new ZipFile(archive);
				Enumeration e = zipfile.entries();
				while (e.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) e.nextElement();
					unzipEntry(zipfile, entry, destinationPath);
				}
				UnzipUtil d = new UnzipUtil(filePath, destinationPath);
				d.unzip(getApplicationContext());

			} catch (Exception e) {
				return false;
			} finally {
				if (zipfile != null) {
					try {
						zipfile.close();
					} catch (IOException ignored) {
					}
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}

		/**
		 * Directory entries only create the directory. File entries create any missing parent
		 * directories first.
		 */
		private void unzipEntry(ZipFile zipfile, ZipEntry entry,
				String outputDir) throws IOException {

			if (entry.isDirectory()) {
				createDir(entryFile(outputDir, entry.getName()));
				return;
			}

			File outputFile = entryFile(outputDir, entry.getName());
			if (!outputFile.getParentFile().exists()) {
				createDir(outputFile.getParentFile());
			}

			Logr.v("", "Extracting: " + entry);
			BufferedInputStream inputStream = new BufferedInputStream(
					zipfile.getInputStream(entry));
			BufferedOutputStream outputStream = new BufferedOutputStream(
					new FileOutputStream(outputFile));

			outputStream.flush();
			outputStream.close();
			inputStream.close();

		}

		/**
		 * Resolves the entry against outputDir and compares canonical paths. A name such as "../x"
		 * lands outside the base and throws, which makes doInBackground return false.
		 */
		private File entryFile(String outputDir, String name) throws IOException {
			File file = new File(outputDir, name);
			String basePath = new File(outputDir, ".").getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			String filePath = file.getCanonicalPath();
			if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
				throw new IOException("Entry is outside of the target dir: " + name);
			}
			return file;
		}

		/**
		 * Throws if mkdirs fails and the directory still does not exist.
		 */
		private void createDir(File dir) {
			if (dir.exists()) {
				return;
			}
			if (!dir.mkdirs()) {
				throw new RuntimeException("Can not create dir " + dir);
			}
		}
	}
}
