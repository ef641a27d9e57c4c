/*
 * Shows a list of items grouped under letter headings, with a narrow letter bar on the right that
 * jumps the list to a group when tapped or dragged over. setContentData passes the items to
 * OrderBy, which reads and writes the chosen display property through reflective get/set calls,
 * sorts by it, fills barlist with letter-to-position entries and inserts a blank instance of the
 * item class as each heading. The main adapter, the bar adapter and both bar handlers all read
 * that sorted list and barlist, so OrderBy has to run before the adapters are built. Rows whose Id
 * getter gives null or "" are headings: they use the heading layout and their clicks are not
 * forwarded.
 */
package com.nordevia.quanchenguser.customview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevia.quanchenguser.Adapter.CommonAdapter;
import com.nordevia.quanchenguser.Adapter.ViewHolder;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.PinyinUtils;
import com.nordevia.quanchenguser.imageloder.LoadingImage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 侧滑分组自定义控件
 */
@SuppressWarnings("rawtypes")
public class GroupListView<T> extends RelativeLayout {
	private Context context;
	// 主视图
	ListView mainlistView;
	// 侧边导航
	ListView navilistView;
	// 导航标签集合
	private List<Map<String, String>> barlist;
	// item的高度
	int itemheigh;
	/**
	 * Sum of the measured heights of all bar rows, recomputed on each touch-down.
	 */
	int listheigh;
	private OnClickItemListener onClickItemListener;
	// 列表展示的数据关键字，分组标签只设置了这个属性
	private String display;

