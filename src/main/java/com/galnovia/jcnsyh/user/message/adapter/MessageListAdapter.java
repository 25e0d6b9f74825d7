/*
 * Renders each MessageItem as a row with a content line, a title line, a date and an unread dot. A
 * tap on a row marks it read, reports its id to the server and opens MessageDetailsActivity with
 * the row's text, id and status.
 */
package com.galnovia.jcnsyh.user.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.user.message.model.MessageItem;
import com.galnovia.jcnsyh.user.message.ui.MessageDetailsActivity;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListAdapter extends BaseListAdapter<MessageItem> {


	public MessageListAdapter(Context context) {
		super(context, R.layout.item_message_details);

	}

	@Override
	public void bindView(View view, List<MessageItem> objects, int i) {

		ImageView redPoint = (ImageView) findView(R.id.message_redpoint);
		TextView message_content = (TextView) findView(R.id.message_content);
		TextView message_title = (TextView) findView(R.id.message_title);
		TextView message_date = (TextView) findView(R.id.message_date);

		// Title and body are set crosswise here and also crosswise when MessageTabFragment parses
		// the JSON. The net effect is that the content view shows the server's "content" field and
		// the title view shows its "title" field.
		message_content.setText(objects.get(i).getTitle());
		message_title.setText(objects.get(i).getBody());
		message_date.setText(objects.get(i).getTime());
		// Only the exact string "01" shows the dot; "02", null or any other value hides it. Both
		// branches set visibility, so a recycled row never keeps a stale dot.
		if("01".equals(((MessageItem) getItem(i)).message)){
			redPoint.setVisibility(View.VISIBLE);
		}else{
			redPoint.setVisibility(View.GONE);
		}

		bindClickListener(view);
	}

	@Override
	protected void onItemClick2(View view, int i) {

		((MessageItem)getItem(i)).message = "02";
		// Redraws the list at once so the dot is gone before the details screen opens.
		notifyDataSetChanged();

		// The response is ignored: the request only reports the id, and the details screen opens
		// without waiting for it.
		HttpHelper.get(ServerUrls.OrderUrls.shareUrl + "?msgId=" + ((MessageItem)getItem(i)).code,
				new ResponseCallback() {
					@Override
					public void onSuccess(JSONObject result) throws JSONException {
					}
		});

		String content = getItem(i).getTitle();
        String title = getItem(i).getBody();
        String time = getItem(i).getTime();

		Intent intent = new Intent(context, MessageDetailsActivity.class);
        intent.putExtra("content",content);
        intent.putExtra("title",title);
        intent.putExtra("time",time);
		intent.putExtra("msgId", ((MessageItem)getItem(i)).code);
		// The status is already "02" here, because the tap changed it above.
		intent.putExtra("readStatus", ((MessageItem)getItem(i)).message);
        context.startActivity(intent);
	}
}
