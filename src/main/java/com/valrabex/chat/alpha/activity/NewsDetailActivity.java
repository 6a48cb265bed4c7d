package com.valrabex.chat.alpha.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.fragment.NewsListFragment;
import com.valrabex.chat.alpha.helper.NewsHelper;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.packet.QeonNewsStanza;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One news article, the "article_id" extra. No request fetches a single article, so one that the
 * news list doesn't hold (from a notification) is looked for by asking for the news list and
 * paging through it (pages of 10) until the article is found or the list ends.
 */
public class NewsDetailActivity extends QeonChatActivity {

	String articleId;
	boolean found = false;
	ImageView image;
	TextView txtTitle, txtDate, txtDesc;
	ProgressBar loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TAG = "NewsDetailActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_news_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		articleId = getIntent().getStringExtra("article_id");
		image = (ImageView) findViewById(R.id.app_news_image);
		txtTitle = (TextView) findViewById(R.id.app_news_title);
		txtDate = (TextView) findViewById(R.id.app_news_date);
		txtDesc = (TextView) findViewById(R.id.app_news_desc);
		loading = (ProgressBar) findViewById(R.id.app_news_loading);
		txtTitle.setTypeface(tfBariolBold);
		txtDesc.setTypeface(tfBariolRegular);

		EventBus.getDefault().register(this);
		// An article of the news list is shown from there: the list's screen takes every news
		// reply as its own, so asking again would put unfiltered articles into a filtered list.
		for (QeonNewsStanza.Item item : NewsListFragment.newsListItem)
			if (!found && item.getArticle_id() != null && item.getArticle_id().equals(articleId)) {
				found = true;
				show(item);
			}
		if (!found)
			NewsHelper.getNewsList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(QeonNewsStanza packet) {
		if (found)
			return;
		ArrayList<QeonNewsStanza.Item> items = packet.getListItem();
		for (QeonNewsStanza.Item item : items) {
			if (item.getArticle_id() != null && item.getArticle_id().equals(articleId)) {
				found = true;
				show(item);
				return;
			}
		}
		if (items.size() == 10) {
			QeonNewsStanza.Item last = items.get(items.size() - 1);
			NewsHelper.GetNewsLoadMore(last.getDate(), last.getCreated_date());
		} else {
			loading.setVisibility(View.GONE);
			txtDesc.setText("This article is not available.");
		}
	}

	void show(QeonNewsStanza.Item item) {
		loading.setVisibility(View.GONE);
		getSupportActionBar().setTitle(item.getCategory_name());
		txtTitle.setText(item.getTitle());
		txtDesc.setText(item.getShort_desc());
		try {
			// the date is in seconds
			txtDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date(Long.valueOf(item.getDate()) * 1000)));
		} catch (NumberFormatException e) {
			txtDate.setVisibility(View.GONE);
		}
		String picture = item.getImage_featured() != null && item.getImage_featured().length() > 0
				? item.getImage_featured() : item.getImage_thumb();
		if (picture != null && picture.length() > 0)
			ImageLoader.getInstance().displayImage(picture, image, QeonUtils.optNews);
		else
			image.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
