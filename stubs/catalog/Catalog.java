// Stand-in for the content provider's station data: the one source that fm.db (MakeCatalog) and the stand-in content server (server.ContentServer) both use.
package catalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Catalog {

	/** Catalogue version that data.do?m=check reports; raise it when the data below changes. */
	public static final String VERSION = "1";
	public static final String HOST = "http://radio.example";
	public static final int[] RATES = {32, 64};

	/** fm_table rows: fmId, fmName, fmTypeId, fmTag (tags, comma-separated). */
	public static final String[][] STATIONS = {
		{"101", "北京新闻广播", "30", "新闻"},
		{"102", "北京音乐广播", "30", "音乐"},
		{"103", "北京交通广播", "30", "交通,新闻"},
		{"104", "上海经济广播", "31", "经济,新闻"},
		{"105", "上海故事广播", "31", "文学,娱乐"},
		{"106", "上海体育广播", "31", "体育"},
		{"107", "网络音乐台", "49", "音乐,网络台"},
		{"108", "网络文学台", "49", "文学,网络台"},
		{"109", "网络娱乐台", "49", "娱乐,网络台"},
		{"110", "纽约爵士电台", "60", "音乐"},
		{"111", "纽约新闻电台", "60", "新闻"},
		{"112", "伦敦谈话电台", "61", "娱乐,经济"},
		{"113", "伦敦体育电台", "61", "体育,交通"},
	};

	/** fm_type rows: typeId, typeName, typeEn, parentId ("2" = domestic, else international). */
	public static final String[][] TYPES = {
		{"30", "北京", "Beijing", "2"},
		{"31", "上海", "Shanghai", "2"},
		{"60", "美国", "USA", "14"},
		{"61", "英国", "UK", "14"},
	};

	/** Programme titles by tag: a station's guide cycles through the titles of its tags. */
	public static final String[][] SHOWS = {
		{"新闻", "早间新闻", "新闻晚高峰"},
		{"音乐", "流行金曲", "经典老歌"},
		{"交通", "路况快报", "一路畅通"},
		{"经济", "财经早班车", "股市收评"},
		{"文学", "午夜书场", "长篇连播"},
		{"娱乐", "开心茶馆", "娱乐前线"},
		{"体育", "体育快讯", "赛事直播"},
		{"网络台", "网友点播", "网络热歌"},
	};

	public static final String[] ANCHORS = {"李明", "王芳", "张伟", "刘洋", "陈静"};

	public static String[] station(String id) {
		for (String[] s : STATIONS) {
			if (s[0].equals(id)) {
				return s;
			}
		}
		return null;
	}

	public static List<String> tags(String[] station) {
		return Arrays.asList(station[3].split(","));
	}

	/** Every tag in order of first use. */
	public static List<String> tags() {
		List<String> list = new ArrayList<String>();
		for (String[] s : STATIONS) {
			for (String t : tags(s)) {
				if (!list.contains(t)) {
					list.add(t);
				}
			}
		}
		return list;
	}

	public static List<String[]> byTag(String tag) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] s : STATIONS) {
			if (tags(s).contains(tag)) {
				list.add(s);
			}
		}
		return list;
	}

	public static List<String[]> byType(String typeId) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] s : STATIONS) {
			if (s[2].equals(typeId)) {
				list.add(s);
			}
		}
		return list;
	}

	/** Type ids in order of first use: each has a list table "d"+typeId. */
	public static List<String> typeIds() {
		List<String> list = new ArrayList<String>();
		for (String[] s : STATIONS) {
			if (!list.contains(s[2])) {
				list.add(s[2]);
			}
		}
		return list;
	}

	public static List<String> shows(String[] station) {
		List<String> list = new ArrayList<String>();
		for (String t : tags(station)) {
			for (String[] show : SHOWS) {
				if (show[0].equals(t)) {
					list.addAll(Arrays.asList(show).subList(1, show.length));
				}
			}
		}
		return list;
	}

	public static String logo(String id) {
		return HOST + "/img/station/" + id + ".png";
	}

	public static String stream(String id, int rate) {
		return HOST + "/live/" + id + "/" + rate + ".wav";
	}
}
