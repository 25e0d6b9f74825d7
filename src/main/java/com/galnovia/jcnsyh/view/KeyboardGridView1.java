/*
 * Shows a three-column numeric keypad whose cells come from key tokens and reports each tap with
 * its position and token. Tokens set through setKeyboardType or setData live in items, which
 * KeyAdapter reads on each bind to style the cell and attach a tap handler. There is no common
 * reset step: each token branch sets only the attributes it names, and only the delete and plain
 * branches put back the inflation-time defaults. The adapter is created before the first
 * setKeyboardType call because setData notifies it.
 */
package com.galnovia.jcnsyh.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class KeyboardGridView1 extends GridView {

    private List<String> items;
    /**
     * Twelve tokens per layout, read row by row into three columns. In keysDefault, position 9 is
     * "00", 10 is "0" and 11 is delete.
     */
    private final String[] keysDefault = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "00", "0", "gridview_delete"};
    private final String[] keysSpace = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "gridview_space", "0", "gridview_delete"};
    private final String[] keysSure = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "gridview_delete", "0", "gridview_sure"};
    private final String[] keysWithX = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "X", "gridview_delete"};

    private int numColumns = 3;
    private int keyboardType = 0;//默认键盘

    private Context context;
    private KeyAdapter adapter;
    private KeyItemClickListener itemClickListener = null;
    private ItemViewListener itemViewListener = null;

    public void setOnGetItemViewListener(ItemViewListener listener) {
        itemViewListener = listener;
    }

    public void setOnItemClickListener(KeyItemClickListener listener) {
        itemClickListener = listener;
    }

    public KeyboardGridView1(Context context) {
        this(context, null);
    }

    public KeyboardGridView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Replaces items with a new list of the given tokens and rebuilds the grid; calling it with no
     * arguments gives an empty keypad.
     */
    public void setData(String... keys) {
        items = new ArrayList<>();
        for (String item : keys) {
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    private void init() {
        setNumColumns(numColumns);
        setVerticalSpacing(3);
        setHorizontalSpacing(3);
        setBackgroundColor(Color.parseColor("#d9d9d9"));
        setSoundEffectsEnabled(true);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setKeyboardType, since setData calls notifyDataSetChanged on the
        // adapter.
        adapter = new KeyAdapter(context);
        setKeyboardType(keyboardType);
        setAdapter(adapter);
    }

    /**
     * Values 0 to 3 pick the default, blank-key, X-key and confirm layouts. Any other value keeps
     * the current tokens, and the value is not stored.
     */
    public void setKeyboardType(int keyboardType) {
        switch (keyboardType){
            case 0://默认键盘
                setData(keysDefault);
                break;
            case 1://有空格键盘
                setData(keysSpace);
                break;
            case 2://有字母X部分键盘
                setData(keysWithX);
                break;
            case 3://有确定键盘
                setData(keysSure);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // An AT_MOST height far beyond any screen makes the grid measure every row instead of
        // scrolling. The shift by two keeps the size clear of the two mode bits MeasureSpec packs
        // into the int.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private class KeyAdapter extends BaseAdapter {

        private Context context;

        public KeyAdapter(Context mContext) {
            this.context = mContext;
        }

        @Override
        public int getCount() {
            // items is null until the first setData, and zero cells are shown then.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            KeyViewHolder holder;
            // Inflates only when there is no recycled view. The background, colors and size read
            // here are the layout's own, and the delete and plain branches put them back.
            if (convertView == null) {
                holder = new KeyViewHolder();
                convertView = View.inflate(context, R.layout.keyboard_grid_item1, null);
                holder.keyText = (TextView) convertView.findViewById(R.id.btn_keys);
                holder.deleteView = (RelativeLayout) convertView.findViewById(R.id.imgDelete);
                // The Drawable object itself is kept, so every plain-key binding of this cell sets
                // the same instance back.
                holder.defaultBackground = holder.keyText.getBackground();
                holder.defaultTextColors = holder.keyText.getTextColors();
                holder.defaultTextSize = holder.keyText.getTextSize();
                convertView.setTag(holder);
            } else {
                holder = (KeyViewHolder) convertView.getTag();
            }

            // Captured by the click handler below, so a tap reports the token this cell was bound
            // to.
            final String key = items.get(position);
            if (key != null) {
                // The space and point branches change only visibility and, for point, the text.
                // Other styling stays as the recycled view left it.
                if ("gridview_space".equals(key)) {//空格键,影藏数字和删除灰阶部分
                    holder.deleteView.setVisibility(INVISIBLE);
                    holder.keyText.setVisibility(INVISIBLE);
                } else if ("gridview_point".equals(key)) {//点
                    holder.deleteView.setVisibility(INVISIBLE);
                    holder.keyText.setVisibility(VISIBLE);
                    holder.keyText.setText(".");
                } else if ("gridview_delete".equals(key)) { //删除键
                    holder.deleteView.setVisibility(VISIBLE);
                    holder.keyText.setVisibility(VISIBLE);
                    holder.keyText.setBackgroundColor(Color.parseColor("#f6f6f7"));
                    holder.keyText.setText("");
                    holder.keyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
                    holder.keyText.setTextColor(holder.defaultTextColors);
                } else if ("gridview_sure".equals(key)) { //确定按钮
                    holder.keyText.setBackgroundResource(R.drawable.keyboard_sure_selector);
                    holder.deleteView.setVisibility(INVISIBLE);
                    holder.keyText.setVisibility(VISIBLE);
                    holder.keyText.setText("确认");
                    // Applied as pixels, so the DensityUtil.dpToPx result is used unchanged.
                    holder.keyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(context, 40.0f));
                    holder.keyText.setTextColor(Color.WHITE);
                } else if ("gridview_custom".equals(key)) { //自定义,通过接口回调
                    if (itemViewListener != null) {
                        itemViewListener.onCustomItemView(position, holder);
                    }
                } else {//普通按键，比如数字0~9
                    holder.deleteView.setVisibility(INVISIBLE);
                    holder.keyText.setVisibility(VISIBLE);
                    holder.keyText.setText(key);
                    holder.keyText.setBackgroundDrawable(holder.defaultBackground);
                    holder.keyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
                    holder.keyText.setTextColor(holder.defaultTextColors);
                }
            }
            // Replaced on every bind. itemClickListener is looked up at tap time, so it can be set
            // later.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onKeyClick(position, key);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * keyText and deleteView are public for ItemViewListener, while the saved defaults stay
     * private to the view.
     */
    public final class KeyViewHolder {
        public TextView keyText;
        public RelativeLayout deleteView;
        private Drawable defaultBackground;
        private ColorStateList defaultTextColors;
        private float defaultTextSize;
    }

    public interface ItemViewListener {
        public void onCustomItemView(int position, KeyViewHolder holder);
    }

    public interface KeyItemClickListener {
        public void onKeyClick(int position, String value);
    }
}
