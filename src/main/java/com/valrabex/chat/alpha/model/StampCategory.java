/*
 * Holds one stamp category's catalog metadata and its list of Stamp objects, and converts to and
 * from the packet Item and ItemDetail form used by QeonStampStanza. update merges a newer copy
 * into this instance field by field, matches stamps by equality, calls Stamp.updateImage where
 * needed, and recomputes the cached flag. Category images are fetched by an inner AsyncTask that
 * writes each remote URL to an app-private file and records the file name in the matching local
 * field. updateImage waits for that task before returning. Categories compare by sort_index and
 * are equal when their ids match.
 */
package com.valrabex.chat.alpha.model;

import android.content.Context;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.util.Logr;
import com.calmevio.qeon.packet.QeonStampStanza.Item;
import com.calmevio.qeon.packet.QeonStampStanza.ItemDetail;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

/**
 * The class is both a data holder and its own Comparator, so any instance, including one from
 * getEmptyInstance, can order categories by sort_index.
 */
public class StampCategory implements Serializable, Comparator<StampCategory>{
	private String id;
	private String name;
	private String description;
	private String url;
	private String urlThumb;
	private String urlTabIcon;
	/**
	 * These hold file names written by DownloadStampImageTask into the app's private storage, not
	 * full paths, and neither the Item constructor nor toItem carries them.
	 */
	private String localUrl;
	private String localUrlThumb;
	private String localUrlTabIcon;
	private String price;
	private Date promoStartDate;
	private Date promoEndDate;
	private Date createdDate;
	private Date expiredDate;
	private boolean defaultStatus = false;
	private boolean activeStatus;
	private long lastUpdate;
	private boolean canExpired;
	private boolean canTried;
	private boolean free;
	private boolean downloaded;
	/**
	 * Boxed, so it can be null; it is set only through the setters or update, and isTrial returns
	 * it unchanged.
	 */
	private Boolean trial;
	private String device;
	private ArrayList<Stamp> stampList = new ArrayList<Stamp>();
	private String by;
	/**
	 * Becomes true in update and checkCached when every stamp has both a local image and a local
	 * thumbnail; the Item constructor starts it false.
	 */
	private boolean cached;
	private int sort_index;

	/**
	 * Copies every packet field from the Item and wraps each ItemDetail in a Stamp; a null stamp
	 * list leaves this list empty rather than null, and trial and the local file names stay unset.
	 */
	public StampCategory(Item item)
	{
		this.id = item.getId();
		this.name = item.getName();
		this.by = item.getBy();
		this.description = item.getDescription();
		this.url = item.getUrl();
		this.urlThumb = item.getUrlThumb();
		this.urlTabIcon = item.getUrlTabIcon();
		this.price = item.getPrice();
		this.promoStartDate = item.getPromoStartDate();
		this.promoEndDate = item.getPromoEndDate();
		this.createdDate = item.getCreatedDate();
		this.expiredDate = item.getExpiredDate();
		this.defaultStatus = item.isDefaultStatus();
		this.activeStatus = item.isActiveStatus();
		this.lastUpdate = item.getLastUpdate();
		this.canExpired = item.isCanExpired();
		this.canTried = item.isCanTried();
		this.free = item.isFree();
		this.downloaded = item.isDownloaded();
		this.cached = false;
		this.device = item.getDevice();
		if (item.getStampList() != null)
		{
			for (Iterator<ItemDetail> it = item.getStampList().iterator(); it.hasNext(); ) 
			{
				this.stampList.add(new Stamp(it.next()));		
			}	
		}

	}

	
	/**
	 * Sets only the id, which is enough for equals, since equals compares ids alone.
	 */
	public StampCategory(String id) {
		this.id = id;
	}
	private StampCategory() {}
	/**
	 * Reverses the Item constructor for the packet fields; local file names, trial, cached and
	 * sort_index are not written into the Item.
	 */
	public Item toItem() {
		Item item = new Item();
		item.setId(id);
		item.setName(name);
		item.setBy(by);
		item.setDescription(description);
		item.setUrl(url);
		item.setUrlThumb(urlThumb);
		item.setUrlTabIcon(urlTabIcon);
		item.setPrice(price);
		item.setPromoStartDate(promoStartDate);
		item.setPromoEndDate(promoEndDate);
		item.setCreatedDate(createdDate);
		item.setExpiredDate(expiredDate);
		item.setDefaultStatus(defaultStatus);
		item.setActiveStatus(activeStatus);
		item.setLastUpdate(lastUpdate);
		item.setCanExpired(canExpired);
		item.setCanTried(canTried);
		item.setFree(free);
		item.setDownloaded(downloaded);
		item.setStampList(toItemList());
		item.setDevice(device);
		return item;
	}
	/**
	 * Returns an empty list, never null, when stampList is null.
	 */
	public ArrayList<ItemDetail> toItemList() {
		ArrayList<ItemDetail> itemDetail = new ArrayList<ItemDetail>();
		if(stampList!= null){
			for (Iterator<Stamp> it = stampList.iterator(); it.hasNext(); ){
				itemDetail.add((it.next()).toItem());
			}
		}
		return itemDetail;

	}

