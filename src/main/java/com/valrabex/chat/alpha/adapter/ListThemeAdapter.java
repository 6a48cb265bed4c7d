/*
 * Backs a list of themes, where each row can either download a theme or apply it. Download sends
 * the theme's local version and id to a server endpoint. It then picks one URL per returned entry
 * to suit the screen density and hands the list to DownloadingService, along with cache-directory
 * paths. Apply runs ImplementTheme, which rewrites the applied flag of every theme in the
 * adapter's list through ThemeEntityManager before ThemeUtils switches the activity's theme. Row
 * views are recycled, so each async task keeps the row holder it was started from.
 */
package com.valrabex.chat.alpha.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.ThemeEntity;
import com.valrabex.chat.alpha.daomanager.ThemeEntityManager;
import com.valrabex.chat.alpha.service.DownloadingService;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.valrabex.chat.alpha.util.ThemeUtils;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListThemeAdapter extends BaseAdapter {
	/**
	 * ImplementTheme walks this same list, so setItems also changes which themes have their
	 * applied flag rewritten.
	 */
	public ArrayList<ThemeEntity> items = new ArrayList<ThemeEntity>();
	/**
	 * Assigned only on the inflate path; a reused row relies on an earlier inflate having set it.
	 */
	ImageLoader imageLoader;
	public QeonChatActivity context;
	/**
	 * unzipLocation and DirectoryName resolve to the same cache subfolder; all three paths only
	 * travel to DownloadingService as intent extras.
	 */
	String unzipLocation = "";
	String StorezipFileLocation = "";
	String DirectoryName = "";

	@SuppressWarnings("unchecked")
	public ListThemeAdapter(ArrayList<ThemeEntity> items, QeonChatActivity context) {
		this.items = items;
		this.context = context;
		unzipLocation = context.getCacheDir()+"/unziptheme/";
		StorezipFileLocation = context.getCacheDir()+"/DownloadedZip";
		DirectoryName = context.getCacheDir()+"/unziptheme/";
	}

	public void setItems(ArrayList<ThemeEntity> items)
	{
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final View rowView;
		if (convertView == null) {
			imageLoader = ImageLoader.getInstance();

			rowView = LayoutInflater.from(context).inflate(R.layout.theme_list_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.txtName = (TextView) rowView.findViewById(R.id.txtName);
			holder.imageTheme = (ImageView) rowView.findViewById(R.id.image);
			holder.btnAccept = (Button) rowView.findViewById(R.id.buttonApply);
			holder.btnDownload = (Button) rowView.findViewById(R.id.buttonDownload);
			holder.progressDownload = (ProgressBar) rowView
					.findViewById(R.id.progressBar);
			
			rowView.setTag(holder);
		} else {
			rowView = convertView;
		}

		final ThemeEntity item = items.get(position);
		final ViewHolder holder = (ViewHolder) rowView.getTag();

		// A null flag from the entity counts as false, so an untouched entity reads as not
		// downloaded, not local and not applied.
		Boolean isDownloaded = item.getIs_downloaded() == null ? false : item.getIs_downloaded();
		Boolean isLocal = item.getTheme_is_local() == null ? false : item.getTheme_is_local();
		Boolean isApplied = item.getIs_applied() == null ? false : item.getIs_applied();

		imageLoader.displayImage(item.getTheme_image_thumb(), holder.imageTheme);
		
		holder.txtName.setText(item.getTheme_name());
		
		// Rows are recycled, so every visibility is reset to the default before the per-theme
		// rules below are applied.
		holder.btnDownload.setVisibility(View.INVISIBLE);
		holder.progressDownload.setVisibility(View.GONE);
		holder.btnAccept.setVisibility(View.VISIBLE);
		
		if (isApplied) {
			holder.btnAccept.setVisibility(View.INVISIBLE);
		}
		
		// With no applied theme, theme "2" is the one in use
		ThemeEntity theme = null;
		try {
			// A null user, a null contact, or any other exception is swallowed and leaves theme
			// null, which the next check treats as having no applied theme.
			String currentQeonId = QeonChatApplication.getLoggedInUser().getContactInfo().getJid();
			if (currentQeonId != null) {
				theme = ThemeEntityManager.get(context).getAppliedTheme();
			}
		} catch (Exception e) {}
		
		// Example: no stored applied theme and the row id is "2" (any case), so the apply button
		// is hidden even though the row's own flag may be false.
		if (theme == null && item.getTheme_id().equalsIgnoreCase("2")) {
			holder.btnAccept.setVisibility(View.INVISIBLE);
		}
		
		// This runs last, so a theme that is neither downloaded nor local always shows download
		// and never apply, whatever the checks above decided.
		if (!(isDownloaded) && !(isLocal)) {
			holder.btnDownload.setVisibility(View.VISIBLE);
			holder.btnAccept.setVisibility(View.GONE);
		}
		
		holder.btnDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The bar is made determinate with max 100 and the button is disabled. Only the
				// failure paths in AsyncHttpPost.onPostExecute restore them.
				holder.progressDownload.setVisibility(View.VISIBLE);
				holder.progressDownload.setIndeterminate(false);
				holder.progressDownload.setMax(100);
				holder.btnDownload.setEnabled(false);
				// The version comes from the theme's bundled theme.json, or "0" when it cannot be
				// read.
				String version = getVersionTheme(item);
				getFileListAPI(holder, item, version, position);
			}
		});
		
		holder.btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save apply theme
				ImplementTheme impTheme = new ImplementTheme();
				impTheme.setItem(item);
				impTheme.execute();
			}
		});

		return rowView;
	}

	public static class ViewHolder {
		Button btnAccept;
		Button btnDownload;
		TextView txtName;
		ImageView imageTheme;
		ProgressBar progressDownload;
	}
	private void getFileListAPI(ViewHolder holder, ThemeEntity item, String version, int position)
	{
		AsyncHttpPost asyncHttpPost = new AsyncHttpPost();
	    asyncHttpPost.setHolder(holder);
	    asyncHttpPost.setPosition(position);
	    asyncHttpPost.execute(new String[] {version, item.getTheme_id()});
	}

	/**
	 * Carries the row holder and list position from the click to onPostExecute, which runs on the
	 * UI thread and may touch the row's views.
	 */
	private class AsyncHttpPost extends AsyncTask<String, Void, String> {
	     int position;
	     ViewHolder holder;
	     public void setPosition(int position) { 
	         this.position = position;
	     }
	     public int getPosition() {
	         return position;
	     }
	     public void setHolder(ViewHolder holder) { 
	         this.holder = holder;
	     }
	     public ViewHolder getHolder() {
	         return holder;
	     }
	 
	    protected String doInBackground(String... params) {
	        String version = params[0]; 
	        String theme_id = params[1];
	        // Stays empty if the request throws or the response has no entity. new JSONObject("")
	        // then throws JSONException, so every network failure ends in the catch branch of
	        // onPostExecute.
	        String responseStr = "";
	        HttpClient httpClient = new DefaultHttpClient();
	        try {
			        HttpPost httpPost = new HttpPost(QeonUtils.host("https://api.example/themes/version"));

				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		      	reqEntity.addPart("version", new StringBody(version)); 
		      	reqEntity.addPart("themes_id", new StringBody(theme_id));

		        httpPost.setEntity(reqEntity);
		        HttpResponse response = httpClient.execute(httpPost);
		        HttpEntity resEntity = response.getEntity();
		        
		        if (resEntity != null) {
		            responseStr = EntityUtils.toString(resEntity).trim();
	            }
        	} catch (Exception e) {
        	} finally {
        		// Runs on success and failure alike, so each request's client is released.
        		httpClient.getConnectionManager().shutdown();
        	}
	        return responseStr;
	    }
	     
	    protected void onPostExecute(String result) { 
	    	try {
	            JSONObject json = new JSONObject(result);
	            Logr.v("ListThemeAdapter", result);
            // Only code 200 leads to a download; any other code, or a response without "code",
            // resets the row.
            if (json.getInt("code") == 200) {
                JSONArray arrayVersion = json.getJSONArray("data");
        		int sizeArray = arrayVersion.length();
        		String[] urllist = new String[sizeArray];
        		// for data theme
        		for (int i = 0; i < sizeArray; i++) {
        			JSONObject obj_data = arrayVersion.getJSONObject(i);
        			JSONObject obj_url = obj_data.getJSONObject("url");
        			
		// Pick the download URL matching the screen density
		switch (context.getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_HIGH:
				urllist[i] = obj_url.getString("hdpi");
				break;
			case DisplayMetrics.DENSITY_LOW:
				urllist[i] = obj_url.getString("mdpi");
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				urllist[i] = obj_url.getString("mdpi");
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				urllist[i] = obj_url.getString("xhdpi");
				break;
			default:
				urllist[i] = obj_url.getString("xhdpi");
				break;
		}
        		}
        		// With an empty data array nothing is queued, and the progress bar and disabled
        		// button are reset.
        		if(urllist.length > 0)
        		{
        			// urllist has one slot per data entry, so this branch runs exactly when the
        			// data array is non-empty.
        			downloadQueue(urllist, getPosition());
        		} else {
        			getHolder().progressDownload.setVisibility(View.GONE);
        			getHolder().btnDownload.setEnabled(true);
        			Toast.makeText(context, "Failed", Toast.LENGTH_LONG).show();
        		}
        	} else {
        		// Non-200 code: the progress bar is hidden and download re-enabled, so the user
        		// can retry.
        		getHolder().progressDownload.setVisibility(View.GONE);
				getHolder().btnDownload.setEnabled(true);
				Toast.makeText(context, "Failed", Toast.LENGTH_LONG).show();
        	}
	        } catch (JSONException e) {
				e.printStackTrace();
				getHolder().progressDownload.setVisibility(View.GONE);
				getHolder().btnDownload.setEnabled(true);
				Toast.makeText(context, "Failed", Toast.LENGTH_LONG).show();
	        }
	    } 
	}
	
	/**
	 * The position goes out under the extra name "files"; the three cache paths come from the
	 * constructor.
	 */
	private void downloadQueue(String[] urlList, int position)
	{
		Intent downloadIntent = new Intent(context, DownloadingService.class);
		downloadIntent.putExtra("unziplocation", unzipLocation);
		downloadIntent.putExtra("storezipfilelocation", StorezipFileLocation);
		downloadIntent.putExtra("directoryname", DirectoryName); 
	    downloadIntent.putExtra("urlpath", urlList);
	    downloadIntent.putExtra("files", position);
	    context.startService(downloadIntent);
	}
	/**
	 * Returns the theme_version string from the theme's asset theme.json, or "0" when the folder
	 * name is null or empty, or the JSON cannot be parsed or lacks the key.
	 */
	private String getVersionTheme(ThemeEntity item){
		String version = "";
		String directory_name = item.getTheme_folder_directory();
		String json_filename = "theme.json";
		if (directory_name != null && !"".equalsIgnoreCase(directory_name)) {
			try {
				// The names are joined with no separator, so the folder name must end with one.
				// Example: "themes/blue/" gives "themes/blue/theme.json".
				String mData = QPocketThemeElementsList.get(context).loadJSONFromAsset(directory_name+json_filename);
				JSONObject configJson = new JSONObject(mData);
				version = configJson.getString("theme_version");
				
				if (version == null) {
					version = "0";
				}
			} catch (JSONException e) {
				version = "0";
			}
		} else {
			version = "0";
		}
		return version;
	}
	/**
	 * Shows a wait dialog, persists which theme is applied off the UI thread, then refreshes the
	 * activity's theme and logs an analytics event. setItem must be called before execute.
	 */
	public class ImplementTheme extends AsyncTask<Void, Void, Boolean> {

		ThemeEntity item;
		
		public void setItem(ThemeEntity item){
			this.item = item;
		}
		
		public ThemeEntity getItem(){
			return item;
		}
		
		@Override
		protected void onPreExecute() {
			context.showProgressDialog(context, context.getResources().getString(R.string.GlossPopupPleaseWait), false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Each listed theme is reloaded from storage by id and written back. The clicked theme
			// is set applied and all others cleared, so at most one listed theme ends up applied.
			ArrayList<ThemeEntity> themes = items;
			for (ThemeEntity temptheme : themes) {
				ThemeEntity mtheme = ThemeEntityManager.get(context).getThemeByThemeId(temptheme.getTheme_id());
				
				// Ids are compared ignoring case, matching the "2" check in getView.
				if (mtheme.getTheme_id().equalsIgnoreCase(item.getTheme_id())) {
					mtheme.setIs_applied(true);
				} else {
					mtheme.setIs_applied(false);
				}	
				
				// After the loop, the return value comes from ThemeUtils.onActivityCreateSetTheme,
				// which is called only once the flags are stored.
				ThemeEntityManager.get(context).insertOrReplaceTheme(mtheme);
			}

			// Tukar theme
			return ThemeUtils.onActivityCreateSetTheme(context);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The Boolean result is not consulted; the dialog is hidden and the theme change runs
			// either way.
			context.hideProgressDialog();
			// Refresh current activity
			ThemeUtils.changeToTheme(context);

			// The event label embeds the chosen theme's name.
			QeonChatApplication.getInstance().trackEvent("Theme", "Choosed theme " + item.getTheme_name(), "ThemeListActivity");
		}
	}
}