	@SuppressWarnings("deprecation")
	public GroupListView(Context context) {
		super(context);
		this.init(context);
	}

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public GroupListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GroupListView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.init(context);
	}

	/**
	 * 初始化主视图
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	private void init(Context context) {
		this.context = context;
		mainlistView = new ListView(context);
		mainlistView.setVerticalScrollBarEnabled(false);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(mainlistView, lp1);
		// 添加一个导航
		navilistView = new ListView(context);
		navilistView.setVerticalScrollBarEnabled(false);
		navilistView.setDividerHeight(0);
		// The top padding of 50 is subtracted when the touch handler maps finger Y to a bar row,
		// so the two values must change together.
		navilistView.setPadding(20, 50, 20, 30);
		// The bar is 100 px wide, right-aligned and vertically centered, and it is added after the
		// main list so it draws over it.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(100,
				LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(navilistView, lp2);
		// 设置overscroll
		navilistView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * 设置主视图数据
	 * 
	 * @param list
	 * @param display
	 *            列表展示的数据关键字
	 */
	public void setContentData(List<T> list, String display) {
		this.display = display;
		// 先排序
		final List<T> orderlist = this.OrderBy(list, display);// 排序
		final MyListAdapter mAdapter = new MyListAdapter(context, orderlist);
		final BarAdapter barAdapter = new BarAdapter(context, barlist,
				R.layout.pop_frienditem);
		mainlistView.setAdapter(mAdapter);
		navilistView.setAdapter(barAdapter);
		mainlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 具体项的点击事件处理
				if (getter(orderlist.get(position), "Id") != null
						&& !"".equals(getter(orderlist.get(position), "Id"))) {
					if (onClickItemListener != null) {
						// The listener gets the full sorted list, headings included, so position
						// indexes it directly.
						onClickItemListener.OnItemClick(orderlist, parent,
								view, position, id);
					}
				}
			}
		});
		navilistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A bar entry's "id" is the index of its heading in the sorted list, so the
				// heading scrolls to the top.
				int sel = Integer.parseInt(barlist.get(position).get("id")
						.toString());
				mainlistView.setSelection(sel);
			}
		});
		// 设置导航栏点击滑动事件
		navilistView.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Heights are measured again on every touch-down because setContentData may
					// have replaced the bar's rows.
					itemheigh = getItemHeight(navilistView);
					listheigh = getListViewHeightBasedOnChild(navilistView);
					navilistView.setBackgroundColor(getResources().getColor(
							R.color.listbar));
					break;
				case MotionEvent.ACTION_MOVE:
					// Maps finger Y below the bar's top padding to a bar row. For example, itemheigh 40
					// and Y 130 give floor(80 / 40) = 2; indexes outside the bar rows are ignored below.
					int index = (int) Math
							.floor((event.getY() - navilistView.getPaddingTop()) / (itemheigh));
					int count = barlist.size();
					if (index >= 0 && index < count) {
						int sel = Integer.parseInt(barlist.get(index).get("id")
								.toString());
						mainlistView.setSelection(sel);
					}
					break;
				case MotionEvent.ACTION_UP:
					navilistView.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
					break;
				}
				// Returning false lets the ListView handle the touch as well, so taps still reach
				// the bar's item click listener.
				return false;
			}
		});
	}

	// 排序并添加分组标签
	private List<T> OrderBy(List<T> list, String Display) {
		List<T> newlist = null;
		// A null list returns null and leaves barlist as it was.
		if (list != null) {
			barlist = new ArrayList<Map<String, String>>();
			// The field is looked up on the first element, so an empty list is returned as it is.
			if (list.isEmpty()) {
				return list;
			}
			try {
				// A missing field is printed and the result stays null.
				Field displayField = list.get(0).getClass()
						.getDeclaredField(Display);
				// The field's type is passed to setter so it can find set<Name>(type).
				final Class<?> displayType = displayField.getType();
				// For example, display "nickname" becomes "Nickname", so getter calls getNickname.
				final String finalDisplay = Display.substring(0, 1)
						.toUpperCase() + Display.substring(1);
				for (int i = 0; i < list.size(); i++) {
					// 获得字符的首要字母
					String name = getDisplayValue(list.get(i), finalDisplay);
					// A name starting with a Chinese character gets the pinyin initial of that
					// character and "&" prefixed and written back into the item, so the sort below
					// orders it by that letter.
					String fepinyin = name.substring(0, Math.min(1, name.length()));
					if (fepinyin.matches("[\\u4e00-\\u9fa5]+")) {
						// 如果首字为汉字，则在前面加上拼音首字母和"&"
						name = PinyinUtils.getACRONYMS(fepinyin) + "&" + name;
						setter(list.get(i), finalDisplay, name, displayType);
					}
				}
				// 按照首字母升序排序
				Collections.sort(list, new Comparator<T>() {
					// Ignores case, so lower-case names sort among the upper-case names of their letter.
					public int compare(T arg0, T arg1) {
						return getter(arg0, finalDisplay)
								.toString()
								.compareToIgnoreCase(
										getter(arg1, finalDisplay).toString());
					}
				});
				// Second pass over the sorted items: emits one heading before the first item of
				// each letter, then the item itself.
				newlist = new ArrayList<T>();
				for (int i = 0; i < list.size(); i++) {
					String str = getDisplayValue(list.get(i), finalDisplay);
					// For example, "bob" gives "B"; a name with the pinyin prefix gives its
					// initial, since the prefix comes first.
					String letter = str.substring(0, Math.min(1, str.length())).toUpperCase();
					if (!contains(barlist, letter)) {
						Map<String, String> map = new HashMap<String, String>();
						// The id is newlist's size before the heading is added, which is the index
						// the heading will take. For example, heading A plus three A-names means
						// the B heading gets id "4".
						map.put("id", newlist.size() + "");
						map.put("name", letter);
						barlist.add(map);
						// 添加分组标签
						try {
							// Uses the item class's no-argument constructor, so the heading
							// carries only the letter as its display value.
							T t = (T) list.get(i).getClass().newInstance();
							setter(t, finalDisplay, letter, displayType);
							newlist.add(t);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The prefix added earlier is one letter plus "&", so "&" at index 1 marks it
					// and the part after it is written back as the shown name.
					if (str.contains("&") && str.indexOf("&") == 1) {
						String fname = str.split("&")[1];
						setter(list.get(i), finalDisplay, fname, displayType);
					}
					newlist.add(list.get(i));
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return newlist;
	}

	// 判定分组里是否包含某字符串
	private boolean contains(List<Map<String, String>> list, String str) {
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("name").equals(str)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	// 获取指定实体的指定属性
	private String getDisplayValue(T t, String display) {
		// Capitalizes the first character of the property name, so "nickname" and "Nickname" both
		// call getNickname.
		return getter(t, display.substring(0, 1).toUpperCase()+display.substring(1)).toString();
	}

	// 列表适配器
	class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<T> list;

		public MyListAdapter(Context context, List<T> mlists) {
			list = mlists;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Heading rows are inflated anew every time and get no tag.
			if (getter(list.get(position), "Id") == null
					|| "".equals(getter(list.get(position), "Id"))) {
				convertView = inflater.inflate(R.layout.listitem_friendtital,
						null);
				ViewHolder1 holder = new ViewHolder1();
				holder.tvname = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.tvname
						.setText(getDisplayValue(list.get(position), display));
			} else {
				ViewHolder2 holder = null;
				if (convertView != null) {
					// A recycled heading row has no tag, so holder stays null and a new item row
					// is inflated below.
					holder = (ViewHolder2) convertView.getTag();
				}
				if (holder == null) {
					convertView = inflater.inflate(R.layout.listitem_friends,
							null);
					holder = new ViewHolder2();
					holder.logoimage = (CircleImageView) convertView
							.findViewById(R.id.circleImageView);
					holder.nickname = (TextView) convertView
							.findViewById(R.id.nickname);
					convertView.setTag(holder);
				}
				// The item class needs public getAvatar and getNickname methods, which are called
				// reflectively here.
				LoadingImage.LoadSingleImage(
						getter(list.get(position), "Avatar").toString(),
						holder.logoimage);
				holder.nickname.setText(getter(list.get(position), "Nickname")
						.toString());
			}
			return convertView;
		}

		private class ViewHolder1 {
			private TextView tvname;
		}

		private class ViewHolder2 {
			private CircleImageView logoimage;
			private TextView nickname;
		}
	}

	// 获取Element里选定的属性值
	public Object getter(Object obj, String att) {
		try {
			Method method = obj.getClass().getMethod("get"+att);
			return method.invoke(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}

	// 给Element设置属性值
	public void setter(Object obj, String att, Object value, Class<?> type) {
		try {
			Method method = obj.getClass().getMethod("set" + att,
					new Class[] { type });
			method.invoke(obj, new Object[] { value.toString() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 侧边导航适配器
	 */
	class BarAdapter extends CommonAdapter {

		public BarAdapter(Context context, List list, int layoutId) {
			super(context, list, layoutId);
		}

		@Override
		public void convert(ViewHolder helper, Object item) {
			Map<String, String> mapInfo = (Map<String, String>) item;
			TextView view = (TextView) helper.getView(R.id.textView1);
			view.setText(mapInfo.get("name"));
		}
	}

	// 设置列表项点击事件
	public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
		this.onClickItemListener = onClickItemListener;
	}

	public interface OnClickItemListener {
		void OnItemClick(List list, AdapterView<?> parent, View view,
				int position, long id);
	}

	// 获取ListView中单项item的高度
	private int getItemHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return 0;
		}

		int totalHeight = 0;
		if (listAdapter.getCount() > 0) {
			View listItem = listAdapter.getView(0, null, listView);
			listItem.measure(0, 0);
			totalHeight = listItem.getMeasuredHeight();
		}

		return totalHeight;
	}

	// 获取ListView中包含的全部item高度
	private int getListViewHeightBasedOnChild(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return 0;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		return totalHeight;
	}
}
