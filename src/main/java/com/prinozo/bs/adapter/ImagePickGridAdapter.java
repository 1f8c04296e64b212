/*
 * Backs the image-picking grid. setData shows one batch of local images, while mTotalList gathers
 * every file passed in. Selection works by path: clickItem flips an item through selecteItem or
 * disSelectedItem, which set the picked flag on the first matching file in mTotalList and refresh
 * the grid. getView copies each file's flag onto its PickAbleImageView, so the flags on the file
 * objects decide what each cell shows. Cells are square, at ImagePickActivity.getGridWidth on each
 * side.
 */
package com.prinozo.bs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.prinozo.bs.R;
import com.prinozo.bs.activity.ImagePickActivity;
import com.prinozo.bs.bean.LocalImageFile;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.view.PickAbleImageView;

import java.util.ArrayList;

/**
 * 选择Activity 的 Grid适配器
 * 
 * 
 */
public class ImagePickGridAdapter extends BaseAdapter {

	private ImageLoader loader;

	private Context mContext;

	private LayoutInflater mInflater;

	private ArrayList<LocalImageFile> mDataList;

	private ArrayList<LocalImageFile> mTotalList;

	private ImageLoader.Options mOptions;

	private AbsListView.LayoutParams mParams;

	public ImagePickGridAdapter(Context context, ImageLoader loader,
			ImageLoader.Options options) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDataList = new ArrayList<LocalImageFile>();
		mTotalList = new ArrayList<LocalImageFile>();
		this.loader = loader;
		mOptions = options;
		mParams = new AbsListView.LayoutParams(
				ImagePickActivity.getGridWidth(mContext),
				ImagePickActivity.getGridWidth(mContext));
	}

	public void setData(ArrayList<LocalImageFile> list) {
		if (list == null)
			return;
		// The visible list is copied, so later changes to the caller's list do not reach the grid.
		mDataList.clear();
		mDataList.addAll(list);
		// If every file is already held, nothing is added; if even one is new, the whole batch is
		// appended.
		if (!mTotalList.containsAll(list)) {
			mTotalList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * The flag read before toggling decides the direction: an unpicked item is selected and a
	 * picked one is cleared. The item at the position is returned to the caller.
	 */
	public LocalImageFile clickItem(int position) {
		LocalImageFile file = (LocalImageFile) getItem(position);
		boolean isPicked = file.isPicked();
		if (!isPicked) {
			selecteItem(file.getPath());
		} else {
			disSelectedItem(file.getPath());
		}
		return file;
	}

	public void selecteItem(String path) {
		if (path == null)
			return;
		// The search runs over mTotalList, not the visible batch, so a path can change state while
		// its batch is not shown. The loop stops at the first match, and a path with no match
		// changes nothing.
		for (LocalImageFile file : mTotalList) {
			String temp = file.getPath();
			if (temp.equals(path)) {
				file.setPicked(true);
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void disSelectedItem(String path) {
		if (path == null)
			return;
		for (LocalImageFile file : mTotalList) {
			String temp = file.getPath();
			if (temp.equals(path)) {
				file.setPicked(false);
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_imgpick_grid,
					null);
			viewHolder.pav = (PickAbleImageView) convertView
					.findViewById(R.id.adapter_imgpick_grid_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PickAbleImageView pav = viewHolder.pav;
		// A recycled cell may still carry the previous file's pick mark, so it is cleared before
		// the current file's flag is applied.
		if (pav.getPicked()) {
			pav.setPicked(false);
		}
		LocalImageFile file = mDataList.get(position);
		if (file.isPicked()) {
			pav.setPicked(true);
		}

		String url = file.getPath();
		if (loader != null) {
			loader.load(url, viewHolder.pav, mOptions);
		}
		convertView.setLayoutParams(mParams);
		return convertView;
	}

	class ViewHolder {
		PickAbleImageView pav;
	}

}