	public static StampCategory getEmptyInstance(){
		return new StampCategory();
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrlThumb() {
		return urlThumb;
	}
	public void setUrlThumb(String urlThumb) {
		this.urlThumb = urlThumb;
	}
	public String getUrlTabIcon() {
		return urlTabIcon;
	}
	public void setUrlTabIcon(String urlTabIcon) {
		this.urlTabIcon = urlTabIcon;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public Date getPromoStartDate() {
		return promoStartDate;
	}
	public void setPromoStartDate(Date promoStartDate) {
		this.promoStartDate = promoStartDate;
	}
	public Date getPromoEndDate() {
		return promoEndDate;
	}
	public void setPromoEndDate(Date promoEndDate) {
		this.promoEndDate = promoEndDate;
	}
	public Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	public Date getExpiredDate() {
		return expiredDate;
	}
	public void setExpiredDate(Date expiredDate) {
		this.expiredDate = expiredDate;
	}
	public boolean isDefaultStatus() {
		return defaultStatus;
	}
	public void setDefaultStatus(boolean defaultStatus) {
		this.defaultStatus = defaultStatus;
	}
	public boolean isActiveStatus() {
		return activeStatus;
	}
	public void setActiveStatus(boolean activeStatus) {
		this.activeStatus = activeStatus;
	}
	public long getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public boolean isCanExpired() {
		return canExpired;
	}
	public void setCanExpired(boolean canExpired) {
		this.canExpired = canExpired;
	}
	public boolean isCanTried() {
		return canTried;
	}
	public void setCanTried(boolean canTried) {
		this.canTried = canTried;
	}
	public boolean isFree() {
		return free;
	}
	public void setFree(boolean free) {
		this.free = free;
	}
	public boolean isDownloaded() {
		return downloaded;
	}
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	}

	public void setTrial(boolean trial) {
		this.trial = trial;
	}
	public String getLocalUrl() {
		return localUrl;

	}
	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
	public String getLocalUrlThumb() {
		return localUrlThumb;

	}
	public void setLocalUrlThumb(String localUrlThumb) {
		this.localUrlThumb = localUrlThumb;
	}
	public String getLocalUrlTabIcon() {
		return localUrlTabIcon;

	}
	public void setLocalUrlTabIcon(String localUrlTabIcon) {
		this.localUrlTabIcon = localUrlTabIcon;
	}
	public ArrayList<Stamp> getStampList() {

		return stampList;
	}
	public void setStampList(ArrayList<Stamp> stampList) {
		this.stampList = stampList;
	}
	/**
	 * Builds a probe Stamp with the given id and finds the list element equal to it under
	 * Stamp.equals; returns null when there is no match or the list is null.
	 */
	public Stamp getStamp(String id) {
		Stamp stamp = new Stamp(id);
		if(stampList!=null){
			if(stampList.contains(stamp)){
				return stampList.get(stampList.indexOf(stamp));
			}
		}
		return null;
	}

	public void addStamp(Stamp stamp) {
		stampList.add(stamp);
	}

	/**
	 * Adds the stamp first, then lets it fetch its own images with the given context.
	 */
	public void addStamp(Stamp stamp,Context context) {
		addStamp(stamp);
		stamp.updateImage(context);
	}

	public Boolean isTrial() {
		return trial;
	}
	public void setTrial(Boolean trial) {
		this.trial = trial;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof StampCategory)
		{
			StampCategory sc = (StampCategory)o;
			// Compares ids only, and it dereferences the other instance's id, so that id must be
			// non-null.
			if (sc.getId().equals(this.id))
				return true;
		}
		
		return false;
	}
	/**
	 * Runs on an AsyncTask worker thread and writes straight into the enclosing category's local
	 * file fields, so each field changes only after its own download finishes.
	 */
	private class DownloadStampImageTask  extends AsyncTask<Context, Void, Boolean> {
		
		private final String prefixName = "category_stamp_image_";
		private final String prefixThumbName = "category_stamp_thumb_";
		private final String prefixTabIconName = "category_stamp_tab_";
		
