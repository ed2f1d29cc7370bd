/*
 * Base list adapter that inflates a layout chosen per position and builds a holder object from
 * getHold. It fills the holder's View fields by reflection from the inflated layout and keeps the
 * holder as the view's tag. It then calls initView on every getView, so subclasses only bind data.
 * The context must be a BaseActivity, which also answers drawable-name lookups.
 */
package com.solrolin.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Field;
import java.util.List;

public abstract class AdapterImpl<T> extends BaseAdapter {
	protected List<T> list;
	protected Context context;
	protected BaseActivity baseActivity;

	public AdapterImpl(List<T> list, Context context) {
		this.list = list;
		this.context = context;
		// Throws ClassCastException if the adapter is built with a context that is not a
		// BaseActivity.
		baseActivity = (BaseActivity) context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewId = getViewId(position);
		View view = convertView;
		// Only a newly inflated view gets a holder; a recycled view keeps the holder already
		// stored in its tag.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(viewId, null);
			try {
				Object hold = getHold();
				getViewFromLayout(hold, view);
				view.setTag(hold);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		initView(view, position);
		return view;
	}

	public void setT(T t) {

	}

	public abstract int getViewId(int position);

	public abstract Object getHold();

	public abstract void initView(View view, int Positon);

	// Binds each field of the holder to the child view whose tag or id matches the field name
	public void getViewFromLayout(Object hold, View layout)
			throws IllegalAccessException, IllegalArgumentException {
		// getDeclaredFields sees only fields declared on the holder's own class, not inherited
		// ones.
		Field[] fields = hold.getClass().getDeclaredFields();
		int i = 0;

		while (i < fields.length) {
			Field field = fields[i];
			field.setAccessible(true);
			// Lookup goes by tag first, then by an id resource named after the field; a field
			// whose type matches neither view keeps its value.
			View view = layout.findViewWithTag(field.getName());
			if (field.getType().isInstance(view)) {
				field.set(hold, view);
			} else {
				view = layout.findViewById(context.getResources()
						.getIdentifier(field.getName(), "id",
								context.getPackageName()));
				if (field.getType().isInstance(view))
					field.set(hold, view);
			}
			i++;
		}
	}

	/**
	 * Resolves a drawable name to its resource id through the owning activity.
	 */
	public int getBackGroundIdFromString(String id) {
		return baseActivity.getBackGroundIdFromString(id);
	}
}
