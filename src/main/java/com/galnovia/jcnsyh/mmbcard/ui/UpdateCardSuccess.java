/*
 * Shows the success page after a co-branded card upgrade: it reads an int "card_level" extra,
 * turns it into a level name, and shows the name in two text views. The back control finishes the
 * activity.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;

/**
 * 联名卡升级成功页面
 */
public class UpdateCardSuccess extends BaseActivity implements View.OnClickListener{

	/** 标题栏*/
	private TextView title;
	/** 会员卡等级*/
	private TextView updatecard_level_tv;
	/** 升级之后的会员卡等级*/
	private TextView vipcard_level_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.udpate_vipdcard_sucess);
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initViews();
		initData();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		title = (TextView)findViewById(R.id.title);
		updatecard_level_tv = (TextView)findViewById(R.id.updatecard_level_tv);
		vipcard_level_tv = (TextView)findViewById(R.id.vipcard_level_tv);
		findViewById(R.id.surrounding_back).setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		title.setText("联名卡升级");
		Bundle bundle = getIntent().getExtras();
		// Without extras, both level views keep their layout text.
		if (bundle!=null) {
			// getInt returns 0 when the key is missing, and 0 maps to an empty name.
			int level = bundle.getInt("card_level");
			String res =  getLevel(level);
			updatecard_level_tv.setText(res);
			vipcard_level_tv.setText("恭喜晋升为"+res);
		}
	}
	
	/**
	 * 根据等级返回字符
	 * @param level 等级
	 */
	private String getLevel(int level){
		// Only levels 1 and 2 have names; any other value gives "", so the second view then reads
		// just "恭喜晋升为".
		String s = "";
		switch (level) {
		case 1:
			s = "黄金会员";
			break;
		case 2:
			s = "白金会员";
			break;
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.surrounding_back:
			finish();
			break;
		}
		
	}
}
