/*
 * Single host activity that shows one of several fragments in R.id.fl_comm, chosen by the int
 * "TAG" extra. The bundle under "frgmData" becomes the fragment's arguments. The activity hands
 * backListener to the inherited registerAction for its own action string. When that callback runs,
 * the current fragment gets the intent's extras through FragmentCallback.back, if it implements
 * that interface. Activity results are passed on to the shown fragment.
 */
package com.galnovia.jcnsyh.uicommon.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.home.ShopListFrgm;
import com.galnovia.jcnsyh.seller.account.ui.SellerAccountFragment;
import com.galnovia.jcnsyh.seller.recommendedcard.ui.RecommendOpenCardFrgm;
import com.galnovia.jcnsyh.seller.checking.ui.ReconcileResultFragment;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.user.account.ui.AccountInfoFragment;
import com.galnovia.jcnsyh.user.account.ui.ScoreResultFragment;

public class CommonFrgmAty extends BaseActivity{

	private FragmentTransaction transaction;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_frgm_aty);

		Intent intent = getIntent();
		// Null when the caller passed no data, in which case the fragment gets null arguments.
		Bundle extral =  intent.getBundleExtra("frgmData");
		Fragment fragment = createFragment(intent.getIntExtra("TAG", -1));
		showFragment(fragment, extral);
		registerAction(new Intent("com.galnovia.jcnsyh.common.ui.CommonFrgmAty"), backListener);
		
	}
	
	private Fragment createFragment(int type) {
		Fragment fragment = null;
		// -1 means no "TAG" extra was sent, so the activity finishes. 1 and 2 both open
		// SellerAccountFragment. An unknown value returns null, and showFragment then leaves the
		// container empty.
		switch (type) {
		case -1:
			finish();
			break;
		case 1:
			fragment = new SellerAccountFragment();
			break;
		case 2:
			fragment = new SellerAccountFragment();
			break;
		case 3:
			fragment = new AccountInfoFragment();
			break;
		case 4:
			fragment = new ShopListFrgm();
			break;
		case 5:
			fragment = new RecommendOpenCardFrgm();
			break;
		case 6:
			fragment = new ReconcileResultFragment();
			break;
		case 7:
			fragment = new ScoreResultFragment();
			break;

		default:
			break;
		}
		return fragment;
	}

	private void showFragment(Fragment fragment, Bundle data) {
		if (fragment != null) {
			fragment.setArguments(data);
			// replace, so any fragment already in fl_comm is removed before the new one is added.
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fl_comm, fragment);
			transaction.commit();
		}
	}


	public static void start(Activity activity, int tag) {
		startWithData(activity,tag,null);

	}
	public static void startWithData(Activity activity, int tag,Bundle data) {
		if(activity!=null){
			Intent intent = new Intent(activity, CommonFrgmAty.class);
			intent.putExtra("TAG", tag);
			// The extra is left out for null data, so getBundleExtra returns null in onCreate.
			if(data!=null){
				intent.putExtra("frgmData", data);
			}
			activity.startActivity(intent);
		}
	}
	
	private final ActionCallback backListener = new ActionCallback() {
		
		@Override
		public void onAction(Intent intent) {
			// Looks up the fragment when the broadcast arrives, so a fragment that replaced the
			// first one still gets the call.
			Fragment currFragment = getFragmentManager().findFragmentById(R.id.fl_comm);
			if (currFragment!=null && currFragment instanceof FragmentCallback) {
				((FragmentCallback)currFragment).back(intent.getExtras());
			}
			
		}
	};

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment fragment = getFragmentManager().findFragmentById(R.id.fl_comm);
		if (fragment != null) {
			// The platform does not deliver results to this fragment when it started the activity
			// through the host, so the host hands them on.
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	};
	
	public interface FragmentCallback{
		public void back(Bundle bundle);
	}
}
