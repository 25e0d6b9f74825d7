/*
 * Fills one row of a product review list with the reviewer name, time, star mark, text and a
 * horizontal strip of review images. The inner ImageAdapter binds each image URL to a thumbnail
 * and shares the outer adapter's context. A tap on any thumbnail opens ViewPictureAty with the
 * review's whole URL list.
 */
package com.galnovia.jcnsyh.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.shop.model.EvaluationItem;
import com.galnovia.jcnsyh.shop.ui.ViewPictureAty;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.view.HorizontalListView;
import com.galnovia.jcnsyh.view.StarBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品评价适配器
 * 
 */
public class EvaluationAdapter extends BaseListAdapter<EvaluationItem> {
	public EvaluationAdapter(Context context) {
		super(context, R.layout.item_goods_evaluation);
	}

	@Override
	public void bindView(View convertView, List<EvaluationItem> list, int position) {
		TextView tvName = (TextView) findView(R.id.tv_name);
		TextView tvTime = (TextView) findView(R.id.tv_time);
		StarBar starBar = (StarBar) findView(R.id.ratingbar);
		TextView tvContent = (TextView) findView(R.id.tv_content);
		HorizontalListView hlvImg = (HorizontalListView) findView(R.id.hlv_img);
		tvName.setText(list.get(position).getUserName());
		tvTime.setText(list.get(position).getTime());
		// A mark text that does not parse as a decimal number shows as zero stars.
		starBar.setStarMark(MathUtils.parse(0.0, list.get(position).getMark()).floatValue());
		tvContent.setText(list.get(position).getContent());
		final List<String> images = list.get(position).getImages();
		// A null or empty list hides the strip with GONE so it takes no space. Both branches set
		// visibility, so a reused row does not keep the previous review's strip.
		if (images != null && images.size() > 0) {
			hlvImg.setVisibility(View.VISIBLE);
			// A new ImageAdapter is built on every bind, so the strip always shows this review's
			// images.
			hlvImg.setAdapter(new ImageAdapter(images));
		} else {
			hlvImg.setVisibility(View.GONE);
		}
	}

	private class ImageAdapter extends BaseListAdapter<String> {

		public ImageAdapter(final List<String> urls) {
			super(urls, EvaluationAdapter.this.context, R.layout.horizontal_list_item);
		}

		@Override
		public void bindView(View convertView, final List<String> list, int position) {
			ImageView imageView = (ImageView) findView(R.id.img_list_item);
			final String url = list.get(position);
			imageView.setTag("URL_" + url);
			ImageUtils.displayImage(url, imageView);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ViewPictureAty.class);
					// The intent carries the full list and no index, so the viewer opens at the
					// first image whichever thumbnail was tapped. The cast holds for lists built
					// as ArrayList, as EvaluateListActivity builds them.
					intent.putStringArrayListExtra("list", (ArrayList<String>) list);
					context.startActivity(intent);
				}
			});

		}

	}

}
