// Stand-in for the app's LeanCloud cloud functions: the backend that reads the schools' academic
// systems and the exam boards' result systems, which can't be had here. Every function that
// LeanCloudManager calls is answered from stubs/cloud_seed.json (schools, their accounts and
// grades, the exam list, the exam results) and from what is kept per user (the binding, the exam
// records). Times are in seconds. Verify codes are drawn into a PNG and written to the log under
// tag "VerifyCode".
package com.avos.avoscloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class CloudBackend {

	private static JSONObject seed;
	private static List<Map<String, Object>> schoolRows;
	// user id -> {school_id, account, password}
	private static final Map<String, JSONObject> bindings = new HashMap<String, JSONObject>();
	// user id -> exam records, a deleted one keeps status -1
	private static final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();
	// session id -> {what the code is for, code}
	private static final Map<String, String[]> codes = new HashMap<String, String[]>();
	private static final Random random = new Random();

	static synchronized List<Map<String, Object>> schools() {
		load();
		return schoolRows;
	}

	static synchronized Object call(String name, Map<String, Object> params) throws AVException {
		load();
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		String user = str(params, "user_id");
		if (user.length() == 0 && AVUser.getCurrentUser() != null) {
			user = AVUser.getCurrentUser().getObjectId();
		}
		try {
			if (name.equals("getHotSchool")) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(schoolRows);
				Collections.sort(rows, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return (Integer) b.get("bind_num") - (Integer) a.get("bind_num");
					}
				});
				JSONArray hot = new JSONArray();
				for (int i = 0; i < rows.size() && i < 10; i++) {
					hot.put(new JSONObject().put("school_id", rows.get(i).get("school_id")).put("name", rows.get(i).get("school")));
				}
				return ok(new JSONObject().put("hot_school", hot));
			} else if (name.equals("isVerifyCode") || name.equals("getVerifyCode")) {
				JSONObject school = school(num(params, "school_id"));
				if (school == null) {
					return error("没有找到这所学校");
				}
				if (name.equals("getVerifyCode")) {
					return newCode("school" + school.getInt("school_id"));
				}
				return ok(new JSONObject().put("status", school.getInt("status")).put("is_verifycode", school.getInt("is_verifycode")));
			} else if (name.equals("getJwcGrade")) {
				JSONObject school = school(num(params, "school_id"));
				if (school == null || school.getInt("status") != 1) {
					return error("你的学校还没有开通");
				}
				if (school.getInt("is_verifycode") == 1 && !checkCode(params, "verifycode", "school" + school.getInt("school_id"))) {
					return error("验证码错误");
				}
				JSONObject account = account(school, str(params, "account"), str(params, "password"));
				if (account == null) {
					return error("账号或密码错误");
				}
				unbind(user);
				bindings.put(user, new JSONObject().put("school_id", school.getInt("school_id"))
						.put("account", account.getString("account")).put("password", account.getString("password")));
				row(school.getInt("school_id")).put("bind_num", (Integer) row(school.getInt("school_id")).get("bind_num") + 1);
				return ok(jwcData(school, account, 0).put("last_refresh_time", now()));
			} else if (name.equals("getAllGrade")) {
				checkPending(user);
				JSONObject data = new JSONObject();
				JSONObject binding = bindings.get(user);
				if (binding != null) {
					JSONObject school = school(binding.getInt("school_id"));
					JSONObject account = account(school, binding.getString("account"), binding.getString("password"));
					if (account != null) {
						data.put("jwc_grade", jwcData(school, account, 0));
					}
				}
				JSONArray other = new JSONArray();
				for (JSONObject record : records(user)) {
					if (record.getInt("status") != -1) {
						other.put(record);
					}
				}
				return ok(data.put("other_grade", other).put("last_refresh_time", now()));
			} else if (name.equals("getJwcUpdateGrade")) {
				JSONObject binding = bindings.get(user);
				if (binding == null) {
					return error("你还没有绑定教务处");
				}
				JSONObject school = school(binding.getInt("school_id"));
				if (school.getInt("is_verifycode") == 1) {
					if (str(params, "verifycode").length() == 0) {
						return new JSONObject().put("error_code", 5).put("data", "教务处需要验证码").toString();
					}
					if (!checkCode(params, "verifycode", "school" + school.getInt("school_id"))) {
						return error("验证码错误");
					}
				}
				JSONObject account = account(school, binding.getString("account"), binding.getString("password"));
				if (account == null) {
					return error("教务处密码已更改，请重新绑定");
				}
				return ok(jwcData(school, account, num(params, "last_refresh_time")).put("last_refresh_time", now()));
			} else if (name.equals("unboundJwc")) {
				if (!unbind(user)) {
					return error("你还没有绑定教务处");
				}
				return ok("解绑成功");
			} else if (name.equals("getUpdateExamList")) {
				JSONArray list = new JSONArray();
				JSONArray exams = seed.getJSONArray("exam_list");
				for (int i = 0; i < exams.length(); i++) {
					if (exams.getJSONObject(i).getLong("updatedAt") > num(params, "last_refresh_time")) {
						list.put(exams.getJSONObject(i));
					}
				}
				return ok(new JSONObject().put("last_refresh_time", now()).put("exam_list", list));
			} else if (name.equals("getExamVerifyCode")) {
				JSONObject exam = exam(params);
				if (exam == null) {
					return error("没有这个考试");
				}
				return newCode("exam" + exam.getString("abbreviation"));
			} else if (name.equals("getExamGrade") || name.equals("preStoreExamGrade")) {
				JSONObject exam = exam(params);
				if (exam == null) {
					return error("没有这个考试");
				}
				String idCard = str(params, "id_card_number");
				String number = idCard.length() > 0 ? idCard : str(params, "ticket_number");
				if (idCard.length() > 0 && !idCard.matches("\\d{17}[\\dXx]")) {
					return error("身份证号格式错误");
				}
				JSONObject record = record(user, exam.getString("objectId"), number, str(params, "exam_time"));
				long now = now();
				if (name.equals("preStoreExamGrade")) {
					if (exam.getInt("prestore_flag") != 1 || !exam.getString("exam_time").equals(str(params, "exam_time"))) {
						return error("这个考试现在不能预存");
					}
					if (record == null) {
						JSONObject info = new JSONObject(params);
						info.remove("session_id");
						info.remove("exam_code");
						record = newRecord(user, exam, str(params, "name"), number, str(params, "exam_time"), now);
						record.put("status", 1).put("grade", "待出分").put("prestore_info", info);
					}
					return ok(new JSONObject().put("objectId", record.getString("objectId")).put("createdAt", record.getLong("createAt")));
				}
				if (exam.getInt("is_verifycode") == 1 && !checkCode(params, "exam_code", "exam" + exam.getString("abbreviation"))) {
					return error("验证码错误");
				}
				JSONArray results = seed.getJSONArray("exam_results");
				JSONObject found = null;
				boolean otherTime = false;
				for (int i = 0; i < results.length(); i++) {
					JSONObject result = results.getJSONObject(i);
					if (matches(result, exam.getString("objectId"), params)) {
						if (str(params, "exam_time").length() == 0 || result.getString("exam_time").equals(str(params, "exam_time"))) {
							found = result;
						} else {
							otherTime = true;
						}
					}
				}
				if (found == null) {
					return error(otherTime ? "输入账号时间不匹配" : "您输入的信息有误或者评测未结束");
				}
				if (record == null) {
					record = newRecord(user, exam, found.getString("name"), number, found.getString("exam_time"), now);
				}
				record.put("status", 0).put("grade", found.getString("grade")).put("grade_detail", found.getJSONObject("grade_detail"))
						.put("name", found.getString("name")).put("updatedAt", now);
				return ok(new JSONObject().put("objectId", record.getString("objectId")).put("grade", record.getString("grade"))
						.put("grade_detail", record.getJSONObject("grade_detail")).put("createdAt", record.getLong("createAt")));
			} else if (name.equals("getUpdateExamGrade")) {
				checkPending(user);
				JSONArray changed = new JSONArray();
				for (JSONObject record : records(user)) {
					if (record.getLong("updatedAt") >= num(params, "last_refresh_time")) {
						changed.put(record);
					}
				}
				return ok(new JSONObject().put("last_refresh_time", now()).put("exam_grade", changed));
			} else if (name.equals("deleteExamGrade")) {
				for (JSONObject record : records(user)) {
					if (record.getString("objectId").equals(str(params, "objectId")) && record.getInt("status") != -1) {
						record.put("status", -1).put("updatedAt", now());
						return ok("删除成功");
					}
				}
				return error("没有找到这条成绩");
			}
		} catch (JSONException e) {
			throw new AVException(1, e.getMessage());
		}
		throw new AVException(1, "没有这个云函数：" + name);
	}

	private static String ok(Object data) throws JSONException {
		return new JSONObject().put("error_code", 0).put("data", data).toString();
	}

	private static String error(String message) throws JSONException {
		return new JSONObject().put("error_code", 1).put("data", message).toString();
	}

	private static String str(Map<String, Object> params, String key) {
		Object value = params.get(key);
		return value == null ? "" : String.valueOf(value).trim();
	}

	private static long num(Map<String, Object> params, String key) {
		Object value = params.get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return str(params, key).length() == 0 ? 0 : Long.parseLong(str(params, key));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static void load() {
		if (seed != null) {
			return;
		}
		try {
			InputStream in = CloudBackend.class.getClassLoader().getResourceAsStream("cloud_seed.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			seed = new JSONObject(out.toString("UTF-8"));
			schoolRows = new ArrayList<Map<String, Object>>();
			JSONArray schools = seed.getJSONArray("schools");
			for (int i = 0; i < schools.length(); i++) {
				JSONObject school = schools.getJSONObject(i);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("school", school.getString("school"));
				row.put("school_id", school.getInt("school_id"));
				row.put("status", school.getInt("status"));
				row.put("bind_num", school.getInt("bind_num"));
				schoolRows.add(row);
			}
		} catch (Exception e) {
			throw new RuntimeException("cloud_seed.json 读取失败", e);
		}
	}

	private static JSONObject school(long id) throws JSONException {
		JSONArray schools = seed.getJSONArray("schools");
		for (int i = 0; i < schools.length(); i++) {
			if (schools.getJSONObject(i).getLong("school_id") == id) {
				return schools.getJSONObject(i);
			}
		}
		return null;
	}

	private static Map<String, Object> row(int id) {
		for (Map<String, Object> row : schoolRows) {
			if (row.get("school_id").equals(id)) {
				return row;
			}
		}
		return null;
	}

	/** The school's account with this password, or null when the school's system refuses it. */
	private static JSONObject account(JSONObject school, String account, String password) throws JSONException {
		JSONArray accounts = school.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			if (a.getString("account").equals(account)) {
				return a.getString("password").equals(password) ? a : null;
			}
		}
		return null;
	}

	private static boolean unbind(String user) throws JSONException {
		JSONObject binding = bindings.remove(user);
		if (binding == null) {
			return false;
		}
		Map<String, Object> row = row(binding.getInt("school_id"));
		row.put("bind_num", (Integer) row.get("bind_num") - 1);
		return true;
	}

	/** The account's gpa and terms with the grades updated after since. */
	private static JSONObject jwcData(JSONObject school, JSONObject account, long since) throws JSONException {
		JSONArray grades = new JSONArray();
		JSONArray all = account.getJSONArray("grades");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getLong("updatedAt") > since) {
				grades.put(all.getJSONObject(i));
			}
		}
		return new JSONObject().put("school_id", school.getInt("school_id")).put("account", account.getString("account"))
				.put("gpa", account.getDouble("gpa")).put("term", account.getJSONArray("term")).put("grades", grades);
	}

	private static String newCode(String what) throws JSONException {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(letters.charAt(random.nextInt(letters.length())));
		}
		String session = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
		codes.put(session, new String[] { what, code.toString() });
		Log.i("VerifyCode", code.toString());

		Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(20, 60, 150));
		paint.setTextSize(28);
		paint.setFakeBoldText(true);
		canvas.drawText(code.toString(), 12, 30, paint);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return ok(new JSONObject().put("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)).put("session_id", session));
	}

	/** A code is good for one try, against the session it was made in. */
	private static boolean checkCode(Map<String, Object> params, String key, String what) {
		String[] code = codes.remove(str(params, "session_id"));
		return code != null && code[0].equals(what) && code[1].equalsIgnoreCase(str(params, key));
	}

	private static JSONObject exam(Map<String, Object> params) throws JSONException {
		JSONArray exams = seed.getJSONArray("exam_list");
		for (int i = 0; i < exams.length(); i++) {
			JSONObject exam = exams.getJSONObject(i);
			if (exam.getString("objectId").equals(str(params, "exam_id")) || exam.getString("abbreviation").equals(str(params, "abbreviation"))) {
				return exam;
			}
		}
		return null;
	}

	/** Whether the exam board's result belongs to the id card or ticket number (and name) given. */
	private static boolean matches(JSONObject result, String examId, Map<String, Object> params) throws JSONException {
		if (!result.getString("exam_id").equals(examId)) {
			return false;
		}
		String idCard = str(params, "id_card_number");
		boolean numberMatches = idCard.length() > 0 ? result.getString("id_card_number").equalsIgnoreCase(idCard)
				: result.getString("ticket_number").equals(str(params, "ticket_number"));
		return numberMatches && (str(params, "name").length() == 0 || result.getString("name").equals(str(params, "name")));
	}

	private static List<JSONObject> records(String user) {
		List<JSONObject> list = records.get(user);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			records.put(user, list);
		}
		return list;
	}

	/** The user's live record of this exam, number and sitting, or null. */
	private static JSONObject record(String user, String examId, String number, String time) throws JSONException {
		for (JSONObject record : records(user)) {
			if (record.getInt("status") != -1 && record.getString("exam_id").equals(examId)
					&& record.getString("id_number").equalsIgnoreCase(number) && (time.length() == 0 || record.getString("exam_time").equals(time))) {
				return record;
			}
		}
		return null;
	}

	private static JSONObject newRecord(String user, JSONObject exam, String name, String number, String time, long now) throws JSONException {
		JSONObject record = new JSONObject().put("objectId", Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(now))
				.put("exam_id", exam.getString("objectId")).put("exam_name", exam.getString("name")).put("name", name)
				.put("id_number", number).put("exam_time", time).put("grade_detail", new JSONObject()).put("createAt", now).put("updatedAt", now);
		records(user).add(record);
		return record;
	}

	/** Pending pre-stored records whose result the exam board now has read "已出分". */
	private static void checkPending(String user) throws JSONException {
		JSONArray results = seed.getJSONArray("exam_results");
		for (JSONObject record : records(user)) {
			if (record.getInt("status") != 1 || !record.getString("grade").equals("待出分")) {
				continue;
			}
			Map<String, Object> info = new HashMap<String, Object>();
			JSONObject prestore = record.getJSONObject("prestore_info");
			for (java.util.Iterator<String> keys = prestore.keys(); keys.hasNext(); ) {
				String key = keys.next();
				info.put(key, prestore.get(key));
			}
			for (int i = 0; i < results.length(); i++) {
				JSONObject result = results.getJSONObject(i);
				if (matches(result, record.getString("exam_id"), info) && result.getString("exam_time").equals(record.getString("exam_time"))) {
					record.put("grade", "已出分").put("updatedAt", now());
				}
			}
		}
	}
}
