/*
 * Shows one or more string lists in a popup window under an anchor view. The constructor inflates
 * pop_list and wires its dismiss area and spacer to close the window. showChoices then adds a list
 * column to the layout's container, and showAsDropDown or showDimmed set that layout as content,
 * size the window from the anchor and show it. Item clicks pass the position and text to the
 * caller's listener and can also close the popup.
 */
package com.galnovia.jcnsyh.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.view.ListViewForScrollView;

public class ListPopup extends PopupWindow {

    private Context   context;
    /* 弹窗布局 */
    private View      rootView;
    /**
     * Set to rootView by showAsDropDown just before the window is shown.
     */
    private View      dropView;
    private LinearLayout listContainer, dismissArea;
    /**
     * Stored by showDimmed only when a non-null view is passed; dismiss reads it.
     */
    private View anchor;

    /**
     * Callback for item clicks. It receives the clicked index and the string at that index in the
     * array passed to showChoices.
     */
    public interface ItemSelectListener {
        public void onItemSelected(int position, String item);
    }

    public ListPopup(Context context) {
        super(context);
        this.context = context; 
        
        initViews();
    }

    /**
     * 初始化配置界面
     */
    private void initViews() {
    	rootView = View.inflate(context, R.layout.pop_list, null);
    	listContainer = (LinearLayout) rootView.findViewById(R.id.ll_list);
    	dismissArea = (LinearLayout) rootView.findViewById(R.id.ll_dismiss);
    	
    	// One listener is shared by the dismiss area and the v_space view, so tapping either one
    	// closes the popup.
    	View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListPopup.this.dismiss();
			}
		};
    	
		dismissArea.setOnClickListener(l);
		rootView.findViewById(R.id.v_space).setOnClickListener(l);
    }

    public void showChoices(boolean dismissOnSelect, ItemSelectListener listener, final String... items) {
        // A null or empty item list adds nothing.
        if (items == null || items.length < 1) return;
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_search_way_text, items);
        ListView listView = new ListViewForScrollView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.Spinner_gray)));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) 
					listener.onItemSelected(position, items[position]);
				
		    	if (dismissOnSelect) {
		    		ListPopup.this.dismiss();
		    	}
			}
		});
        // Marks the first item as selected from the start.
        listView.setItemChecked(0, true);
        
        // Width 0 with weight 1 means each showChoices call appends another list and all lists
        // share the container width equally; e.g. two calls give two half-width columns.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1); 
        listContainer.addView(listView, layoutParams);
    }

    public View createRootView(View anchorView) {
    	View newRootView = View.inflate(context, R.layout.pop_list, null);
    	// Points listContainer and dismissArea at the new layout, so later showChoices calls fill
    	// the returned view while rootView and its wiring stay unchanged.
    	listContainer = (LinearLayout) newRootView.findViewById(R.id.ll_list);
    	dismissArea = (LinearLayout) newRootView.findViewById(R.id.ll_dismiss);
    	
    	View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListPopup.this.dismiss();
			}
		};
    	
		dismissArea.setOnClickListener(l);
		newRootView.findViewById(R.id.v_space).setOnClickListener(l);
    	
    	return newRootView;
    }

    /**
     * 下拉式弹出pop菜单
     */
    @Override
    public void showAsDropDown(View anchorView) {
        dropView = rootView;
        if (dropView != null) {
            // 设置背景
            setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            setContentView(dropView);
            
            // Uses the anchor's declared layout width, which can be a pixel size or the
            // MATCH_PARENT or WRAP_CONTENT constant.
            setWidth(anchorView.getLayoutParams().width);
            setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            super.showAsDropDown(anchorView);
        }
    }

	/**
	 * 显示列表，并变暗背景
	 * @param anchorView 显示列表的锚点View，即下拉的View
	 * @param anchor 需要变暗显示的View
	 */
	public void showDimmed(View anchorView, View anchor) {
        // 设置背景
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        setContentView(rootView);
		setBackgroundAlpha(0.7f);
        
        setWidth(anchorView.getLayoutParams().width);
        // The height here is MATCH_PARENT, so the window takes the full height instead of wrapping
        // its lists as showAsDropDown does.
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		
        super.showAsDropDown(anchorView);
        
        if (anchor != null)
        	this.anchor = anchor;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		// Resets the dim level set by showDimmed after every dismissal, whether it comes from a
		// tap or from a selection.
		setBackgroundAlpha(1f); //透明度
		if (this.anchor != null) {
		}
	}

	/**
	 * 背景透明度，目前不做处理
	 */
	private void setBackgroundAlpha(float bgAlpha) {
	}

}
