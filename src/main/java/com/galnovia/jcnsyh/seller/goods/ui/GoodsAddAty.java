/*
 * Lets a seller create or edit one item of one of two kinds, a goods entry or a ticket, and send
 * it to the server. onCreate binds the views first. initData then either fills the form from a
 * serializable "goods" map (edit mode) or sets a default date range. setListeners then wires up
 * taps, the shared calendar popup and the form change callbacks. Each form's submit button is
 * enabled only while its four fields are valid, and a picked gallery image is compressed and
 * uploaded in two requests whose returned names submit sends later. submit checks the dates and
 * amounts, builds a GET query for the chosen kind and, on success, goes back to
 * SellerGoodsActivity.
 */
package com.galnovia.jcnsyh.seller.goods.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.http.UploadFile;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.TitleView;
import com.galnovia.jcnsyh.view.calendar.CalendarPopup;
import com.galnovia.jcnsyh.view.calendar.OnDateSelectListener;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TextWatcher and click listener, so afterTextChanged and onClick handle events
 * from every form field and tappable layout on this screen.
 */
public class GoodsAddAty extends BaseActivity implements TextWatcher, View.OnClickListener{

    /**
     * Selected kind: true shows the goods form and submits goodsCategory 02, false shows the
     * ticket form and submits 05; in edit mode initData sets it from the incoming goodsCategory.
     */
    private boolean isGoods = true;
    /**
     * Tells the shared calendar popup which date field to fill: 1 for start, 2 for end. onClick
     * sets it just before the popup opens, and any other value makes a picked date do nothing.
     */
    private int pickerTarget = 0;
    /**
     * 1 adds a new item and submit sends opType=01. initData sets 2 when an existing item is
     * passed in, which makes submit send opType=02 plus goodsCode.
     */
    private int opMode = 1;

    /**
     * Keeps this activity as a Context for the toasts and intents created inside anonymous
     * callbacks.
     */
    private Context activity;
    private TitleView titleView;

    private CalendarPopup calendarPopup;

    private LinearLayout goodsTitleLayout;
    private LinearLayout ticketsTitleLayout;
    private LinearLayout goodsContentLayout;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private LinearLayout goodsPictureLayout;
    private LinearLayout ticketsContentLayout;
    private LinearLayout ticketsPictureLayout;

    private ImageView goodsImage;
    private ImageView ticketImage;
    private ImageView picImage;

    private FormView goodsNameView;
    private FormView goodsMoneyView;
    private FormView goodsDiscountView;
    private FormView goodsDescView;
    private EditText startTimeEdit;
    private EditText endTimeEdit;

    private FormView ticketsPriceView;
    private FormView ticketsDiscountView;
    private FormView validDayView;
    private FormView useDescView;
    private FormView ticketsPictureView;

    private TextView ticketsDescText;
    private Button goodsButton;
    private Button ticketsButton;

    /**
     * The item being edited, read from the "goods" intent extra; null means add mode.
     */
    public HashMap<String, String> goodsInfo = null;
    public String goodsCode = "";
    /**
     * Server-side temporary path of the last uploaded image, sent as imgPath; it stays empty until
     * an upload succeeds.
     */
    public String tempFilePath = "";
    /**
     * Remote address of the existing image, used only to show it in picImage during edit.
     */
    public String imgUrl = "";
    /**
     * File name sent as goodsImgs. It starts as the edited item's goodsImage and is replaced by
     * the fileName of a new upload; submit sends image parameters only when it is non-empty.
     */
    public String goodsImageName = "";

    // 返回的请求码
    public final int pickRequestCode = 2;


