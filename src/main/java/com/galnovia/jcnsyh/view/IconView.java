/*
 * A tab item built from an inflated layout with an icon, a label and a new-message dot. The
 * constructor reads the label, a selected icon, a grey icon, the dot flag and an initial state
 * from XML attributes. If only one icon is given, it is used for both states. setState shows the
 * selected icon and main-colour label when the state is NOW, and the grey icon and grey label for
 * any other value. Callers switch tabs through setState and toggle the dot through setHasnew.
 */
package com.galnovia.jcnsyh.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;

/**
 * 自定义tab图标view
 *
 * @ClassName: IconView
 */
public class IconView extends RelativeLayout {

    // 全局
    private Context context;
    /**
     * Only NOW is tested; UN_NOW, like any other value, gives the grey look.
     */
    public static final int NOW = 0;
    public static final int UN_NOW = 1;
    // 控件
    private TextView mTvName;
    private ImageView mIvIco;
    private ImageView mIvPoint;

    // 数据
    /** 文字 */
    private String name = "";
    /** 当前状态 */
    private int type = -1;
    /** 有图景图片 */
    private int res = 0;
    /** 无景图片 */
    private int resgray = 0;
    /** 是否有信息提示 */
    private boolean hasnew = false;

    public IconView(Context context) {
        // With no attributes, the name stays empty, both icons stay 0 and the state stays -1 until
        // setState is called.
        this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Attaching to this view puts the layout's children inside this RelativeLayout, so the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.icon_view, this, true);
        mIvIco = (ImageView) findViewById(R.id.iv_ico);
        mIvPoint = (ImageView) findViewById(R.id.iv_point);
        mTvName = (TextView) findViewById(R.id.tv_name);

        //向系统取值，来设置自己变量
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.icon);
        int n = a.getIndexCount();
        for (int i = 0; i < n; ++i) {

            int attr = a.getIndex(i);// 向系统取出的值
            // Cases are raw positions in the icon styleable array and must match its generated
            // order: 0 name, 1 selected icon, 2 grey icon, 3 dot flag, 4 state.
            switch (attr) {
                case 0:
                    setName(a.getString(attr));
                    break;
                case 1:
                    res = a.getResourceId(attr, 0);
                    break;
                case 2:
                    resgray = a.getResourceId(attr, 0);
                    break;
                case 3:
                    setHasnew(a.getBoolean(attr, false));
                    break;
                case 4:
                    setState(a.getInt(attr, UN_NOW));
                    break;
                default:
                    break;
            }
        }
        // 至少要设置一张图
        if (res == 0 && resgray != 0) {
            // Only a grey icon was given, so it also serves as the selected icon; if neither is
            // given, both stay 0.
            res = resgray;
        } else if (res != 0 && resgray == 0) {
            // Only a selected icon was given, so it also serves as the grey icon.
            resgray = res;
        }
        // Returns the TypedArray for reuse; this must come after the last read from it.
        a.recycle();
    }



// ############################## 接口 ##############################

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null becomes an empty string, so getName never returns null.
        this.name = (name == null) ? "" : name;
        mTvName.setText(this.name);
    }

    public ImageView getIvIco() {
        return mIvIco;
    }

    public void setState(int type) {
        this.type = type;
        // Both resources are 0 only when no icon attribute was set; the image is then left as it
        // is, while the label colour still changes.
        if(res != 0 && resgray != 0) {
            mIvIco.setImageResource((type == NOW) ? res : resgray);
        }
        mTvName.setTextColor(context.getResources().getColor((type == NOW) ? R.color.mainColor : R.color.tab_word_gray));

    }

    public int getState() {
        return type;
    }

    public boolean isHasnew() {
        return hasnew;
    }

    public void setHasnew(boolean hasnew) {
        this.hasnew = hasnew;
        // INVISIBLE keeps the dot's space in the layout, so showing or hiding it does not shift
        // the icon or the label.
        mIvPoint.setVisibility((hasnew) ? View.VISIBLE : View.INVISIBLE);
    }


}
