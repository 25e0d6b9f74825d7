/*
 * Gallery picker for up to five photos. It loads the device's image buckets, drops buckets whose
 * name contains "images", and puts a combined bucket of all remaining images first. The grid shows
 * the chosen bucket's images, and taps toggle them in selectedImages, capped at maxSelectCount.
 * When started with type "SellerReconcileErrorDealActivity", selectedImages is the same list held
 * in slot 0 of that activity's static photosByIndex map. Submit sets result code 2 and finishes.
 */
package com.galnovia.jcnsyh.uicommon.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.seller.checking.ui.SellerReconcileErrorDealActivity;
import com.galnovia.jcnsyh.uicommon.adapter.AlbumSelectAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.AlbumLoader;
import com.galnovia.jcnsyh.utils.ImageBucket;
import com.galnovia.jcnsyh.utils.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity implements Serializable {
    private GridView gridView;
    private BaseAdapter gridAdapter, folderAdapter;
    private ListView folderList;
    private TextView folderTitleView, folderCountView, selectedCountView, totalCountView;
    private LinearLayout folderButton, submitButton;
    private DisplayMetrics displayMetrics;

    /**
     * selectedCount counts gallery picks against maxSelectCount; currentFolderIndex is the bucket
     * highlighted in the folder popup.
     */
    private int selectedCount = 0, maxSelectCount, currentFolderIndex = 0;

    private PopupWindow folderPopup = null;

    private AlbumLoader albumLoader;
    /**
     * Static and replaced on each load; index 0 always holds the combined bucket built in
     * loadAlbums.
     */
    public static List<ImageBucket> albums;
    /**
     * images is the list the grid adapter holds, so it is only cleared and refilled, never
     * replaced, after initViews.
     */
    private ArrayList<ImageItem> images, allImages, selectedImages;

    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_album, null);
        setContentView(rootView);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Kept in a static field, so the bitmap outlives this activity instance.
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.alipay);
        selectedImages = new ArrayList<>();
        String text = getIntent().getStringExtra("type");
        if ("SellerReconcileErrorDealActivity".equals(text)) {
            // Starts from the error page's list (its taken photos and earlier picks), and slot 0
            // points at this same list, so picks made on this screen show up there at once;
            // submit puts it again.
            if (SellerReconcileErrorDealActivity.photosByIndex.get(0) != null) {
                selectedImages = SellerReconcileErrorDealActivity.photosByIndex.get(0);
            }
            SellerReconcileErrorDealActivity.photosByIndex.put(0, selectedImages);
        }
        // Items whose path contains "_take_photo_" and that have a bitmap count as camera shots
        // and shrink the limit; other items with a path count as earlier picks. Example: two shots
        // and one pick give maxSelectCount 3 and selectedCount 1, so two more picks are allowed.
        int count = 0;
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).path.contains("_take_photo_")
                    && selectedImages.get(i).getBitmap() != null) {
                count++;
            } else {
                if (selectedImages.get(i).path != null) {
                    selectedCount++;
                }
            }
        }
        maxSelectCount = 5 - count;
        // Runs before initViews, which reads albums and images, and before initFolderPopup, which
        // builds its adapter from albums.
        loadAlbums();
        initViews();
        initListeners();
        initFolderPopup();

    }

    private void initFolderPopup() {
        folderPopup = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.album_popupwindow, null);
        folderPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        folderPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set, and with the popup focusable and outside-touchable, a touch
        // outside the popup dismisses it.
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        folderPopup.setFocusable(true);
        folderPopup.setOutsideTouchable(true);
        folderPopup.setContentView(view);
        LinearLayout parent = (LinearLayout) view.findViewById(R.id.parent);

        folderList = (ListView) view.findViewById(R.id.album_popupwindow_lv);
        folderAdapter = new AlbumFolderAdapter(albums);
        folderList.setAdapter(folderAdapter);

        // The popup's root fills the area around the list, so a tap there closes the popup.
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                folderPopup.dismiss();
            }
        });

        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                currentFolderIndex = position;
                folderTitleView.setText(albums.get(position).name);
                folderCountView.setText(albums.get(position).count + "");
                images.clear();
                // Rebuilds the combined view from buckets 1 onward, not from allImages. Example:
                // buckets of 3 and 4 images put 7 into images.
                if (position == 0) {
                    for (int i = 1; i < albums.size(); i++) {
                        images.addAll(albums.get(i).images);
                    }
                } else {
                    images.addAll(albums.get(position).images);
                }
                // The grid adapter holds this same images list, so notifying is enough to show the
                // new bucket.
                gridAdapter.notifyDataSetChanged();
                folderPopup.dismiss();
            }
        });
    }

    private void loadAlbums() {
        albumLoader = AlbumLoader.getInstance();
        albumLoader.init(this);
        albums = albumLoader.getImageBuckets(false);
        images = new ArrayList<>();
        // Steps i back after a removal so the bucket that slides into slot i is checked too.
        // Example: for [a, images1, images2], removing at 1 moves images2 to 1, and the decrement
        // makes the next pass check it.
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).name.contains("images")) {
                albums.remove(i);
                i--;
            }
        }

        allImages = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            allImages.addAll(albums.get(i).images);
        }
        ImageBucket allbucket = new ImageBucket();
        allbucket.name = "相机胶卷";
        allbucket.count = allImages.size();
        allbucket.images = allImages;
        // Inserting at 0 shifts the real buckets to 1..n, which the folder click handler relies
        // on.
        albums.add(0, allbucket);
        // A copy, so clearing images on a folder switch leaves the combined bucket's allImages
        // intact.
        images = new ArrayList<>(allImages);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.album_gridview);

        folderTitleView = (TextView) findViewById(R.id.album_popwinwow_title);
        folderTitleView.setText(albums.get(0).name);

        folderCountView = (TextView) findViewById(R.id.album_popwinwow_number);
        folderCountView.setText(albums.get(0).count + "");

        selectedCountView = (TextView) findViewById(R.id.album_selectnum);
        selectedCountView.setText(selectedCount + "");

        totalCountView = (TextView) findViewById(R.id.album_totalnum);
        totalCountView.setText(maxSelectCount + "");

        folderButton = (LinearLayout) findViewById(R.id.album_showpopwindow);

        submitButton = (LinearLayout) findViewById(R.id.album_submit);

        gridAdapter = new AlbumSelectAdapter(this, images, selectedImages);
        gridView.setAdapter(gridAdapter);
    }

    private void initListeners() {
        folderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showFolderPopup();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                submit();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumSelectAdapter.ViewHolder holder = (AlbumSelectAdapter.ViewHolder) view.getTag();
                // Below the limit a tap toggles the image. At or above it, a tap can only
                // unselect, and tapping a new image shows a toast with the limit. contains and
                // remove rely on ImageItem.equals.
                if (maxSelectCount > selectedCount) {

                    if (selectedImages.contains(images.get(position))) {
                        holder.checkMark.setVisibility(View.GONE);
                        selectedImages.remove(images.get(position));
                        selectedCount--;
                    } else {
                        holder.checkMark.setVisibility(View.VISIBLE);
                        selectedImages.add(images.get(position));
                        selectedCount++;
                    }
                } else {
                    if (selectedImages.contains(images.get(position))) {
                        holder.checkMark.setVisibility(View.GONE);
                        selectedImages.remove(images.get(position));
                        selectedCount--;
                    } else {
                        Toast.makeText(AlbumActivity.this,
                                "图库最多只能选择"+maxSelectCount+"张照片哟", Toast.LENGTH_LONG).show();
                    }
                }

                selectedCountView.setText(selectedCount + "");
            }
        });
    }

    private void showFolderPopup() {
        // A fresh adapter makes the list redraw its highlight for the current currentFolderIndex.
        folderAdapter = new AlbumFolderAdapter(albums);
        folderList.setAdapter(folderAdapter);
        folderPopup.showAsDropDown(folderButton);
        folderPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Result code 2 with an empty intent. The picks travel through the shared map slot, not
     * through the result.
     */
    private void submit() {
        setResult(2, new Intent());
        String text = getIntent().getStringExtra("type");
        if ("SellerReconcileErrorDealActivity".equals(text)) {
            SellerReconcileErrorDealActivity.photosByIndex.put(0, selectedImages);
        }
        finish();
    }


    /**
     * Lists buckets by position; getItem returns the position itself, not the bucket.
     */
    private class AlbumFolderAdapter extends BaseAdapter {
        private List<ImageBucket> folders;

        public AlbumFolderAdapter(List<ImageBucket> folders) {
            this.folders = folders;
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder holder;
            // Recycles rows. Each row's views are found once and kept in a FolderViewHolder set as
            // the row's tag.
            if (convertView == null) {
                holder = new FolderViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_album_popupwindow, null);
                holder.parent = (LinearLayout) convertView.findViewById(R.id.item_album_popupwindow_parent);
                holder.image = (ImageView) convertView.findViewById(R.id.item_album_popupwindow_img);
                holder.name = (TextView) convertView.findViewById(R.id.item_album_popupwindow_name);
                holder.count = (TextView) convertView.findViewById(R.id.item_album_popupwindow_count);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }

            ImageBucket bucket = folders.get(position);
            // The first image of a bucket is its thumbnail; an empty bucket shows none.
            ImageItem image = bucket.images.isEmpty() ? null : bucket.images.get(0);

            // Highlights the currently shown bucket with albumPopColor1; all others get
            // albumPopColor0.
            if (position == currentFolderIndex) {
                holder.parent.setBackgroundColor(getResources().getColor(R.color.albumPopColor1));
            } else {
                holder.parent.setBackgroundColor(getResources().getColor(R.color.albumPopColor0));
            }

            holder.image.setImageBitmap(image != null ? image.getBitmap() : null);
            holder.name.setText(bucket.name);
            // For the combined bucket this is the size of allImages set in loadAlbums.
            holder.count.setText(bucket.count + "");

            return convertView;
        }
    }

    private class FolderViewHolder {
        LinearLayout parent;
        ImageView image;
        TextView name;
        TextView count;
    }

    /**
     * Finishes without a result. When opened from the seller page, slot 0 already holds the live
     * selection list set in onCreate, so picks made here remain there.
     */
    public void back(View v) {
        finish();
    }

    public static Bitmap coverBitmap;

}