    /**
     * findViews must run first because initData and setListeners use the bound views. Listeners
     * are attached after initData fills the fields, so that filling happens before any change
     * callback is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_goods);
        activity = this;
        findViews();
        initData();
        setListeners();
    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.tit);

        goodsTitleLayout = (LinearLayout) findViewById(R.id.ll_goods_title);
        ticketsTitleLayout = (LinearLayout) findViewById(R.id.ll_tickets_title);

        goodsContentLayout = (LinearLayout) findViewById(R.id.ll_goods_content);
        startTimeLayout = (LinearLayout) findViewById(R.id.ll_starttime);
        endTimeLayout = (LinearLayout) findViewById(R.id.ll_endtime);
        goodsPictureLayout = (LinearLayout) findViewById(R.id.ll_goods_picture);

        ticketsContentLayout = (LinearLayout) findViewById(R.id.ll_tickets_content);
        ticketsPictureLayout = (LinearLayout) findViewById(R.id.ll_tickets_picture);

        goodsNameView = (FormView) findViewById(R.id.fv_goods_name);
        goodsMoneyView = (FormView) findViewById(R.id.fv_goods_money);
        goodsDiscountView = (FormView) findViewById(R.id.fv_goods_discount_money);
        goodsDescView = (FormView) findViewById(R.id.fv_goods_desc);
        startTimeEdit = (EditText) findViewById(R.id.fv_start_time);
        endTimeEdit = (EditText) findViewById(R.id.fv_end_time);

        ticketsPriceView = (FormView) findViewById(R.id.fv_tickets_price);
        ticketsDiscountView = (FormView) findViewById(R.id.fv_tickets_discount_money);
        validDayView = (FormView) findViewById(R.id.fv_valid_day);
        useDescView = (FormView) findViewById(R.id.fv_use_desc);
        ticketsPictureView = (FormView) findViewById(R.id.fv_tickets_picture);

        ticketsDescText = (TextView) findViewById(R.id.tv_tickets_desc);
        goodsImage = (ImageView) findViewById(R.id.iv_goods);
        ticketImage = (ImageView) findViewById(R.id.iv_ticket);
        picImage = (ImageView) findViewById(R.id.pic);

        goodsButton = (Button) findViewById(R.id.btn_goods);
        ticketsButton = (Button) findViewById(R.id.btn_tickets);

    }

    private void initData(){
        // The extra must be a HashMap<String,String> or the cast throws; when the extra is absent
        // the result is null and the screen stays in add mode.
        goodsInfo = (HashMap<String, String>) getIntent().getSerializableExtra("goods");
        if (goodsInfo != null){
            opMode = 2;
            goodsCode = goodsInfo.get("goodsCode");
            // Category 02 means a goods entry; any other value, including a missing one, is
            // treated as a ticket.
            if ("02".equals(goodsInfo.get("goodsCategory"))){
                isGoods = true;
                goodsNameView.setText(goodsInfo.get("name"));
                goodsMoneyView.setText(goodsInfo.get("salePrice"));
                goodsDiscountView.setText(goodsInfo.get("disPrice"));
                goodsDescView.setText(goodsInfo.get("goodsDesc"));
                startTimeEdit.setText(goodsInfo.get("startDate"));
                endTimeEdit.setText(goodsInfo.get("endDate"));
                imgUrl = goodsInfo.get("imgUrl");
                goodsImageName = goodsInfo.get("goodsImage");

                // Status 02 locks the picture picker, the preview and the description of a goods
                // entry, while the name, prices and dates stay editable.
                if ("02".equals(goodsInfo.get("goodsStatus"))) {
                    goodsPictureLayout.setEnabled(false);
                    picImage.setEnabled(false);
                    goodsDescView.setEnabled(false);
                }
                // Disables the ticket tab so tapping it does not switch kind while a goods entry
                // is being edited.
                ticketsTitleLayout.setEnabled(false);

                if (!imgUrl.isEmpty()){
                    ImageUtils.displayImage(imgUrl, picImage);
                }

            }else{
                isGoods = false;
                // The ticket form takes the stored prices crossed over: disPrice fills the
                // purchase price and salePrice fills the deductible amount, matching the reverse
                // mapping in submit.
                ticketsPriceView.setText(goodsInfo.get("disPrice"));
                ticketsDiscountView.setText(goodsInfo.get("salePrice"));
                useDescView.setText(goodsInfo.get("goodsDesc"));
                validDayView.setText(goodsInfo.get("validPeriod"));
                if (!validDayView.isEmpty()){
                    // Shows how many days the ticket is usable after the customer claims it; a
                    // validPeriod of 30 puts 30 into the sentence as the day count.
                    ticketsDescText.setText("客户领取后" + validDayView.getText() + "天内可以使用");
                }

                // For a ticket, status 02 locks only the usage description.
                if ("02".equals(goodsInfo.get("goodsStatus")))
                    useDescView.setEnabled(false);

                // Disables the goods tab so tapping it does not switch kind while a ticket is
                // being edited.
                goodsTitleLayout.setEnabled(false);
            }
            // Shows the form and tab icons that match the isGoods value just set.
            updateTabs();

        }else{
            // In add mode the default range starts today and runs one year.
            startTimeEdit.setText(DateUtil.format("yyyy-MM-dd"));
            // 365L forces long arithmetic: 365*24*60*60*1000 = 31,536,000,000 ms, which is larger
            // than the int maximum of 2,147,483,647 and would overflow without the L.
            endTimeEdit.setText(DateUtil.format(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000, "yyyy-MM-dd"));
        }


    }


    private void setListeners() {

        goodsTitleLayout.setOnClickListener(this);
        ticketsTitleLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        goodsPictureLayout.setOnClickListener(this);

        // One popup serves both date fields and its callback routes the picked date by
        // pickerTarget, so onClick must set pickerTarget before showing it.
        calendarPopup = new CalendarPopup(context, new OnDateSelectListener() {

            @Override
            public void onDateSelected(String date) {
                switch (pickerTarget) {
                    case 1:
                        startTimeEdit.setText(date);
                        break;

                    case 2:
                        endTimeEdit.setText(date);
                        break;
                }
            }
        });

        // Any change in these fields reruns afterTextChanged, which works out both submit buttons
        // again.
        goodsNameView.setChangedListener(this);
        goodsMoneyView.setChangedListener(this);
        goodsDiscountView.setChangedListener(this);
        goodsDescView.setChangedListener(this);
        ticketsPriceView.setChangedListener(this);
        ticketsDiscountView.setChangedListener(this);
        validDayView.setChangedListener(this);
        useDescView.setChangedListener(this);
        ticketsPictureView.setChangedListener(this);
        goodsButton.setOnClickListener(this);
        ticketsButton.setOnClickListener(this);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Both buttons are worked out from scratch on every change, whichever field changed, so a
     * button turns off as soon as any of its four fields becomes invalid.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // 确认按钮只有在表单合法性验证通过之后才能点击
        goodsButton.setEnabled(false);
        ticketsButton.setEnabled(false);
        if (goodsNameView.isValid()
                && goodsMoneyView.isValid()
                && goodsDiscountView.isValid()
                && goodsDescView.isValid())
            goodsButton.setEnabled(true);
        if (ticketsPriceView.isValid()
                && ticketsDiscountView.isValid()
                && validDayView.isValid()
                && useDescView.isValid())
            ticketsButton.setEnabled(true);
        // Keeps the validity sentence in step with the valid-day field; when the field is emptied,
        // the previous sentence stays.
        if (!validDayView.isEmpty())
            ticketsDescText.setText("客户领取后" + validDayView.getText() + "天内可以使用");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_starttime:
                // Set before the popup opens so its shared callback fills the start date.
                pickerTarget = 1;
                calendarPopup.showAsDropDown(findViewById(R.id.tit));
                break;

            case R.id.ll_endtime:
                pickerTarget = 2;
                calendarPopup.showAsDropDown(findViewById(R.id.tit));
                break;

            case R.id.ll_goods_title:
                isGoods = true;
                updateTabs();
                break;

            case R.id.ll_tickets_title:
                isGoods = false;
                updateTabs();
                break;

            case R.id.ll_goods_picture:

                // Opens the system gallery; the chosen image comes back in onActivityResult under
                // pickRequestCode.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, pickRequestCode);
                break;

            // Both submit buttons call the same submit, which picks the kind from isGoods rather
            // than from the button that was pressed.
            case R.id.btn_goods:
                submit();
                break;

            case R.id.btn_tickets:
                submit();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick is handled; a cancelled pick leaves the image unchanged.
        switch (requestCode) {
            case pickRequestCode:
                if (resultCode == RESULT_OK) {
                    handleImageResult(data);
                }
                break;
        }
    }

    // 处理图库返回值
    private void handleImageResult(Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumns = { MediaStore.Images.Media.DATA };
        // Turns the content URI into a file path by reading the MediaStore DATA column of the
        // first row, because the decoding and compression below take a file path.
        Cursor c = getContentResolver().query(selectedImage, filePathColumns,
                null, null, null);
        c.moveToFirst();
        int columnIndex = c.getColumnIndex(filePathColumns[0]);
        String imagePath = c.getString(columnIndex);
        c.close();

        // Shows the original full-size file as a local preview before the upload starts.
        picImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        compressAndUpload(imagePath);
    }

    // 压缩并上传图片
    private void compressAndUpload(String imagePath) {
        ToastUtils.show(activity, "图片压缩中...");
        // Every upload compresses into the same fixed file on external storage, so each one
        // replaces the previous file.
        final String compressPath = Environment.getExternalStorageDirectory().getPath() + "/compressPic.png";
        // Quality 80 goes to the compression helper, and the path it returns is the file that gets
        // uploaded.
        final String compressedImagePath = ImageUtils.compressBitmapToFile(imagePath, compressPath, 80);

        // The upload takes two steps: this GET returns an authId, which the nested upload request
        // must carry along with bankCode and tempType=02.
        HttpHelper.get(ServerUrls.FileUrls.picUrl, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                HttpHelper.upload(new StringBuffer()
                        .append(ServerUrls.FileUrls.postPicToServer)
                        .append("?bankCode=" + AppConfig2.bankCode)
                        .append("&tempType=02")
                        .append("&authId=" + getString(result, "authId"))
                        .toString(), new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            ToastUtils.show(activity, "上传成功");
                            // Stores the server's temporary path and file name. submit sends them
                            // as imgPath and goodsImgs, so an item submitted before this callback
                            // runs goes out with the old image or none.
                            tempFilePath = getString(result, "tempFilePath");
                            goodsImageName = getString(result, "fileName");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new UploadFile(compressedImagePath));
            }
        });
    }

    /**
     * The selected tab gets the red_selected icon and its form is shown; the other form is set to
     * GONE so it takes no space.
     */
    private void updateTabs() {
        if (isGoods) {
            goodsContentLayout.setVisibility(View.VISIBLE);
            ticketsContentLayout.setVisibility(View.GONE);
            ticketImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.red_unselected));
            goodsImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.red_selected));
        } else {
            goodsContentLayout.setVisibility(View.GONE);
            ticketsContentLayout.setVisibility(View.VISIBLE);
            goodsImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.red_unselected));
            ticketImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.red_selected));
        }
    }

    private void submit() {
        // Both dates are read back in the same yyyy-MM-dd format that the popup and the defaults
        // write.
        Date start = DateUtil.parse(startTimeEdit.getText().toString(), "yyyy-MM-dd");
        Date end = DateUtil.parse(endTimeEdit.getText().toString(), "yyyy-MM-dd");

        // Only a start strictly after the end is rejected, so a range of a single day is accepted.
        if (start.after(end)){
            ToastUtils.show("截止时间不得早于起始时间");

        }else {
            StringBuffer strUrl = new StringBuffer();
            strUrl.append(ServerUrls.OrderUrls.queryOrderDetailRequest);
            // Edit mode updates the item named by goodsCode; add mode sends only opType=01.
            if (opMode == 2){
                strUrl.append("?opType=02");         // 修改
                strUrl.append("&goodsCode=").append(goodsCode);
            }else
                strUrl.append("?opType=01");         // 新增

            if (isGoods) {

                // Each amount is capped at 100000: 100000 passes, while 100000.01 shows the toast
                // and nothing is sent.
                if (Float.parseFloat(goodsMoneyView.getText()) > 100000 || Float.parseFloat(goodsDiscountView.getText()) > 100000){
                    ToastUtils.show("金额不得大于100000");
                    return;
                }

                strUrl.append("&goodsCategory=").append("02");
                strUrl.append("&goodsName=").append(goodsNameView.getText());
                strUrl.append("&salePrice=").append(goodsMoneyView.getText());
                strUrl.append("&disPrice=").append(goodsDiscountView.getText());
                strUrl.append("&goodsDesc=").append(goodsDescView.getText());
                strUrl.append("&startDate=").append(startTimeEdit.getText());
                strUrl.append("&endDate=").append(endTimeEdit.getText());

                // Image parameters are added only when a file name exists, taken either from the
                // edited item or from a finished upload.
                if (!goodsImageName.isEmpty()){
                    strUrl.append("&goodsImgs=").append(goodsImageName);
                    strUrl.append("&imgPath=").append(tempFilePath);
                }

            } else {

                if (Float.parseFloat(ticketsPriceView.getText()) > 100000 || Float.parseFloat(ticketsDiscountView.getText()) > 100000){
                    ToastUtils.show("金额不得大于100000");
                    return;
                }
                // A ticket's purchase price must not exceed its deductible amount. Price 50 with
                // amount 60 passes, price 60 with amount 50 is rejected, and equal values pass.
                if (Float.parseFloat(ticketsPriceView.getText()) > Float.parseFloat(ticketsDiscountView.getText())){
                    ToastUtils.show("可抵用金额需大于购买价");
                    return;
                }

                strUrl.append("&goodsCategory=").append("05");
                // The mapping is crossed relative to the form fields: the deductible amount goes
                // out as salePrice and the purchase price as disPrice, the same mapping initData
                // reads back.
                strUrl.append("&salePrice=").append(ticketsDiscountView.getText());
                strUrl.append("&disPrice=").append(ticketsPriceView.getText());
                strUrl.append("&goodsDesc=").append(useDescView.getText());
                strUrl.append("&validPeriod=").append(validDayView.getText());

            }

            HttpHelper.get(strUrl.toString(), new ResponseCallback() {

                @Override
                public void onSuccess(JSONObject result) {
                    ToastUtils.show( activity, "操作成功");
                    try {
                        getString(result, "goodsCode");
                        // After success it opens the goods list with extra key 3 and finishes this
                        // screen, so pressing back does not return to the filled form.
                        Intent intent = new Intent(activity, SellerGoodsActivity.class);
                        intent.putExtra("key", 3);
                        startActivity(intent);
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

}