		@Override
		protected Boolean doInBackground(Context... params) {
			Logr.d("zxc", "start downloading category");
			
			Boolean isSuccessful = false;
			// When no Context is passed, nothing is downloaded and the result is false.
			if (params.length > 0) {
				isSuccessful = downloadStampImage(params[0]);	
			}
				
			
			return isSuccessful;
		}
		
		private String getFilename(String prefix, String url) {
			String filename;
			String temp = url;
			temp = temp.substring(temp.indexOf("//") + 1, temp.length());
			filename = temp.replace("/", "_");
			filename = prefix + filename + id + String.valueOf(name).replace("/", "_");
			
			return filename;
		}
		
		/**
		 * Streams the response body in 4096-byte chunks into an app-private file, which
		 * MODE_PRIVATE overwrites rather than appends to. The nested finally blocks close the
		 * file, then the stream, then disconnect, so each cleanup still runs if an earlier one
		 * throws.
		 */
		private void download(String url, String filename, Context context) throws Exception {
			URL mUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				
				fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
				
				byte[] byteBuff = new byte[4096];
			    int n;
			    while ((n = is.read(byteBuff)) > 0)
			        fos.write(byteBuff, 0, n);
			} finally {
				try {
					if (fos != null) fos.close();
				} finally {
					try {
						if (is != null) is.close();
					} finally {
						conn.disconnect();
					}
				}
			}
		}
		
