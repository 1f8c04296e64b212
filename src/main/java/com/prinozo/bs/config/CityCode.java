/*
 * Builds a fresh list of City beans from a fixed table of name, code and postal code rows, in
 * table order. Each call creates new City objects, so a caller can change its list without
 * touching the table or other callers' lists.
 */
package com.prinozo.bs.config;

import com.prinozo.bs.bean.City;

import java.util.ArrayList;

/**
 * 城市列表：省会及主要城市<br>
 * code = 省级行政区划代码(2位) + 城市拼音(大写)，第3个字符即拼音首字母
 */
public class CityCode {

	/** {名称, code, 邮编}，按拼音排序 */
	private static final String[][] CITIES = {
		{ "北京市", "11BEIJING", "100000" },
		{ "长春市", "22CHANGCHUN", "130000" },
		{ "长沙市", "43CHANGSHA", "410000" },
		{ "成都市", "51CHENGDU", "610000" },
		{ "重庆市", "50CHONGQING", "400000" },
		{ "大连市", "21DALIAN", "116000" },
		{ "东莞市", "44DONGGUAN", "523000" },
		{ "佛山市", "44FOSHAN", "528000" },
		{ "福州市", "35FUZHOU", "350000" },
		{ "广州市", "44GUANGZHOU", "510000" },
		{ "贵阳市", "52GUIYANG", "550000" },
		{ "哈尔滨市", "23HAERBIN", "150000" },
		{ "海口市", "46HAIKOU", "570000" },
		{ "杭州市", "33HANGZHOU", "310000" },
		{ "合肥市", "34HEFEI", "230000" },
		{ "呼和浩特市", "15HUHEHAOTE", "010000" },
		{ "济南市", "37JINAN", "250000" },
		{ "昆明市", "53KUNMING", "650000" },
		{ "兰州市", "62LANZHOU", "730000" },
		{ "拉萨市", "54LASA", "850000" },
		{ "洛阳市", "41LUOYANG", "471000" },
		{ "南昌市", "36NANCHANG", "330000" },
		{ "南京市", "32NANJING", "210000" },
		{ "南宁市", "45NANNING", "530000" },
		{ "宁波市", "33NINGBO", "315000" },
		{ "青岛市", "37QINGDAO", "266000" },
		{ "三亚市", "46SANYA", "572000" },
		{ "上海市", "31SHANGHAI", "200000" },
		{ "沈阳市", "21SHENYANG", "110000" },
		{ "深圳市", "44SHENZHEN", "518000" },
		{ "石家庄市", "13SHIJIAZHUANG", "050000" },
		{ "苏州市", "32SUZHOU", "215000" },
		{ "太原市", "14TAIYUAN", "030000" },
		{ "唐山市", "13TANGSHAN", "063000" },
		{ "天津市", "12TIANJIN", "300000" },
		{ "温州市", "33WENZHOU", "325000" },
		{ "武汉市", "42WUHAN", "430000" },
		{ "乌鲁木齐市", "65WULUMUQI", "830000" },
		{ "无锡市", "32WUXI", "214000" },
		{ "厦门市", "35XIAMEN", "361000" },
		{ "西安市", "61XIAN", "710000" },
		{ "西宁市", "63XINING", "810000" },
		{ "徐州市", "32XUZHOU", "221000" },
		{ "烟台市", "37YANTAI", "264000" },
		{ "银川市", "64YINCHUAN", "750000" },
		{ "郑州市", "41ZHENGZHOU", "450000" },
		{ "珠海市", "44ZHUHAI", "519000" },
	};

	/**
	 * @return 按拼音首字母排序的城市
	 */
	public static ArrayList<City> getLetterSortedCity() {
		// The list comes out in the same order as the CITIES rows, so it stays sorted by pinyin
		// only while the table rows do. A new city must be inserted at its sorted place, not
		// appended.
		ArrayList<City> cities = new ArrayList<City>();
		for (String[] data : CITIES) {
			City city = new City();
			// Indexes 0, 1 and 2 must match the column order name, code, zip. For example, the row
			// {"北京市", "11BEIJING", "100000"} gives a City named 北京市 with code 11BEIJING and zip
			// 100000.
			city.setName(data[0]);
			city.setCode(data[1]);
			city.setZip(data[2]);
			cities.add(city);
		}
		return cities;
	}

}
