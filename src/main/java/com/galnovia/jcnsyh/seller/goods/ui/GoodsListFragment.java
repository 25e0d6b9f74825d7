/*
 * Shows a seller's goods as a paged, pull-to-refresh list filtered by a status type read from the
 * fragment arguments, and lets the seller act on one row or on several rows at once. initView
 * binds the views, then loadGoodsList builds a PagedListLoader whose parser turns each JSON goods
 * record into a string map and seeds a per-position selection map; refreshGoods later sets the
 * request parameters and starts that loader. toggleSearchLayout flips a batch flag that bindView
 * reads to show or hide per-row checkboxes, and the select-all icon, the row checkboxes and the
 * submit button all share the same position-keyed selection map. Every confirmed action goes
 * through changeGoodsStatus, which on success broadcasts a change and reloads the list.
 */
package com.galnovia.jcnsyh.seller.goods.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment2;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.paging.PageDataSource;
import com.galnovia.jcnsyh.utils.paging.PagedListLoader;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 */
@SuppressLint("ValidFragment")
public class GoodsListFragment extends BaseFragment2 {
    // 商品状态类型，由参数 key 传入
    public int statusType = 1;
    /**
     * Pull-to-refresh list that GoodsAdapter is attached to and that the paged loader drives.
     */
    private PullToRefreshListView listView;
    private GoodsAdapter adapter;
    private RelativeLayout searchLayout;
    /**
     * Overwritten by bindView with each bound row's edit-button label, so it holds the label of
     * the row bound last.
     */
    public String editButtonText = "";
    /**
     * Same as editButtonText, but for the row's right-hand action button.
     */
    public String deleteButtonText = "";
    /**
     * Row map handed to handleGoodsAction; it is null when the action comes from the 上架 button,
     * and it becomes the "goods" extra when editing.
     */
    public HashMap<String, String> selectedGoods = null;


    // 每个位置的选中状态
    private HashMap<Integer, Integer> selectionStates;
    private LinearLayout selectAllLayout;
    private ImageView selectAllImage;
    private TextView editTypeText;
    private RelativeLayout submitButton;
    /**
     * Created in loadGoodsList; refreshGoods and search dereference it, so neither may run before
     * initView.
     */
    private PagedListLoader dataLoader;
    private LoadFrameLayout loadFrameLayout;

    /**
     * Stores the status index under "key", which initView reads back; a fragment built without
     * these arguments would fail at getArguments() there.
     */
    public static final Fragment newInstance(int index) {
        Fragment fragment = new GoodsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_seller_tab_goods;
    }

    @Override
    public void initView() {
        // For example 1 lists on-shelf goods with batch 下架, while 2 relabels the batch button and
        // batch-submits 上架 requests instead.
        statusType = getArguments().getInt("key");
        // Views and the adapter must exist before loadGoodsList hands listView and adapter to the
        // loader.
        initViews();
        if (statusType == 2) {
            editTypeText.setText("上架申请");
        }
        loadGoodsList();
        bindClickListeners();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // The adapter is attached here, before the loader is created around the same list and
        // adapter.
        listView = (PullToRefreshListView) findView(R.id.tab_orders_lv);
        loadFrameLayout = (LoadFrameLayout) findView(R.id.lfl);
        adapter = new GoodsAdapter(getActivity());
        listView.setAdapter(adapter);
        searchLayout = (RelativeLayout) findView(R.id.manage_layout);
        editTypeText = (TextView) findView(R.id.goods_edittype);
        selectAllLayout = (LinearLayout) findView(R.id.shoppingcart_selectlayout);
        selectAllImage = (ImageView) findView(R.id.shoppingcart_select);
        submitButton = (RelativeLayout) findView(R.id.shoppingcart_submit);
    }

