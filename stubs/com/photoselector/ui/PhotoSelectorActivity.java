/*
 * Working replacement of the com.photoselector library's picture picker (not published): lists the
 * device's pictures through MediaStore, newest first; a tap ticks or unticks one. "Done" hands the
 * ticked ones back as the extra "photos" (an ArrayList of PhotoModel) with RESULT_OK; with none
 * ticked, or on back, the caller gets RESULT_CANCELED.
 */
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.drademex.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;

public class PhotoSelectorActivity extends Activity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private final ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
    private final ArrayList<PhotoModel> selected = new ArrayList<PhotoModel>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.layout_photoitem, parent, false);
            }
            PhotoModel photo = photos.get(position);
            ImageLoader.getInstance().displayImage("file://" + photo.getOriginalPath(),
                    (ImageView) view.findViewById(R.id.iv_photo_lpsi));
            ((CheckBox) view.findViewById(R.id.cb_photo_lpsi)).setChecked(selected.contains(photo));
            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoselector);
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " desc");
        if (c != null) {
            while (c.moveToNext()) {
                photos.add(new PhotoModel(c.getString(0)));
            }
            c.close();
        }
        GridView grid = (GridView) findViewById(R.id.gv_photos_ar);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        findViewById(R.id.tv_right_lh).setOnClickListener(this);
        findViewById(R.id.iv_back_vb).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoModel photo = photos.get(position);
        if (!selected.remove(photo)) {
            selected.add(photo);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right_lh && !selected.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("photos", selected);
            setResult(RESULT_OK, new Intent().putExtras(bundle));
        }
        finish();
    }
}
