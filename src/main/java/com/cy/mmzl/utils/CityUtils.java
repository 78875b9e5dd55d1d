/*
 * Fills two wheel pickers from a fixed table of provinces and their cities, and keeps the city
 * wheel in step with the province wheel. The province wheel gets all names once. Each province
 * change builds a new city adapter and resets the city wheel to its first entry. getCurrentCity
 * reads both wheels' current indexes back into the table.
 */
package com.cy.mmzl.utils;

import android.content.Context;

import com.cy.mmzl.R;
import com.fz.baseview.wheelview.AbstractWheel;
import com.fz.baseview.wheelview.OnWheelChangedListener;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.baseview.wheelview.adapter.AbstractWheelTextAdapter;

/**
 * Fills a province wheel and a city wheel; the city wheel follows the province chosen.
 */
public class CityUtils {
	/** Each entry is "province:city,city,...". */
	private static final String[] CITIES = {
			"北京:北京", "天津:天津", "上海:上海", "重庆:重庆",
			"河北:石家庄,唐山,保定,邯郸,秦皇岛", "山西:太原,大同,运城,长治",
			"内蒙古:呼和浩特,包头,鄂尔多斯,赤峰", "辽宁:沈阳,大连,鞍山,锦州",
			"吉林:长春,吉林,四平,延边", "黑龙江:哈尔滨,齐齐哈尔,大庆,牡丹江",
			"江苏:南京,苏州,无锡,常州,南通,徐州,扬州", "浙江:杭州,宁波,温州,绍兴,嘉兴,金华,台州",
			"安徽:合肥,芜湖,蚌埠,安庆,马鞍山", "福建:福州,厦门,泉州,漳州,莆田",
			"江西:南昌,九江,赣州,上饶,景德镇", "山东:济南,青岛,烟台,潍坊,淄博,临沂,济宁",
			"河南:郑州,洛阳,开封,新乡,南阳,安阳", "湖北:武汉,宜昌,襄阳,荆州,十堰,黄石",
			"湖南:长沙,株洲,湘潭,衡阳,岳阳,常德", "广东:广州,深圳,东莞,佛山,珠海,汕头,中山,惠州",
			"广西:南宁,柳州,桂林,北海,梧州", "海南:海口,三亚,儋州", "四川:成都,绵阳,德阳,宜宾,南充,泸州",
			"贵州:贵阳,遵义,六盘水,安顺", "云南:昆明,曲靖,大理,丽江,玉溪", "西藏:拉萨,日喀则,林芝",
			"陕西:西安,宝鸡,咸阳,延安,汉中", "甘肃:兰州,天水,酒泉,嘉峪关", "青海:西宁,海东,格尔木",
			"宁夏:银川,石嘴山,吴忠", "新疆:乌鲁木齐,克拉玛依,喀什,伊犁", "台湾:台北,高雄,台中",
			"香港:香港", "澳门:澳门" };

	private Context context;
	private WheelVerticalView province, city;

	public CityUtils(Context context, WheelVerticalView province, WheelVerticalView city) {
		this.context = context;
		this.province = province;
		this.city = city;
		String[] names = new String[CITIES.length];
		for (int i = 0; i < CITIES.length; i++) {
			// The province name is the text before the colon.
			names[i] = CITIES[i].split(":")[0];
		}
		province.setViewAdapter(new ArrayAdapter(context, names));
		province.setCurrentItem(0);
		province.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				updateCities();
			}
		});
		// Called once here so the city wheel shows the first province's cities before any change.
		updateCities();
	}

	private String[] cities() {
		// An entry "A:x,y" gives ["x", "y"] for the province wheel's current index.
		return CITIES[province.getCurrentItem()].split(":")[1].split(",");
	}

	private void updateCities() {
		city.setViewAdapter(new ArrayAdapter(context, cities()));
		// Resetting to 0 matters because the new province may have fewer cities than the old index
		// allowed. For example, moving from index 6 in a seven-city list to a one-city province
		// would make getCurrentCity read past the end.
		city.setCurrentItem(0);
	}

	/**
	 * The chosen place as "province-city".
	 */
	public String getCurrentCity() {
		String[] p = CITIES[province.getCurrentItem()].split(":");
		// With province "A:x,y" and city index 1, the result is "A-y".
		return p[0] + "-" + cities()[city.getCurrentItem()];
	}

	private static class ArrayAdapter extends AbstractWheelTextAdapter {
		private String[] items;

		ArrayAdapter(Context context, String[] items) {
			// Each row uses the dialog_filter_item layout, with its text set into the
			// filter_item_text view.
			super(context, R.layout.dialog_filter_item, AbstractWheelTextAdapter.NO_RESOURCE);
			setItemTextResource(R.id.filter_item_text);
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items[index];
		}
	}
}
