/*
 * Caches child views per row in a SparseArray stored as the row view's tag, so later lookups by id
 * skip findViewById. The row's tag must be unused or already hold such an array; anything else
 * makes the cast throw.
 */
package com.cc.android.util;

import android.util.SparseArray;
import android.view.View;

public class AdapterUtils {

	/**
	 * 从convertView中取得id对应的子View，缓存在convertView的tag中（ViewHolder）
	 */
	@SuppressWarnings("unchecked")
	public static View getHolerItem(View convertView, int id) {
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			// A child that is not found is stored as null, so it is looked up again on every later
			// call.
			holder.put(id, child);
		}
		return child;
	}
}
