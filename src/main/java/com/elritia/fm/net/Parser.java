/*
 * Turns JSON response text from the server into entity objects. getResult and getResultNoTip check
 * the envelope's status, data and msg keys, keep the data text in re and return a status code. The
 * static parsers take JSON text, such as that payload, and build lists or objects. Most of them
 * catch JSON errors, log them and return whatever was built so far, an empty or partial list or a
 * partly filled object, instead of throwing.
 */
package com.elritia.fm.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.elritia.br.data.CatData;
import com.elritia.br.data.CategoryData;
import com.elritia.br.data.RadioData;
import com.elritia.fm.R;
import com.elritia.fm.entity.AllTag;
import com.elritia.fm.entity.Category;
import com.elritia.fm.entity.CheckData;
import com.elritia.fm.entity.CloudTag;
import com.elritia.fm.entity.HotProgram;
import com.elritia.fm.entity.IndexData;
import com.elritia.fm.entity.JMTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
	/**
	 * Last non-empty data text accepted by getResult or getResultNoTip; a failed check leaves the
	 * earlier value in place.
	 */
	public String re;

	public Parser() {
		super();
	}

	public String getRe() {
		return re;
	}

	public void setRe(String re) {
		this.re = re;
	}

	/**
	 * Codes: 0 data kept in re, 1 input null or empty, 2 status not "true", 3 data empty, "{}",
	 * "[]" or "null", 4 JSON error, including a missing status, data or msg key. Codes 1 and 2
	 * show a Toast, so this must run on a thread with a Looper, normally the main thread.
	 */
	public int getResult(Context context, String re) {
		int i = 0;
		try {
			if (re != null && !"".equals(re)) {
				JSONObject object = new JSONObject(re);
				// getString coerces values to text, so a JSON boolean true passes like the string
				// "true", and a data array or object arrives as its JSON text.
				if (object.getString("status").equals("true")) {
					String str = object.getString("data");
					// Example: {"status":"true","data":[]} gives "[]" and code 3;
					// {"status":"true","data":[{"id":"1"}]} stores the array text and returns 0.
					if (str != null && !"".equals(str) && !"{}".equals(str) && !"null".equals(str) && !"[]".equals(str)) {
						setRe(str);
						i = 0;
					} else {
						i = 3;
					}
				} else {
					String str = object.getString("msg");
					Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
					i = 2;
				}
			} else {
				i = 1;
				Toast.makeText(context, context.getResources().getString(R.string.no_get_data), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Log.e("getResult", e.toString());
			i = 4;
		}
		return i;
	}

	/**
	 * Same codes as getResult but with no Toast, so it needs no Looper thread; the msg of a code 2
	 * reply is not read.
	 */
	public int getResultNoTip(Context context, String re) {
		int i = 0;
		try {
			if (re != null && !"".equals(re)) {
				JSONObject object = new JSONObject(re);
				if (object.getString("status").equals("true")) {
					String str = object.getString("data");
					if (str != null && !"".equals(str) && !"{}".equals(str) && !"null".equals(str) && !"[]".equals(str)) {
						setRe(str);
						i = 0;
					} else {
						i = 3;
					}
				} else {
					i = 2;
				}
			} else {
				i = 1;
			}
		} catch (JSONException e) {
			Log.e("getResult", e.toString());
			i = 4;
		}
		return i;
	}

	/**
	 * A missing id or name ends the loop, but the elements already added are returned.
	 */
	public static List<IndexData> getIndexDatas(String str) {
		List<IndexData> list = new ArrayList<IndexData>();
		try {
			JSONArray json = new JSONArray(str);
			for (int i = 0; i < json.length(); i++) {
				JSONObject object = json.getJSONObject(i);
				IndexData data = new IndexData();
				data.setId(object.getString("id"));
				data.setName(object.getString("name"));
				// type is optional; a missing key leaves it unset instead of dropping the element.
				try {
					data.setType(object.getString("type"));
				} catch (Exception e) {
				}
				list.add(data);
			}
			return list;
		} catch (JSONException e) {
			Log.e("getIndexDatas", e.toString());
		}
		return list;
	}

	/**
	 * list stays null when data is empty; a JSON error after the page fields keeps the page
	 * numbers but never calls setList.
	 */
	public static AllTag getAllTag(String str) {
		AllTag tag = new AllTag();
		try {
			JSONObject jsonObject = new JSONObject(str);
			tag.setNowPage(jsonObject.getString("nowPage"));
			tag.setTotalPage(jsonObject.getString("totalPage"));
			String tem = jsonObject.getString("data");
			List<CategoryData> list = null;
			if (tem != null && !"".equals(tem)) {
				list = new ArrayList<CategoryData>();
				JSONArray json = new JSONArray(tem);
				for (int i = 0; i < json.length(); i++) {
					JSONObject object = json.getJSONObject(i);
					CategoryData data = new CategoryData();
					data.setId(object.getString("id"));
					data.setName(object.getString("name"));
					list.add(data);
				}
			}
			tag.setList(list);
		} catch (JSONException e) {
			Log.e("Parser", e.toString());
		}
		return tag;
	}

	/**
	 * Accepts a bare array, or an object with cName, type and its array under list or data.
	 */
	public static Category getCategory(String str) {
		Category category = new Category();
		String temp;
		try {
			JSONObject object = null;
			try {
				object = new JSONObject(str);
			} catch (Exception e) {
			}
			if (object == null) {
				// Not a JSON object: treat the whole string as the list
				temp = str;
			} else {
				try {
					category.setcName(object.getString("cName"));
				} catch (Exception e) {
				}
				try {
					category.setType(object.getString("type"));
				} catch (Exception e) {
				}
				try {
					// list is tried before data; an object with neither falls back to the whole
					// text, which then fails as an array, so the list stays unset while cName and
					// type are kept.
					temp = object.getString("list");
				} catch (Exception e) {
					try {
						temp = object.getString("data");
					} catch (Exception e2) {
						temp = str;
					}
				}
			}
			// An empty array still sets an empty list.
			if (temp != null && !"".equals(temp)) {
				List<CategoryData> list = new ArrayList<CategoryData>();
				JSONArray json = new JSONArray(temp);
				for (int i = 0; i < json.length(); i++) {
					CategoryData data = new CategoryData();
					JSONObject obj = json.getJSONObject(i);
					data.setId(obj.getString("id"));
					data.setName(obj.getString("name"));
					list.add(data);
				}
				category.setList(list);
			}
		} catch (JSONException e) {
			Log.e("Category", e.toString());
		}
		return category;
	}

	/**
	 * On a parse error the elements read so far are returned.
	 */
	public static List<CategoryData> getCategoryDatas(String str) {
		List<CategoryData> list = new ArrayList<CategoryData>();
		try {
			JSONArray json = new JSONArray(str);
			for (int i = 0; i < json.length(); i++) {
				CategoryData data = new CategoryData();
				JSONObject obj = json.getJSONObject(i);
				data.setId(obj.getString("id"));
				data.setName(obj.getString("name"));
				list.add(data);
			}
		} catch (JSONException e) {
			Log.e("Parser", e.toString());
		}
		return list;
	}

	/**
	 * Any exception, including a missing key in one element, stops the parse: lists already set
	 * are kept, later ones stay unset, e.g. a bad element in yes keeps the tod list but leaves
	 * yesInfos and tomInfos unset.
	 */
	public static JMTable getJmTable(String str) {
		JMTable table = new JMTable();
		try {
			JSONObject jsonObject = new JSONObject(str);
			table.setJmId(jsonObject.getString("jmId"));
			table.setId(jsonObject.getString("id"));
			table.setName(jsonObject.getString("name"));
			table.setImg(jsonObject.getString("img"));
			JSONObject jmObject = jsonObject.getJSONObject("jmMap");
			JSONArray jmarr, yesArr, tomArr;
			if (jmObject != null && !"".equals(jmObject)) {
				ArrayList<JMTable.JMInfo> jmlist = new ArrayList<JMTable.JMInfo>();
				ArrayList<JMTable.JMInfo> yesList = new ArrayList<JMTable.JMInfo>();
				ArrayList<JMTable.JMInfo> tomList = new ArrayList<JMTable.JMInfo>();
				// All three arrays are fetched before any element is read, so a missing tod, yes
				// or tom key sets none of the lists.
				jmarr = jmObject.getJSONArray("tod");
				yesArr = jmObject.getJSONArray("yes");
				tomArr = jmObject.getJSONArray("tom");
				for (int i = 0; i < jmarr.length(); i++) {
					JMTable.JMInfo jm = new JMTable.JMInfo();
					JSONObject jmobj = jmarr.getJSONObject(i);
					jm.setId(jmobj.getString("id"));
					jm.setImg(jmobj.getString("img"));
					jm.setName(jmobj.getString("name"));
					jm.setDuration(jmobj.getString("duration"));
					jm.setStartTime(jmobj.getString("startTime"));
					// actorList is read as text and parsed again, so both an array value and a
					// string holding array JSON work; each entry becomes an Actor with only a
					// name.
					String actString = jmobj.getString("actorList");
					if (actString != null && !"".equals(actString)) {
						List<JMTable.Actor> actorlist = new ArrayList<JMTable.Actor>();
						JSONArray actorArr = new JSONArray(actString);
						for (int j = 0; j < actorArr.length(); j++) {
							JMTable.Actor actor = new JMTable.Actor();
							actor.setName(actorArr.getString(j));
							actorlist.add(actor);
						}
						jm.setList(actorlist);
					}
					jmlist.add(jm);
				}
				table.setInfos(jmlist);
				for (int i = 0; i < yesArr.length(); i++) {
					JMTable.JMInfo jm = new JMTable.JMInfo();
					JSONObject jmobj = yesArr.getJSONObject(i);
					jm.setId(jmobj.getString("id"));
					jm.setImg(jmobj.getString("img"));
					jm.setName(jmobj.getString("name"));
					jm.setDuration(jmobj.getString("duration"));
					jm.setStartTime(jmobj.getString("startTime"));
					String actString = jmobj.getString("actorList");
					if (actString != null && !"".equals(actString)) {
						List<JMTable.Actor> actorlist = new ArrayList<JMTable.Actor>();
						JSONArray actorArr = new JSONArray(actString);
						for (int j = 0; j < actorArr.length(); j++) {
							JMTable.Actor actor = new JMTable.Actor();
							actor.setName(actorArr.getString(j));
							actorlist.add(actor);
						}
						jm.setList(actorlist);
					}
					yesList.add(jm);
				}
				table.setYesInfos(yesList);
				for (int i = 0; i < tomArr.length(); i++) {
					JMTable.JMInfo jm = new JMTable.JMInfo();
					JSONObject jmobj = tomArr.getJSONObject(i);
					jm.setId(jmobj.getString("id"));
					jm.setImg(jmobj.getString("img"));
					jm.setName(jmobj.getString("name"));
					jm.setDuration(jmobj.getString("duration"));
					jm.setStartTime(jmobj.getString("startTime"));
					String actString = jmobj.getString("actorList");
					if (actString != null && !"".equals(actString)) {
						List<JMTable.Actor> actorlist = new ArrayList<JMTable.Actor>();
						JSONArray actorArr = new JSONArray(actString);
						for (int j = 0; j < actorArr.length(); j++) {
							JMTable.Actor actor = new JMTable.Actor();
							actor.setName(actorArr.getString(j));
							actorlist.add(actor);
						}
						jm.setList(actorlist);
					}
					tomList.add(jm);
				}
				table.setTomInfos(tomList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}

	public static List<HotProgram> getHotPrograms(String str) {
		return null;
	}

	public static List<CloudTag> getCloudTags(String str) {
		List<CloudTag> list = new ArrayList<CloudTag>();
		try {
			JSONArray json = new JSONArray(str);
			for (int i = 0; i < json.length(); i++) {
				JSONObject object = json.getJSONObject(i);
				CloudTag data = new CloudTag();
				data.setId(object.getString("id"));
				data.setName(object.getString("name"));
				data.setSize(object.getString("size"));
				list.add(data);
			}
			return list;
		} catch (JSONException e) {
			Log.e("Parser", e.toString());
		}
		return list;
	}

	/**
	 * A missing or non-numeric id, e.g. "12a", leaves the id unset but keeps the item; a missing
	 * name ends the parse.
	 */
	public static List<CatData> getSearchDatas(String str) {
		List<CatData> list = new ArrayList<CatData>();
		try {
			JSONArray json = new JSONArray(str);
			for (int i = 0; i < json.length(); i++) {
				JSONObject object = json.getJSONObject(i);
				CatData data = new CatData();
				try {
					data.setI(Long.parseLong(object.getString("id")));
				} catch (Exception e1) {
				}
				data.setN(object.getString("name"));
				list.add(data);
			}
			return list;
		} catch (JSONException e) {
			Log.e("Parser", e.toString());
		}
		return list;
	}

	/**
	 * Same id rule as getSearchDatas; img and name are required.
	 */
	public static List<RadioData> getNoSearchDatas(String str) {
		List<RadioData> list = new ArrayList<RadioData>();
		try {
			JSONArray json = new JSONArray(str);
			for (int i = 0; i < json.length(); i++) {
				JSONObject object = json.getJSONObject(i);
				RadioData data = new RadioData();
				try {
					data.setI(Long.parseLong(object.getString("id")));
				} catch (Exception e1) {
				}
				data.setM(object.getString("img"));
				data.setN(object.getString("name"));
				list.add(data);
			}
			return list;
		} catch (JSONException e) {
			Log.e("Parser", e.toString());
		}
		return list;
	}

	/**
	 * Errors are swallowed, so fields read before a missing key keep their values, e.g. no time
	 * key sets only the version.
	 */
	public static CheckData getCheckData(String str) {
		CheckData data = new CheckData();
		try {
			JSONObject object = new JSONObject(str);
			data.setVersion(object.getString("version"));
			data.setTime(object.getString("time"));
			data.setUrl(object.getString("newUrl"));
		} catch (JSONException e) {
		}
		return data;
	}
}
