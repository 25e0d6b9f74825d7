/*
 * Binds a list of loan-marketing records (MKLoanDetailBean) to rows of the marketing_deposit_item
 * layout, relabelling its amount titles for loans. getView recycles rows through ViewHolder, which
 * is stored as the row's tag. Each row shows the contact, phone, formatted creation time, status,
 * issued and requested amounts in ten-thousands, any granted reward, and feedback text.
 */
package com.galnovia.jcnsyh.trash.marketing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.model.CreateTimeEntity;
import com.galnovia.jcnsyh.model.MKLoanDetailBean;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.Time;

import java.util.ArrayList;

public class MarketingLoanDetailAdapter extends BaseAdapter{

	private ArrayList<MKLoanDetailBean> arraylist;
	private Activity mActivity;
	public MarketingLoanDetailAdapter(ArrayList<MKLoanDetailBean> arraylist,
			Activity mActivity) {
		super();
		this.arraylist = arraylist;
		this.mActivity = mActivity;
	}
	@Override
	public int getCount() {
		return arraylist.size();
	}
	@Override
	public MKLoanDetailBean getItem(int position) {
		return arraylist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a newly inflated row looks up its child views; a recycled row gets them back from
		// its tag.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.marketing_deposit_item, null);
			holder.tv_mk_contact = (TextView) convertView.findViewById(R.id.tv_mk_contact);
			holder.tv_mk_phone = (TextView) convertView.findViewById(R.id.tv_mk_phone);
			holder.tv_mk_time = (TextView) convertView.findViewById(R.id.tv_mk_time);
			holder.tv_mk_state = (TextView) convertView.findViewById(R.id.tv_mk_state);
			holder.tv_mk_realyuan = (TextView) convertView.findViewById(R.id.tv_mk_realyuan);
			holder.tv_mk_rec = (TextView) convertView.findViewById(R.id.tv_mk_rec);
			holder.tv_reward_yuan = (TextView) convertView.findViewById(R.id.tv_reward_yuan);
			holder.tv_reward_num = (TextView) convertView.findViewById(R.id.tv_reward_num);
			holder.tv_mk_real_title = (TextView) convertView.findViewById(R.id.tv_mk_real_title);
			holder.tv_mk_rec_title = (TextView) convertView.findViewById(R.id.tv_mk_rec_title);
			holder.tv_mk_real = (TextView) convertView.findViewById(R.id.tv_mk_real);
			holder.tv_reward_no = (TextView) convertView.findViewById(R.id.tv_reward_no);
			holder.tv_amount_no = (TextView) convertView.findViewById(R.id.tv_amount_no);
			holder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
			
			convertView.setTag(holder); // 将布局对象放入缓存
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//显示数据
		CreateTimeEntity time = getItem(position).getCreateTime();//实体内部类

		// The titles are set on every bind because the shared layout is also used for other
		// marketing types.
		holder.tv_mk_real_title.setText("发放金额");
		holder.tv_mk_rec_title.setText("申贷金额");
		
		holder.tv_mk_contact.setText(getItem(position).getContact());
		holder.tv_mk_phone.setText("  "+getItem(position).getTelephone());
		long data = time.getTime();
		holder.tv_mk_time.setText(Time.format(data));// 时间戳
		// A reward amount shows only when it is positive and the grant code is "02". Otherwise the
		// "no reward" view is shown and the amount and unit views are hidden, which also resets
		// recycled rows.
		if(getItem(position).getAwardMoney() > 0 && "02".equals(getItem(position).getAwardGrant())){
			holder.tv_reward_num.setText(""+MathUtils.format(getItem(position).getAwardMoney()));
			holder.tv_reward_no.setVisibility(View.GONE);
			holder.tv_reward_num.setVisibility(View.VISIBLE);
			holder.tv_reward_yuan.setVisibility(View.VISIBLE);
		}else{
			holder.tv_reward_no.setVisibility(View.VISIBLE);
			holder.tv_reward_num.setVisibility(View.GONE);
			holder.tv_reward_yuan.setVisibility(View.GONE);
		}
		
		// Amounts are divided by 10000.0 for display, for example 250000 becomes 25 before
		// formatting.
		double actualAmount = getItem(position).getActualAmount()/10000.0;
		holder.tv_mk_realyuan.setText(""+MathUtils.format(actualAmount));
		holder.tv_mk_rec.setText(MathUtils.format(getItem(position).getRecAmount()/10000.0));
		// A missing status value is shown as "未知".
		String strName = getItem(position).getStatusValue();
		if(strName == null){
			strName ="未知";
		}
		holder.tv_mk_state.setVisibility(View.VISIBLE);
		holder.tv_mk_state.setText(strName);
		// Feedback is treated as absent when it is null or the literal string "null". Its time is
		// added in brackets only when it is present and not "0", for example "ok(12)".
		if(getItem(position).getFeedback() != null && !getItem(position).getFeedback().equals("null")){
			if(getItem(position).getFeedbackTime() != null && !getItem(position).getFeedbackTime().equals("0") ){
				holder.tv_tips.setText(getItem(position).getFeedback()+"("+getItem(position).getFeedbackTime()+")");
			}else{
				holder.tv_tips.setText(getItem(position).getFeedback());
			}
		}else{
			holder.tv_tips.setText("暂无内容");
		}
		
		return convertView;
	}

	/**
	 * View 盒子， 用以提高加载速度
	 */
	static class ViewHolder {
		TextView tv_mk_contact;
		TextView tv_mk_phone;
		TextView tv_mk_time;
		TextView tv_mk_state; // 营销状态
		TextView tv_mk_realyuan; // 发放金额
		TextView tv_reward_yuan;
		private TextView tv_mk_real_title;//发放金额
		private TextView tv_mk_rec_title; //申贷金额
		private TextView tv_mk_real;
		TextView tv_mk_rec;
		TextView tv_reward_num;
		private TextView tv_reward_no;
		private TextView tv_amount_no;
		private TextView tv_tips;
	}

}
