/*
 * Draws a membership card: a stretched background image fills the layout, and the shop name, card
 * number, discount and bank name with its logo are painted over it. The constructor reads bank
 * details from C.info and creates the image child. init() stores the card data, picks the tier
 * colour and background, then requests a redraw. dispatchDraw() measures the content area and
 * paints each text piece at a size proportional to the content height.
 */
package com.galnovia.jcnsyh.view.vip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.C;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;

public class VIPView extends LinearLayout 
{
	private String name = "";
	private String bankName = "";
	private Bitmap bankLogo = null;
	private String discount = "";
	private String cardNumber = "";
	/**
	 * Content-area bounds, set on every dispatchDraw and left at -1 until the first draw.
	 */
	private int height = -1;;
	private int width = -1;
	private int left = -1;
	private int top = -1;
	private int right = -1;
	private int bottom = -1;
	private ImageView iv;
	private int mColor = Color.GRAY;
	/**
	 * Tier colours indexed by cardType - 1; only the bank name uses the resulting mColor.
	 */
	private final String[] clors = new String[]{
		"#999999",//普通
		"#999999",//金卡
		"#999999",//白金卡
		"#999999",//钻石卡
	};
	
	public VIPView(Context context)
	{
		this(context, null);
	}
	
	public VIPView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.bankName = C.info.bankName;
		this.bankLogo = C.info.bankLogo;
		if(this.bankLogo == null)
		{
			// Falls back to the app logo so drawBankName always has a bitmap to scale.
			this.bankLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
		}
		this.setOrientation(LinearLayout.HORIZONTAL);
		iv = new ImageView(context, attrs);
		// FIT_XY stretches the background to the card's exact bounds, and the -1 layout params
		// make the image match the parent in both directions.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(iv, new LayoutParams(-1, -1));
	}
	
	/**
	 * @param name 店铺名称，超过10个字符时截断
	 * @param discount 优惠信息
	 * @param cardNumber 卡号
	 * @param cardType 卡类型，从1开始，超出范围时取最近的有效值
	 * @param imgUrl 背景图片链接
	 */
	public void init(String name, String discount, String cardNumber, int cardType, String imgUrl)
	{
		if(name == null)
		{
			this.name = "";
		}else if(name.length() > 10)
		{
			// A 12-character name becomes its first 10 characters plus an ellipsis.
			this.name = name.substring(0, 10) + "…";
		}else
		{
			this.name = name;
		}

		this.discount = discount;
		this.cardNumber = cardNumber;
		// Clamps cardType into the array, so 0 maps to index 0 and 7 maps to min(3, 6) = 3.
		mColor = Color.parseColor(clors[Math.max(Math.min(clors.length - 1, cardType - 1), 0)]);
		final int[] bg_res = new int[]{
				R.drawable.ordinary_676, //普通
				R.drawable.gold_676,//金卡
				R.drawable.platinum_676, //白金卡
				R.drawable.diamond_676, //钻石卡
				R.drawable.zero_676, //0折卡
		};
		// This array has five entries, so cardType 5 selects the last background while the colour
		// clamps at index 3; the resource is passed as the placeholder.
		ImageUtils.displayImageWithPlaceholder(imgUrl, iv, bg_res[Math.max(Math.min(bg_res.length - 1, cardType - 1), 0)]);
		this.invalidate();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Children draw first, so all text lands on top of the background image.
		super.dispatchDraw(canvas);
		this.width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
		this.height = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
		this.left = this.getPaddingLeft();
		this.top = this.getPaddingTop();
		this.right = width + left;
		this.bottom = height + top;
		// Skips painting until layout gives a positive content height, since every text size
		// derives from it.
		if(this.height > 0)
		{
			this.drawShopName(canvas);
			this.drawCardNumber(canvas);
			this.drawDiscount(canvas);
			this.drawBankName(canvas);
		}
	}

	private void drawBankName(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(mColor);
		paint.setAntiAlias(true);
		// Text sizes scale with height: at 260 px, this gives 20, the shop name 26, the card
		// number about 21.7 and the discount 40.
		float textSize = height/13f;
		paint.setTextSize(textSize);
		Typeface font = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL);
		paint.setTypeface(font);
		float tw = paint.measureText(bankName);
		// Right-aligns the name half a text size in from the right edge, inset again by the right
		// padding.
		canvas.drawText(bankName, right - tw - textSize/2 - this.getPaddingRight(), bottom - textSize - this.getPaddingBottom(), paint);
		// 银行图标画在银行名称左侧
		Bitmap b = ImageUtils.scaleBitmap(bankLogo, textSize, textSize);
		// A square logo one text size wide ends a quarter text size before the name's left edge.
		canvas.drawBitmap(b, right - tw - textSize*7/4f - this.getPaddingRight(), bottom - 1.85f*textSize - this.getPaddingBottom(), null);
	    canvas.save(Canvas.ALL_SAVE_FLAG);
	    canvas.restore();
	}

	private void drawDiscount(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#ff4600"));
		paint.setAntiAlias(true);
		float textSize = height/6.5f;
		paint.setTextSize(textSize);
		Typeface font = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.ITALIC);
		paint.setTypeface(font);
		// Draws only when the value passes the ParamUtils check and is below 10.
		if(ParamUtils.isMatched(discount, 2) && Double.valueOf(discount) < 10)
		{
			discount = MathUtils.format(Double.valueOf(discount), "0.0#");
			if(discount.length() > 0)
			{
				// 整数部分用大号字，小数部分和“折”用小号字
				int point = discount.indexOf(".");
				// If the text is formatted as "8.5", point is 1, so "8" is drawn large and ".5折"
				// follows at 0.6 times the size.
				String sta = (point > 0)?discount.substring(0, point) : discount;
				canvas.drawText(sta, left + textSize/2 + getPaddingLeft(), bottom - textSize/4 - this.getPaddingBottom(), paint);
				float tw = paint.measureText(sta);
				// A value with no decimal point gets ".0" appended, so it always shows a
				// fractional part.
				String s = (point > 0)?discount.substring(point) : ".0";
				paint.setTextSize(0.6f * textSize);
				canvas.drawText(s + "折", left + textSize/2 + tw + getPaddingLeft(), bottom - textSize/4 - this.getPaddingBottom(), paint);
			}
		}
	}

	private void drawCardNumber(Canvas canvas)
	{
		// Nothing is drawn for a null or empty card number.
		if(cardNumber != null && !cardNumber.equals(""))
		{
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			float textSize = height/12f;
			paint.setTextSize(textSize);
			float tw = paint.measureText(cardNumber);
			Typeface font = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL);
			paint.setTypeface(font);
			canvas.drawText(cardNumber, right - tw - textSize - this.getPaddingRight(), bottom - textSize*7/2 - this.getPaddingBottom(), paint);
		}
	}

	private void drawShopName(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		float textSize = height/10f;
		paint.setTextSize(textSize);
		Typeface font = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL);
		paint.setTypeface(font);
		// The baseline sits 1.5 text sizes below the top, which keeps the whole line inside the
		// card.
		canvas.drawText(name, left + textSize/2 + this.getPaddingLeft(), top + textSize*3/2 + this.getPaddingTop(), paint);
	}

}
