/*
 * Binds a list of article records to recycled list rows, one row per article, showing title,
 * intro, read/share/like counts, a picture and a mark icon. The constructor takes the shared
 * image-loader instance and builds one set of display options that caches in memory and on disk
 * and shows a blank drawable while loading, for an empty address or on failure. getView reuses a
 * row and its ViewHolder when the list hands one back. Tapping a row opens that article's address
 * in the web activity.
 */
package com.rallavik.myzke.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallavik.myzke.R;
import com.rallavik.myzke.bean.ArticleBack;
import com.rallavik.myzke.ui.RoundAngleImageView;
import com.rallavik.myzke.ui.WebActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class IndexItmAdapter extends BaseAdapter{

	/**
	 * The list is kept by reference. A null list counts as empty in getCount.
	 */
	private List<ArticleBack.ArticleListBean> list;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public IndexItmAdapter(List<ArticleBack.ArticleListBean> list,Context context)
	{
		this.list = list;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		// RGB_565 stores each pixel in two bytes instead of four, which halves decoded bitmap
		// memory but drops the alpha channel.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.blank)
				.showImageForEmptyUri(R.drawable.blank)
				.showImageOnFail(R.drawable.blank)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The item id is simply the position.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup root) {
		ViewHolder holder;
		// A fresh row is inflated once and its child views are looked up once. The tag stores the
		// holder so that later reuses skip findViewById.
		if(convertView == null)
		{
			convertView = View.inflate(context,R.layout.ccb_itm_index, null);
			holder = new ViewHolder();
			holder.ivPic = (RoundAngleImageView) convertView.findViewById(R.id.iv_index_itm_pic);
			holder.ivMark = (RoundAngleImageView) convertView.findViewById(R.id.iv_index_itm_mark);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_index_itm_title);
			holder.tvIntro = (TextView) convertView.findViewById(R.id.tv_index_itm_intro);
			holder.tvRead = (TextView) convertView.findViewById(R.id.tv_index_itm_read);
			holder.tvShare = (TextView) convertView.findViewById(R.id.tv_index_itm_share);
			holder.tvLike = (TextView) convertView.findViewById(R.id.tv_index_itm_like);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ArticleBack.ArticleListBean article = list.get(i);
		
		holder.tvTitle.setText(article.getTitle());
		holder.tvIntro.setText(article.getIntro());
		// The counts are joined with an empty string so setText receives text. A bare int would be
		// taken as a string resource id.
		holder.tvRead.setText(article.getRead_num() + "");
		holder.tvShare.setText(article.getShare_num() + "");
		holder.tvLike.setText(article.getLike_num() + "");
		imageLoader.displayImage(article.getPic_url(), holder.ivPic,options);
		
		// The listener is replaced on every bind, so a recycled row opens the article it shows
		// now, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WebActivity.startWebActivity(context, article.getUrl());
			}
		});
		
		// The mark icon uses the loader's default options rather than the blank-placeholder set
		// built in the constructor.
		imageLoader.displayImage(article.getIcon_url(), holder.ivMark);
		return convertView;
	}
	
	class ViewHolder{
		RoundAngleImageView ivPic;
		RoundAngleImageView ivMark;
		TextView tvTitle;
		TextView tvIntro;
		TextView tvRead;
		TextView tvShare;
		TextView tvLike;
	}
	
}