    /**
     * Builds the query and starts loading; each call replaces the previous parameters, so an
     * emptied keyword drops searchName entirely.
     */
    public void refreshGoods() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The status is zero-padded by string concatenation, so statusType 2 is sent as "02".
        params.put("goodsStatus", "0" + statusType);
        if (!"".equalsIgnoreCase(searchKeyword)) {
            params.put("searchName", searchKeyword);
        }
        // Query URL and parameters are replaced before start(), so the load uses the current
        // status and keyword.
        dataLoader.setUrlAndParams(ServerUrls.OrderUrls.queryLiveServicePaymentRequest, params);
        dataLoader.start();
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // 全选
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's tag carries the select-all state as "0" or "1"; the == test only
                // matches the same string instance, so equals is what decides, and any tag other
                // than "0" is treated as all selected.
                if (selectAllImage.getTag() == "0"
                        || selectAllImage.getTag().equals("0")) {
                    // 全选
                    selectionStates.clear();
                    // Marks every position the adapter currently holds, 0 through getCount()-1;
                    // notifyDataSetChanged then makes bindView redraw each row's icon from the
                    // map.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        selectionStates.put(i, 1);
                    }
                    adapter.notifyDataSetChanged();
                    selectAllImage.setTag("1");
                    selectAllImage
                            .setImageResource(R.drawable.shoppingcart_selected);

                } else {
                    // 全不选
                    selectAllImage.setTag("0");
                    selectAllImage.setImageResource(R.drawable.shoppingcart_unselected);
                    selectionStates.clear();
                    // Writes explicit zeros instead of leaving the map empty, so the map still has
                    // one entry per row afterwards.
                    for (int i = 0; i < adapter.getCount(); i++) { // 设置全不选
                        selectionStates.put(i, 0);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked first so an empty list reports no goods rather than no selection.
                if (adapter.getCount() == 0) {
                    ToastUtils.show(context, "没有商品");
                    return;
                }
                // Because parseList seeds a 0 for every row, the map is rarely empty; the
                // selectedNum check below is what catches a list where nothing is ticked.
                if (selectionStates == null || selectionStates.size() == 0) {
                    ToastUtils.show(context, "未选择商品");
                    return;
                }
                String goodsCodeStr = "";
                // The array is sized for the worst case and filled from the front: with rows 1 and
                // 3 ticked out of four, goodsCode[0] and goodsCode[1] get their codes and
                // selectedNum ends at 2.
                String[] goodsCode = new String[adapter.getCount()];
                int selectedNum = 0;
                for (int j = 0; j < adapter.getCount(); j++) {
                    // Walks indices 0 to count-1; a row without an entry counts as unselected.
                    if (Integer.valueOf(1).equals(selectionStates.get(j))) {
                        // Rows are the string maps built in parseList, so the cast matches what
                        // the loader adds.
                        goodsCode[selectedNum] = ((HashMap<String, String>) adapter.getItem(j)).get("goodsCode");
                        selectedNum++;
                    }
                }
                if (selectedNum == 0) {
                    ToastUtils.show(context, "未选择商品");
                    return;
                }
                // Joins the packed codes with commas and no trailing comma, so A, B, C becomes
                // "A,B,C"; with nothing ticked it stops above before the dialog.
                for (int k = 0; k < selectedNum; k++) {
                    if (k + 1 == selectedNum) {
                        goodsCodeStr = goodsCodeStr + goodsCode[k];
                    } else {
                        goodsCodeStr = goodsCodeStr + goodsCode[k] + ",";
                    }
                }
                // statusType picks both the dialog wording and the operation code sent for the
                // whole comma-joined batch.
                showConfirmDialog(statusType, goodsCodeStr);
            }

        });
    }

    /**
     * Sends one GET with the goods code, or a comma-joined list of codes, and the operation code;
     * only the success path is handled here.
     */
    private void changeGoodsStatus(String goodsCode, String opType, final String message) {
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("goodsCode", goodsCode);
        requestData.put("opType", opType);

        HttpHelper.get(ServerUrls.OrderUrls.orderOperationRequest, requestData, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // The success text comes from the caller, so each action shows its own
                // confirmation.
                ToastUtils.show(context, message);
                Intent i = new Intent();
                i.setAction("SellerGoodsActivityBC");
                i.putExtra("status", "manage");
                // The response arrives asynchronously and the fragment may be detached by then,
                // hence the null check before broadcasting.
                if (getActivity() != null) {
                    getActivity().sendBroadcast(i);
                }
                // Reloads with the current status and keyword so changed goods leave or update in
                // the list.
                refreshGoods();
            }
        });
    }

    /**
     * Confirms a batch action: type 1 sends operation "02" with 下架 wording, and any other type
     * sends "03" with 上架申请 wording.
     */
    private void showConfirmDialog(final int type, final String goodsCode) {
        CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
        builder.setTitle("确定" + (type == 1 ? "下架" : "上架"));
        builder.setMessage("确定" + (type == 1 ? "下架" : "上架") + "吗？");
        // The button labeled 确定 is registered as the negative button and carries the action; the
        // one labeled 取消 sits in the positive slot.
        builder.setNegativeButton("确 定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    changeGoodsStatus(goodsCode, "02", "下架成功");
                } else {
                    changeGoodsStatus(goodsCode, "03", "上架申请成功");
                }

                // The request is asynchronous, so the dialog closes at once without waiting for
                // the reply.
                dialog.dismiss();
            }

        });
        builder.setPositiveButton("取 消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Dispatches on the button's visible label: "编辑" opens the edit screen with the row map, and
     * any other label asks for confirmation first.
     */
    private void handleGoodsAction(final String action, final String goodsCode, HashMap<String, String> goods) {
        this.selectedGoods = goods;
        if ("编辑".equals(action)) {
            Intent intent = new Intent(context, GoodsAddAty.class);
            // The row map goes into the Intent as a Serializable HashMap under "goods".
            intent.putExtra("goods", selectedGoods);
            startActivity(intent);
        } else {
            CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
            builder.setTitle("确定" + action);
            builder.setNegativeButton("确 定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Label to operation code: 删除 sends "05", 上架 sends "03" and 下架 sends "04"; any
                    // other label only closes the dialog.
                    if ("删除".equals(action)) {
                        changeGoodsStatus(goodsCode, "05", "删除成功");
                    } else if ("上架".equals(action)) {
                        changeGoodsStatus(goodsCode, "03", "上架成功");
                    } else if ("下架".equals(action)) {
                        changeGoodsStatus(goodsCode, "04", "下架成功");
                    }
                    dialog.dismiss();
                }

            });
            builder.setPositiveButton("取 消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Resets selection state, builds the paged loader and its parser, and returns the screen to
     * normal mode with no search keyword.
     */
    private void loadGoodsList() {
        // The map is created once and cleared on later calls, so the listeners keep pointing at
        // the same instance.
        if (selectionStates == null) {
            selectionStates = new HashMap<Integer, Integer>();
        } else {
            selectionStates.clear();
        }
        this.dataLoader = PagedListLoader.create(listView, adapter,
                new PageDataSource() {
                    @Override
                    public List parseList(JSONObject response) throws JSONException {
                        // The image server prefix is read once per response and joined to each
                        // goodsImage with "/".
                        String imgServerUrl = ResponseCallback.getString(response, "imgServerUrl");
                        JSONArray data = ResponseCallback.getArray(response, "goodsList");
                        List list = new ArrayList();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            HashMap<String, String> fields = new HashMap<>();
                            fields.put("goodsCode", ResponseCallback.getString(obj, "goodsCode"));
                            // If reading goodsImage throws, imgUrl falls back to an empty string
                            // so the rest of the record still parses.
                            try {
                                fields.put("imgUrl", imgServerUrl + "/" + ResponseCallback.getString(obj, "goodsImage"));
                            } catch (Exception e) {
                                fields.put("imgUrl", "");
                            }
                            fields.put("goodsImage", ResponseCallback.getString(obj, "goodsImage"));
                            fields.put("name", ResponseCallback.getString(obj, "goodsName"));
                            // Server field names are remapped here (goodsType to typeName,
                            // goodsBuyNum to tradeCount, goodsMark to mark), and bindView reads
                            // these map keys.
                            fields.put("typeName", ResponseCallback.getString(obj, "goodsType"));
                            fields.put("salePrice", ResponseCallback.getString(obj, "salePrice"));
                            fields.put("disPrice", ResponseCallback.getString(obj, "disPrice"));
                            fields.put("tradeCount", ResponseCallback.getString(obj, "goodsBuyNum"));
                            fields.put("receiveNum", ResponseCallback.getString(obj, "receiveNum"));
                            fields.put("mark", ResponseCallback.getString(obj, "goodsMark"));
                            fields.put("goodsStatus", ResponseCallback.getString(obj, "goodsStatus"));
                            fields.put("goodsStatusVal", ResponseCallback.getString(obj, "goodsStatusVal"));
                            fields.put("goodsCategory", ResponseCallback.getString(obj, "goodsCategory"));
                            fields.put("validPeriod", ResponseCallback.getString(obj, "validPeriod"));
                            fields.put("goodsDesc", ResponseCallback.getString(obj, "goodsDesc"));
                            fields.put("startDate", ResponseCallback.getString(obj, "startDate"));
                            fields.put("endDate", ResponseCallback.getString(obj, "endDate"));
                            fields.put("canDel", ResponseCallback.getString(obj, "canDel"));
                            fields.put("canEdit", ResponseCallback.getString(obj, "canEdit"));
                            fields.put("canOffShelf", ResponseCallback.getString(obj, "canOffShelf"));
                            fields.put("canOnShelf", ResponseCallback.getString(obj, "canOnShelf"));
                            // Every row gets a matching selection entry set to 0 on the next line,
                            // keeping the map aligned with list positions.
                            list.add(fields);
                            // Keys are list positions: a next page follows the rows already shown.
                            selectionStates.put(adapter.getCount() + i, 0); // 初始化状态
                        }
                        return list;
                    }
                });
        // Hands the loading frame to the loader for its load-state views.
        this.dataLoader.setLoadFrame(loadFrameLayout);
        // Leaves batch mode, so rows bind without checkboxes until toggleSearchLayout is called.
        searchHidden = true;
        searchLayout.setVisibility(View.GONE);
        searchKeyword = "";
    }

    /**
     * Binds each goods map to a row and wires the row's checkbox and action buttons back to the
     * fragment's shared state.
     */
    private class GoodsAdapter extends BaseListAdapter<HashMap<String, String>> {

        public GoodsAdapter(Context context) {
            super(context, R.layout.item_seller_goods);
        }

        /**
         * Reads the fragment's searchHidden and selectionStates, and may update the select-all
         * icon, so its output depends on that shared state and not only on the item.
         */
        @Override
        public void bindView(View convertView, List<HashMap<String, String>> list, final int position) {
            LinearLayout selectorLayout = (LinearLayout) findCachedView(convertView, R.id.goods_selector_layout);
            LinearLayout soldLayout = (LinearLayout) findCachedView(convertView, R.id.sold);
            final ImageView selectorImage = (ImageView) findCachedView(convertView, R.id.goods_selector_img);
            ImageView goodsIcon = (ImageView) findCachedView(convertView, R.id.goods_icon);
            TextView goodsName = (TextView) findCachedView(convertView, R.id.goods_name);
            TextView goodsStatusText = (TextView) findCachedView(convertView, R.id.goods_status_text);
            TextView goodsTypeText = (TextView) findCachedView(convertView, R.id.goods_type);
            TextView goodsPriceText = (TextView) findCachedView(convertView, R.id.goods_price_text);
            TextView disPriceText = (TextView) findCachedView(convertView, R.id.discount_price_text);
            TextView tradeCountText = (TextView) findCachedView(convertView, R.id.goods_sold_text);
            TextView receiveText = (TextView) findCachedView(convertView, R.id.tv_receive);
            TextView handlerText = (TextView) findCachedView(convertView,
                    R.id.tv_handle0);
            TextView handlerPgButton = (TextView) findCachedView(convertView,
                    R.id.tv_handle1);
            TextView handlerDelButton = (TextView) findCachedView(convertView,
                    R.id.tv_handle2);

            // In batch mode the checkbox is shown and set from the map; searchLayout visibility is
            // also reapplied on every bind.
            if (!searchHidden) {
                searchLayout.setVisibility(View.VISIBLE);
                selectorLayout.setVisibility(View.VISIBLE);
                // A position with no entry becomes -1 and is drawn as unselected.
                int seleted = selectionStates.get(position) != null ? selectionStates.get(position) : -1;
                if (seleted == 1) {
                    selectorImage.setTag("1");
                    selectorImage.setImageResource(R.drawable.shoppingcart_selected);
                } else {
                    selectorImage.setTag("0");
                    selectorImage.setImageResource(R.drawable.shoppingcart_unselected);
                }
                // The listener captures this row's position and icon, and toggles the icon tag and
                // the map entry together so they stay in step.
                selectorLayout.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("UseSparseArrays")
                    @Override
                    public void onClick(View v) {

                        // 判断当前状态
                        String i = selectorImage.getTag().toString();
                        // 如果是选中状态 从选中状态到非选中状态
                        if (i != "0" && !i.equals("0")) {
                            // 0附值
                            selectorImage.setTag("0");
                            // Clearing one row writes 0 instead of removing the key, keeping one
                            // entry per row.
                            selectorImage.setImageResource(R.drawable.shoppingcart_unselected);
                            selectionStates.put(position, 0);
                        } else {
                            selectorImage.setTag("1");
                            selectorImage.setImageResource(R.drawable.shoppingcart_selected);
                            selectionStates.put(position, 1);
                        }

                        // After each toggle the select-all icon is recomputed: it stays selected
                        // only if every row holds 1, and the scan stops at the first row that doesn't.
                        Boolean ifAll = true;

                        for (int j = 0; j < adapter.getCount(); j++) {
                            if (!Integer.valueOf(1).equals(selectionStates.get(j))) {
                                ifAll = false;
                                selectAllImage.setTag("0");
                                selectAllImage
                                        .setImageResource(R.drawable.shoppingcart_unselected);
                                break;
                            }
                        }
                        if (ifAll) {
                            selectAllImage.setTag("1");
                            selectAllImage
                                    .setImageResource(R.drawable.shoppingcart_selected);
                            // Rewrites every entry as 1, matching what the select-all listener
                            // writes.
                            for (int j = 0; j < adapter.getCount(); j++) {
                                selectionStates.put(j, 1);
                            }
                        }
                    }
                });
            } else {
                searchLayout.setVisibility(View.GONE);
                selectorLayout.setVisibility(View.GONE);
            }

            // The map is the one parseList built for this position.
            final HashMap<String, String> item = (HashMap<String, String>) getItem(position);
            // Category "05" shows the bundled vouchers image instead of loading imgUrl; otherwise
            // the URL is set as the icon's tag before displayImage is called.
            if (!item.get("goodsCategory").equals("05")) {
                String imgUrl = item.get("imgUrl");
                goodsIcon.setTag(imgUrl);
                ImageUtils.displayImage(imgUrl, goodsIcon);
            } else {
                goodsIcon.setImageResource(R.drawable.vouchers);
            }
            goodsName.setText(item.get("name"));
            goodsTypeText.setText(item.get("typeName"));
            goodsPriceText.setText(FormatUtils.formatMoney(item.get("salePrice")));
            disPriceText.setText(FormatUtils.formatMoney(item.get("disPrice")));
            // Status "01" shows the sold and received counts; every other status hides them and
            // shows the server's status text instead.
            if (item.get("goodsStatus").equals("01")) {
                tradeCountText.setText(item.get("tradeCount"));
                receiveText.setText(item.get("receiveNum"));
                soldLayout.setVisibility(View.VISIBLE);
                goodsStatusText.setVisibility(View.GONE);
            } else {
                soldLayout.setVisibility(View.GONE);
                goodsStatusText.setVisibility(View.VISIBLE);
                goodsStatusText.setText(item.get("goodsStatusVal"));
            }

            // Rows are recycled, so button visibility and labels are reset on each bind before the
            // per-status changes below.
            handlerText.setVisibility(View.GONE);
            handlerPgButton.setText("编辑");
            handlerPgButton.setVisibility(View.VISIBLE);

            // Status to buttons: "03" and "04" show 编辑 and 删除, "01" shows only 下架, and "02" adds
            // 上架 beside 编辑 and 删除.
            if (item.get("goodsStatus").equals("03")) {
                handlerDelButton.setText("删除");
            } else if (item.get("goodsStatus").equals("01")) {
                handlerPgButton.setVisibility(View.GONE);
                handlerDelButton.setText("下架");

            } else if (item.get("goodsStatus").equals("04")) {
                handlerDelButton.setText("删除");
            } else if (item.get("goodsStatus").equals("02")) {
                handlerText.setVisibility(View.VISIBLE);
                handlerText.setText("上架");
                handlerDelButton.setText("删除");
            }

            // This button always requests 上架 and passes no row map; it is only visible for status
            // "02".
            handlerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleGoodsAction("上架", item.get("goodsCode"), null);
                }
            });

            // The label is read after the status switch, so the captured action matches the text
            // on screen, which is what handleGoodsAction dispatches on.
            final String editAction = handlerPgButton.getText().toString();
            editButtonText = editAction;
            handlerPgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleGoodsAction(editAction, item.get("goodsCode"), item);
                }
            });

            // Captured the same way, so this button's click becomes 删除 or 下架 depending on its
            // label.
            final String deleteAction = handlerDelButton.getText().toString();
            deleteButtonText = deleteAction;
            handlerDelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleGoodsAction(deleteAction, item.get("goodsCode"), item);
                }
            });
        }
    }

    /**
     * Empty means no name filter; loadGoodsList resets it and search sets it.
     */
    private String searchKeyword = "";

    /**
     * True hides the checkboxes and searchLayout; bindView reads it, and toggleSearchLayout and
     * loadGoodsList write it.
     */
    private boolean searchHidden = true;

    /**
     * Stores the keyword and reloads at once; an empty keyword removes the filter.
     */
    public void search(String keyword) {
        this.searchKeyword = keyword;
        refreshGoods();
    }

    /**
     * Switches batch mode without clearing the selection map, so ticks made earlier show again
     * when it is switched back on.
     */
    public void toggleSearchLayout() {
        if (searchHidden) {
            searchHidden = false;
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            searchHidden = true;
            searchLayout.setVisibility(View.GONE);
        }
        // Rebinds the visible rows so their checkboxes appear or disappear with the flag.
        adapter.notifyDataSetChanged();
    }
}