		/**
		 * Fetches the image, thumbnail and tab icon independently. A failure in one is logged and
		 * makes the result false but does not stop the others. A local name is assigned only after
		 * its download completes, so a failed download keeps the previous name.
		 */
		private Boolean downloadStampImage(Context context)
		{
			
			Boolean successful = true;
			//image
			try {
				if (url != null && !"".equals(url))
				{
					String filename = getFilename(prefixName, url);
					download(url, filename, context);
					localUrl = filename;
				}
			}
			catch (Exception e)
			{
				Logr.w("StampCategory.update", "Error at getting stamp category : " + e.getMessage());
				successful = false;
			}
			//thumb
			try {
				if (urlThumb != null && !"".equals(urlThumb))
				{
					String filename = getFilename(prefixThumbName, urlThumb);
					download(urlThumb, filename, context);
					localUrlThumb = filename;
				}
			}catch (Exception e)
			{
				Logr.w("StampCategory.update", "Error at getting stamp category : " + e.getMessage());
				successful = false;
			}
			//tab icon
			try {
				if (urlTabIcon != null && !"".equals(urlTabIcon))
				{
					String filename = getFilename(prefixTabIconName, urlTabIcon);
					download(urlTabIcon, filename, context);
					localUrlTabIcon = filename;
					
					
				}
			}catch (Exception e)
			{
				Logr.w("StampCategory.update", "Error at getting stamp category : " + e.getMessage());
				successful = false;
			}
			
			
			
			return successful;
		}
	}
	
	/**
	 * Starts the task and blocks on get() until it finishes, so the local file names are set when
	 * this returns. Interruption and execution failures are only printed, and the task's boolean
	 * result is discarded.
	 */
	public void updateImage(Context context) {
	    
		try {
			DownloadStampImageTask task = new DownloadStampImageTask();
			task.execute(context).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		Logr.d("zxc", "finish getting stamp category...");
		
		
	}
	
	/**
	 * Merges the given category into this one. Strings and dates keep the current value when the
	 * incoming one is null (or empty, for strings), while the boolean flags, trial and lastUpdate
	 * are always overwritten.
	 */
	public void update(StampCategory sc, Context context) {	
		name = sc.getName() != null && !"".equals(sc.getName()) ? sc.getName() : name;
		description = sc.getDescription() != null && !"".equals(sc.getDescription()) ? sc.getDescription() : description;
		by = sc.getBy() != null && !"".equals(sc.getBy()) ? sc.getBy() : by;
		price = sc.getPrice() != null && !"".equals(sc.getPrice()) ? sc.getPrice() : price;
		promoStartDate = sc.getPromoStartDate() != null ? sc.getPromoStartDate() : promoStartDate;
		promoEndDate = sc.getPromoEndDate() != null ? sc.getPromoEndDate() : promoEndDate;
		defaultStatus = sc.isDefaultStatus();
		activeStatus = sc.isActiveStatus();
		expiredDate = sc.getExpiredDate() != null ? sc.getExpiredDate() : expiredDate;
		canExpired = sc.isCanExpired();
		canTried = sc.isCanTried();
		free = sc.isFree();
		downloaded = sc.isDownloaded();
		trial = sc.isTrial();
		
		Logr.d("zxc", "getting stamp...");
		try {
		
		
			ArrayList<Stamp> tS = sc.getStampList();
			//remember list size
			int tempLength = tS.size();
			
			if (tS != null)
			{
				// Works on a shallow clone, so matched stamps can be removed without touching the
				// other category's list; whatever remains are stamps new to this category.
				ArrayList<Stamp> tempStampList = (ArrayList<Stamp>)(tS.clone());
				
			
				if (stampList != null)
				{
				
					for (int i = 0; i < tempStampList.size(); i++)
					{
						Stamp s = tempStampList.get(i);
					
						if (stampList.contains(s))
						{
						
							Stamp s1 = stampList.get(stampList.indexOf(s));
							s1.update(s);
							
							// Existing stamps refresh their images only when the category is
							// downloaded and was not cached before this merge.
							if (downloaded && !cached)
							{
								s1.updateImage(context);
							}
							// The i-- offsets the removal so the element that shifts into slot i
							// is not skipped; removing index 1 of [a,b,c] moves c to index 1, and
							// the loop revisits 1.
							tempStampList.remove(i--);
						}
					}
				}
				else
				{
					stampList = new ArrayList<Stamp>();
				}
				Iterator<Stamp> it = tempStampList.iterator();
				
				while (it.hasNext())
				{
					Stamp temp = it.next();
					addStamp(temp);
				
				// New stamps fetch images whenever downloaded is set, regardless of cached.
				if (downloaded)
					temp.updateImage(context);
				}
				
				// The category counts as cached only when every stamp in the merged list has
				// local files.
				for (int j=0; j<stampList.size(); j++) {
					if (stampList.get(j).getLocalURL() != null && !stampList.get(j).getLocalURL().equals("") 
							&& stampList.get(j).getLocalURLThumb() != null && !stampList.get(j).getLocalURLThumb().equals("")) {
						cached = true;
					} else {
						cached = false;
						break;
					}
				}
				
				// The loop above leaves cached unchanged for an empty list, so an empty category
				// is forced to not cached here.
				if(stampList.size() == 0){
					cached = false;
				}
				
			}
		}catch (Exception e)
		{
			// Any exception in the stamp merge is logged and swallowed, so the URLs, images and
			// lastUpdate below are still updated.
			Logr.w("StampCategory.update", "Error at getting stamp : " + e.getMessage());
		}
	
		
		
	    Logr.d("zxc", "finish getting stamp...");
	    Logr.d("zxc", "getting stamp category...");
	    

	    // URLs are merged before the download check, so updateImage uses the incoming URLs when
	    // they are present. Images are fetched only if at least one of the three local names is
	    // missing.
	    url = sc.getUrl() != null && !"".equals(sc.getUrl()) ? sc.getUrl() : url;
	    urlTabIcon = sc.getUrlTabIcon() != null && !"".equals(sc.getUrlTabIcon()) ? sc.getUrlTabIcon() : urlTabIcon;
	    urlThumb = sc.getUrlThumb() != null && !"".equals(sc.getUrlThumb()) ? sc.getUrlThumb() : urlThumb;
	    if(localUrl== null || "".equals(localUrl)
	    		|| localUrlTabIcon== null || "".equals(localUrlTabIcon)
	    		|| localUrlThumb== null || "".equals(localUrlThumb)){
		   updateImage(context);
	    }
	    // Taken from the incoming category even when it is zero.
	    lastUpdate = sc.getLastUpdate();
		
	}
	
	// category counts as cached only when every stamp in it has local files
	public void checkCached() {
		// Unlike update, this leaves cached unchanged when the list is empty.
		for (int j=0; j<stampList.size(); j++) {
			if (stampList.get(j).getLocalURL() != null && !stampList.get(j).getLocalURL().equals("") 
					&& stampList.get(j).getLocalURLThumb() != null && !stampList.get(j).getLocalURLThumb().equals("")) {
				cached = true;
			} else {
				cached = false;
				break;
			}
		}
	}
	
	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}
	public int getSort_index() {
		return sort_index;
	}

	public void setSort_index(int sort_index) {
		this.sort_index = sort_index;
	}

	@Override
	public int compare(StampCategory leftSc, StampCategory rightSc) {
		if(leftSc != null && rightSc != null){
			if(leftSc.sort_index < rightSc.sort_index){
			    return -1;
			}else if (leftSc.sort_index > rightSc.sort_index) {
			    return 1;
			}
		}
		return 0;
	}

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}

}
