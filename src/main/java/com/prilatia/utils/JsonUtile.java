/*
 * Turns JSON replies from the grade server into app objects, database writes and UI messages. Each
 * parser reads "error_code" first: 0 means "data" holds the payload, while other codes usually
 * have "data" shown to the user as a toast through WeToast. Results go back as beans, such as
 * JwcInfo, OtherExamInfo, school items or an AddExam form, or as side effects through the db
 * managers, UserDbManager refresh times and Session fields. The static getXxxValue helpers at the
 * top turn missing keys into defaults, so optional fields do not throw.
 */
package com.prilatia.utils;

import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVUser;
import com.prilatia.bean.ExamListInfo;
import com.prilatia.bean.JwcGrade;
import com.prilatia.bean.JwcInfo;
import com.prilatia.bean.OtherExamInfo;
import com.prilatia.bean.TermGrade;
import com.prilatia.db.ExamListDbManager;
import com.prilatia.db.JwcDbManager;
import com.prilatia.db.OtherExamDbManager;
import com.prilatia.db.UserDbManager;
import com.prilatia.framework.Session;
import com.prilatia.framework.WeToast;
import com.prilatia.score.AddExam;
import com.prilatia.score.MainViewManager;
import com.prilatia.score.jwc.dbservice.SearchDbManager;
import com.prilatia.utils.json.JSONArray;
import com.prilatia.utils.json.JSONException;
import com.prilatia.utils.json.JSONObject;
import com.prilatia.window.AppEngine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtile {
	/**
	 * Rounds to two decimals, half up, and returns 0 for null. Example: 3.456f gives 3.46.
	 * BigDecimal gets the float's exact binary value, so a value such as 2.675f, stored a little
	 * below 2.675, rounds to 2.67.
	 */
	public static float getFloatValue(Object object) {
		float value;
		if (object == null) {
			value = 0;
		} else {
			value = ((Number) object).floatValue();
		}
		try {
			value = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

		} catch (Exception e) {
			value = 0;
		}
		return value;
	}

	/**
	 * The value must be an Integer or null; other Number types are not converted here and fail the
	 * cast.
	 */
	public static int getIntValue(Object object) {
		return object == null ? 0 : (Integer) object;
	}

	public static long getLongValue(Object object) {
		return object == null ? 0 : ((Number) object).longValue();
	}

	public static String getStringValue(Object object) {
		return object == null ? "" : (String) object;
	}

	public static JSONArray getJsonArrayValue(Object object) {
		return object == null ? new JSONArray() : (JSONArray) object;
	}
	public static Map getMapValue(Object object) {
		// A missing value gives an empty mutable map. Otherwise the JSONObject's own name/value
		// map is returned directly.
		return object == null ? new HashMap() : ((JSONObject) object).getNameValuePairs();
	}
	/**
	 * Returns null if the code is nonzero, which also shows the server message, or if any parse
	 * step throws, which shows a binding failure toast. On success every term and grade carries
	 * the current AVUser's objectId.
	 */
	public static JwcInfo getJwcInfo(String json) {

		long start = System.nanoTime();
		JwcInfo info = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			int errorCode = jsonObject.getInt("error_code");
			if (errorCode == 0) {
				info = new JwcInfo();

				List<TermGrade> termGra = new ArrayList<TermGrade>();
				TermGrade termGrade;
				JwcGrade jwcGrade;
				List<JwcGrade> jwcGrades = new ArrayList<JwcGrade>();

				info.setTermGrades(termGra);
				info.setUser_id(AVUser.getCurrentUser().getObjectId());
				JSONObject data = jsonObject.getJSONObject("data");
				Map<String, Object> dataMap = data.getNameValuePairs();
				info.setGpa(getFloatValue(dataMap.get("gpa")));
				// The local GPA starts equal to the server GPA, and the same is done for each term
				// below.
				info.setLocal_gpa(info.getGpa());
				// The refresh time is stored before the terms and grades are parsed, so it stays
				// saved even if a later step throws and null is returned.
				UserDbManager.getInstance().updateJwcTime(AVUser.getCurrentUser().getObjectId(), data.getLong("last_refresh_time"));

				JSONArray term = data.getJSONArray("term");
				JSONArray grades = data.getJSONArray("grades");
				Map<String, Object> object;

				for (int i = 0; i < term.length(); i++) {
					object = term.getJSONObject(i).getNameValuePairs();
					termGrade = new TermGrade();
					termGrade.setObjectId(getStringValue(object.get("objectId")));
					termGrade.setUser_id(AVUser.getCurrentUser().getObjectId());
					termGrade.setYear(getStringValue(object.get("year")));
					termGrade.setTerm(getStringValue(object.get("term")));
					termGrade.setGpa(getFloatValue(object.get("gpa")));
					termGrade.setLocal_gpa(termGrade.getGpa());
					termGra.add(termGrade);
				}

				for (int i = 0; i < grades.length(); i++) {
					object = grades.getJSONObject(i).getNameValuePairs();
					jwcGrade = new JwcGrade();
					jwcGrade.setObjectId(getStringValue(object.get("objectId")));
					jwcGrade.setUser_id(AVUser.getCurrentUser().getObjectId());
					jwcGrade.setYear(getStringValue(object.get("year")));
					jwcGrade.setTerm(getStringValue(object.get("term")));
					jwcGrade.setGrade(getStringValue(object.get("grade")));
					jwcGrade.setName(getStringValue(object.get("name")));
					jwcGrade.setCredit(getFloatValue(object.get("credit")));
					jwcGrade.setActual_credit(getFloatValue(object.get("actual_credit")));
					jwcGrade.setMakeup_grade(getStringValue(object.get("makeup_grade")));
					jwcGrade.setRebuild_grade(getStringValue(object.get("rebuild_grade")));
					jwcGrade.setOther(getMapValue(object.get("other")));
					jwcGrade.setUpdatedAt(getLongValue(object.get("updatedAt")));
					jwcGrades.add(jwcGrade);
				}

				// group the grades by year + term
				 for (TermGrade t : termGra) {
					 List<JwcGrade> temp = new
					 ArrayList<JwcGrade>();
					 for(JwcGrade k:jwcGrades){
					 	if((t.getYear()+t.getTerm()).equals(k.getYear()+k.getTerm())){
						 	temp.add(k);
					 	}
					 }
					 t.setJwcGrades(temp);
			   }
			} else {
				WeToast.show(JsonUtile.getStringValue(jsonObject.getNameValuePairs().get("data")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			WeToast.show("绑定失败");
			return null;
		}
		// Logs the elapsed parse time in nanoseconds under the tag "time".
		Log.v("time",(System.nanoTime()-start)+"");

		return info;

	}

	/**
	 * Returns true when data was stored, and also after a nonzero code other than 5.
	 */
	public static boolean jwcUpdated(String json, JwcInfo info) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Stays true for nonzero codes other than 5, so those cases return true after the
			// toast.
			boolean flag = true;
			int errorCode = jsonObject.getInt("error_code");
			if (errorCode == 0) {
				JSONObject data = jsonObject.getJSONObject("data");
				flag = JwcDbManager.getInstance().updateJwcInfo(data, info, true);
			} else {
				if (errorCode == 5) {
					MainViewManager.getInstance().getMainView().refresh(errorCode);
					// With code 5 the toast appears only when isFirstUpdateJwc is already true.
					// The flag is then set, so the first code-5 reply after it is cleared stays
					// silent and later ones show the message.
					if (Session.isFirstUpdateJwc) {
						WeToast.show(jsonObject.getString("data"));
					}
					Session.isFirstUpdateJwc = true;

					return false;
				}
				WeToast.show(jsonObject.getString("data"));
			}

			return flag;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * On code 0 the exam list in "data" is written through ExamListDbManager. Parse errors are
	 * printed and not passed on.
	 */
	public static List<ExamListInfo> getUpdateExamList(String json) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			int errorCode = jsonObject.getInt("error_code");
			if (errorCode == 0) {
				JSONObject data = jsonObject.getJSONObject("data");
				ExamListDbManager.getInstance().updateExamlist(data);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

	// 获取其他考试成绩
	public static OtherExamInfo getOtherExamInfo(String json) {
		OtherExamInfo info = new OtherExamInfo();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			// The code is read as a string here, so both a numeric and a quoted code compare
			// against "1" and "0".
			String errorCode = jsonObject.getString("error_code");
			if (errorCode.equals("1")) {
				String tmp = JsonUtile.getStringValue(jsonObject.getNameValuePairs().get("data"));
				// Known server failure messages are swapped for friendlier wording before the
				// toast. Any other text is shown unchanged.
				if (tmp.equals("您输入的信息有误或者评测未结束")) {
					tmp = "账号信息有误或者还没出分";
				}
				if (tmp.equals("身份证号格式错误")) {
					tmp = "身份证填错了，还是说这是准考证？";
				}
				if(tmp.equals("输入账号时间不匹配")){
					tmp = "考证不是该时间的，你再看看";
				}
				WeToast.show(tmp);
				info = null;
			} else if (errorCode.equals("0")) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				info.setObjectId(dataObject.getString("objectId"));
				info.setGrade(dataObject.getString("grade"));
				info.setGrade_detail(dataObject.getJSONObject("grade_detail").getNameValuePairs());
				info.setCreateAt(dataObject.getLong("createdAt"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;

	}

	/**
	 * Same contract as getOtherExamInfo, but it keeps only objectId and createdAt. Code 1 gives
	 * null, and any other nonzero code gives an empty info.
	 */
	public static OtherExamInfo getPreStoreExamInfo(String json) {
		OtherExamInfo info = new OtherExamInfo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			int errorCode = jsonObject.getInt("error_code");
			if (errorCode == 1) {
				WeToast.show(jsonObject.getString("data"));
				info = null;
			} else if (errorCode == 0) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				info.setObjectId(dataObject.getString("objectId"));
				info.setCreateAt(dataObject.getLong("createdAt"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * Returns the "image" string's bytes as they stand, in the platform charset, without Base64
	 * decoding. It also stores "session_id" in Session. A nonzero code or a parse error gives
	 * null, and a missing image gives an empty array.
	 */
	public static byte[] getVCodeBase64(String json) {
		byte[] result = null;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			int errorCode = jsonObject.getInt("error_code");
			if (errorCode == 0) {
				Map map = JsonUtile.getMapValue(jsonObject.getJSONObject("data"));
				result = JsonUtile.getStringValue(map.get("image")).getBytes();
				String session_id = JsonUtile.getStringValue(map.get("session_id"));
				Session.setSession_id(session_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * True only for error_code 0. Unparseable input gives false.
	 */
	public static boolean changeBinding(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			int errorCode = obj.getInt("error_code");
			if (errorCode == 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds an input form from an array of field descriptors. Each field's "name" is passed as
	 * its key, "select" becomes a spinner filled from the "elem" map, and unknown types are
	 * skipped. Blank input gives null. A parse error partway returns the fields added so far.
	 */
	public static AddExam getOtherExamView(String info) {
		if (TextUtils.isEmpty(info)) {
			return null;
		}
		AddExam addExam = new AddExam(AppEngine.getInstance().getApplicationContext());
		try {
			JSONArray data = new JSONArray(info);
			for (int i = 0; i < data.length(); i++) {
				Map<String, Object> map = data.getJSONObject(i).getNameValuePairs();
				String type = getStringValue(map.get("type"));
				String name = getStringValue(map.get("name"));
				if (type.equals("select")) {
					Map tmp = JsonUtile.getMapValue(map.get("elem"));
					StringUtil util = new StringUtil();
					String tmpStr = JsonUtile.getStringValue(map.get("placeholder"));
					// addFromMap puts each entry at the front, so the options come out in the
					// reverse of the map's iteration order, with value and display lists still
					// matched by index.
					util.addFromMap(tmp);
					addExam.addSpinner(tmpStr, util.getDisplayList(), util.getValueList(), name);
				} else if (type.equals("radio")) {
					addExam.addRadioButton(name);
				} else if (type.equals("text")) {
					addExam.addEditText(getStringValue(map.get("placeholder")), name);
				}
			}
			return addExam;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return addExam;
	}

	public static boolean getUpdateExamGrade(String json) {

		// Only code 1 makes the result false. Other codes and parse errors still return true.
		boolean flag = true;

		try {
			JSONObject obj = new JSONObject(json);
			int errorCode = obj.getInt("error_code");
			if (errorCode == 1) {
				flag = false;
			} else if (errorCode == 0) {
				JSONObject data = obj.getJSONObject("data");
				// The refresh time is saved only when the exam update reports success.
				if (OtherExamDbManager.getInstance().updateOtherExam(data.getJSONArray("exam_grade")))
					UserDbManager.getInstance().updateOtherTime(AVUser.getCurrentUser().getObjectId(), data.getLong("last_refresh_time"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Dispatches on each key present in "data", so any of the three sections may be missing. The
	 * single last_refresh_time is stored as both times in updateAllTime. Any nonzero code other
	 * than 1 also returns true.
	 */
	public static boolean getAllGrades(String json) {
		try {

			JSONObject obj = new JSONObject(json );
			int errorCode = obj.getInt("error_code");

			if (errorCode == 1) {

				return false;
			} else if (errorCode == 0) {

				JSONObject data = obj.getJSONObject("data");
				Iterator<String> keys = data.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if (key.equals("jwc_grade")) {
						JwcInfo jwcInfo = new JwcInfo();
						jwcInfo.setUser_id(AVUser.getCurrentUser().getObjectId());
						JwcDbManager.getInstance().updateJwcInfo(data.getJSONObject(key), jwcInfo, false);
					} else if (key.equals("other_grade")) {
						OtherExamDbManager.getInstance().updateOtherExam(data.getJSONArray(key));
					} else if (key.equals("last_refresh_time")) {
						long time = data.getLong(key);
						UserDbManager.getInstance().updateAllTime(AVUser.getCurrentUser().getObjectId(), time, time);
					}

				}

			}
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Always returns a list, empty on an error code, a parse failure or a missing "hot_school".
	 * school_id must arrive as an Integer.
	 */
	public static List<SearchDbManager.SchoolItem> getHotSchool(String json){
		List<SearchDbManager.SchoolItem> list = new ArrayList<>();
		try{
			JSONObject obj = new JSONObject(json);
			int errorCode = obj.getInt("error_code");
			if(errorCode == 1){

			}else if(errorCode ==0){
				JSONObject data = obj.getJSONObject("data");
				Map dataMap = data.getNameValuePairs();
				JSONArray array = getJsonArrayValue(dataMap.get("hot_school"));
				for (int i = 0; i < array.length(); i++) {
					Map<String, Object> map = array.getJSONObject(i).getNameValuePairs();
					SearchDbManager.SchoolItem item = new SearchDbManager.SchoolItem();
					item.setId(getIntValue(map.get("school_id")));
					item.setSchoolname(getStringValue(map.get("name")));
					list.add(item);
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Fills status and the verify-code flag into the given item on code 0, where is_verifycode
	 * equal to 1 means true. Otherwise the item is left unchanged.
	 */
	public static void getSchoolStatus(String json, SearchDbManager.SchoolItem item){
		try {

			JSONObject obj = new JSONObject(json);
			int errorCode = obj.getInt("error_code");
			if(errorCode == 1){
			}else if(errorCode == 0){
				JSONObject data = obj.getJSONObject("data");
				Map<String, Object>map = data.getNameValuePairs();
				item.setStatus(getIntValue(map.get("status")));
				item.setHasVCode(getIntValue(map.get("is_verifycode"))==1);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
