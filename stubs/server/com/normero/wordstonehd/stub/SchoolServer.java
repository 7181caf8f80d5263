// Stand-in for the school's HTTP server (the eduapp-mobile calls, word pictures and voices, the update check).
package com.normero.wordstonehd.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the school's HTTP server: the eduapp-mobile calls, the word pictures and voices
 * and the update check, all on one port of 127.0.0.1. Seed data: stubs/server/data.json; files:
 * stubs/server/files/ (paths relative to the working directory, the project root).
 */
public class SchoolServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final File FILES = new File("stubs/server/files");
	private static final String RES = "/eduapp/Resource/words/";

	/**
	 * Students: login name and password, their groupIds and self-study lessonIds, and myWords:
	 * word list, wordId -> times answered wrong (star "0" for once, up to "2").
	 */
	public List<User> users;
	/** Teachers, each with one group (groupId, groupName) and the taskIds set to it. */
	public List<Teacher> teachers;
	public List<Word> words;
	/** categoryName, bookList (bookName, lessonList (lessonId, lessonName, wordIds)). */
	public List<Category> categories;
	/** The study modes a task can have. */
	public List<Mode> modes;
	public List<Task> tasks;
	/** Saved counts {right, error}, by "userId/type/typeId/modeId". */
	public Map<String, int[]> results;
	/** Applications to join a teacher's group, newest first. */
	public List<Apply> applies;
	/** The newest version offered; vcode "1" or lower means nothing newer than the app. */
	public Update update;
	/** Session id (JSESSIONID) -> userId. */
	public Map<String, String> sessions = new HashMap<>();
	/** The path of every request received, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private transient HttpServer server;

	public static class User {
		public String userId, name, password, realName, sex;
		public List<Long> groupIds;
		public List<String> lessonIds;
		public Map<String, Integer> myWords;
	}

	public static class Teacher {
		public long teacherId, groupId;
		public String teacherName, groupName;
		public List<String> taskIds;
	}

	public static class Word {
		public String wordId, word, meaning, picName, voiceName;
	}

	public static class Category {
		public String categoryName;
		public List<Book> bookList;
	}

	public static class Book {
		public String bookName;
		public List<Lesson> lessonList;
	}

	public static class Lesson {
		public String lessonId, lessonName;
		public List<String> wordIds;
	}

	public static class Mode {
		public String modeId, modeName, modeCode;
	}

	public static class Task {
		public String taskId, taskName, status;
		public List<String> wordIds, modeIds;
	}

	public static class Apply {
		public String userId, applyTime, applyReason, handleState, handleTime, replyInfo;
		public long teacherId;
	}

	public static class Update {
		public String vcode, vname, note, date, file;
	}

	private SchoolServer() {
	}

	/** Loads the seed data fresh and serves it on 127.0.0.1:port (0 = a free port). */
	public static SchoolServer start(int port) {
		try (Reader r = new InputStreamReader(new FileInputStream("stubs/server/data.json"), StandardCharsets.UTF_8)) {
			SchoolServer s = GSON.fromJson(r, SchoolServer.class);
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.server.createContext("/", s::handle);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requests.add(path);
		try {
			if (path.startsWith(RES)) {
				String[] p = path.substring(RES.length()).split("/");
				file(ex, p.length == 2 && !p[0].equals("..") ? new File(new File(FILES, p[0]), p[1]) : null);
			} else if (path.startsWith("/apps/update/")) {
				String dir = path.substring(0, path.lastIndexOf('/') + 1), name = path.substring(dir.length());
				if (name.equals("pad")) {
					json(ex, map("url", baseUrl() + dir + update.file, "note", update.note, "date", update.date,
							"vcode", update.vcode, "vname", update.vname));
				} else {
					file(ex, new File(FILES, name));
				}
			} else if (path.startsWith("/eduapp-mobile/")) {
				Map<String, Object> answer = answer(path.substring(15), params(ex), ex);
				if (answer == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					json(ex, answer);
				}
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} finally {
			ex.close();
		}
	}

	private Map<String, Object> answer(String name, Map<String, String> p, HttpExchange ex) {
		if (name.equals("j_spring_security_check")) {
			for (User u : users) {
				if (u.name.equals(p.get("j_username")) && u.password.equals(p.get("j_password"))) {
					String sid = UUID.randomUUID().toString().replace("-", "");
					sessions.put(sid, u.userId);
					ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
					return map("code", "1", "userId", u.userId, "realName", u.realName, "sex", u.sex);
				}
			}
			return fail("0", "用户名或密码错误");
		}
		if (!name.startsWith("student/") || !name.endsWith(".do")) {
			return null;
		}
		if (!loggedIn(ex)) {
			return fail("12", "登录已失效，请重新登录");
		}
		User u = null;
		// listWords, listTeacher and categoryList are sent without a userId
		if (p.containsKey("userId") || !name.matches("student/(listWords|listTeacher|categoryList)\\.do")) {
			for (User x : users) {
				if (x.userId.equals(p.get("userId"))) {
					u = x;
				}
			}
			if (u == null) {
				return fail("11", "用户不存在或已停用");
			}
		}
		switch (name.substring(8, name.length() - 3)) {
		case "task": {
			List<Object> groups = new ArrayList<>();
			for (Teacher t : teachers) {
				if (!u.groupIds.contains(t.groupId)) {
					continue;
				}
				List<Object> taskList = new ArrayList<>();
				for (String id : t.taskIds) {
					Task k = task(id);
					List<Object> modeList = new ArrayList<>();
					for (String m : k.modeIds) {
						Mode md = mode(m);
						int[] r = results.getOrDefault(u.userId + "/1/" + k.taskId + "/" + m, new int[2]);
						modeList.add(map("modeId", md.modeId, "modeName", md.modeName, "modeCode", md.modeCode,
								"rightNum", "" + r[0], "errorNum", "" + r[1]));
					}
					taskList.add(map("taskId", k.taskId, "taskName", k.taskName, "wordNum", "" + k.wordIds.size(),
							"status", k.status, "modeList", modeList));
				}
				groups.add(map("teacherId", "" + t.teacherId, "teacherName", t.teacherName, "groupId", "" + t.groupId,
						"groupName", t.groupName, "taskList", taskList));
			}
			return ok("groupList", groups);
		}
		case "listWords": {
			List<String> ids = wordIds(p.get("type"), p.get("typeId"));
			if (ids == null) {
				return fail("0", "没有找到单词");
			}
			List<Object> list = new ArrayList<>();
			for (String id : ids) {
				Word w = word(id);
				list.add(map("wordId", w.wordId, "word", w.word, "picName", w.picName, "voiceName", w.voiceName));
			}
			return ok("wordList", list);
		}
		case "saveStudyResult": {
			if (wordIds(p.get("type"), p.get("typeId")) == null) {
				return fail("0", "没有找到任务");
			}
			int all = 0, wrong = 0;
			for (String s : p.getOrDefault("orignWordArray", "").split(";")) {
				all += s.isEmpty() ? 0 : 1;
			}
			for (String s : p.getOrDefault("errorWordArray", "").split(";")) {
				if (!s.isEmpty()) {
					wrong++;
					u.myWords.merge(s.substring(0, s.indexOf(':')), 1, Integer::sum);
				}
			}
			results.put(u.userId + "/" + p.get("type") + "/" + p.get("typeId") + "/" + p.get("modeId"),
					new int[] { all - wrong, wrong });
			return ok();
		}
		case "selfStudy": {
			List<Object> list = new ArrayList<>();
			for (String id : u.lessonIds) {
				Object[] f = lesson(id);
				list.add(map("lessonId", id, "lessonName", ((Lesson) f[2]).lessonName,
						"categoryName", ((Category) f[0]).categoryName, "bookName", ((Book) f[1]).bookName));
			}
			return ok("lessonList", list);
		}
		case "categoryList": {
			List<Object> list = new ArrayList<>();
			for (Category c : categories) {
				List<Object> books = new ArrayList<>();
				for (Book b : c.bookList) {
					List<Object> lessons = new ArrayList<>();
					for (Lesson l : b.lessonList) {
						lessons.add(map("lessonId", l.lessonId, "lessonName", l.lessonName));
					}
					books.add(map("bookName", b.bookName, "lessonList", lessons));
				}
				list.add(map("categoryName", c.categoryName, "bookList", books));
			}
			return ok("categoryList", list);
		}
		case "addLessons": {
			String[] ids = p.getOrDefault("lessonIds", "").split(",");
			for (String id : ids) {
				if (lesson(id) == null) {
					return fail("0", "课程不存在");
				}
			}
			for (String id : ids) {
				if (!u.lessonIds.contains(id)) {
					u.lessonIds.add(id);
				}
			}
			return ok();
		}
		case "deleteLesson":
			return u.lessonIds.remove(p.get("lessonId")) ? ok() : fail("0", "没有该课程");
		case "group": {
			List<Object> list = new ArrayList<>();
			for (Teacher t : teachers) {
				if (u.groupIds.contains(t.groupId)) {
					list.add(map("groupName", t.groupName, "groupId", t.groupId, "teacherName", t.teacherName,
							"teacherId", t.teacherId));
				}
			}
			return ok("groupList", list);
		}
		case "listTeacher": {
			List<Object> list = new ArrayList<>();
			for (Teacher t : teachers) {
				list.add(map("teacherId", t.teacherId, "teacherName", t.teacherName));
			}
			return ok("teacherList", list);
		}
		case "apply": {
			if (teacher(p.get("teacherId")) == null) {
				return fail("0", "没有该教师");
			}
			Apply a = new Apply();
			a.userId = u.userId;
			a.teacherId = Long.parseLong(p.get("teacherId"));
			a.applyTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			a.applyReason = p.getOrDefault("reason", "");
			a.handleState = "待审批";
			a.handleTime = "";
			a.replyInfo = "";
			applies.add(0, a);
			return ok();
		}
		case "quit": {
			Teacher t = teacher(p.get("teacherId"));
			if (t == null || !("" + t.groupId).equals(p.get("groupId")) || !u.groupIds.remove(t.groupId)) {
				return fail("0", "不在该学习组");
			}
			return ok();
		}
		case "listApply": {
			List<Object> list = new ArrayList<>();
			for (Apply a : applies) {
				if (a.userId.equals(u.userId)) {
					list.add(map("applyTime", a.applyTime, "teacherName", teacher("" + a.teacherId).teacherName,
							"applyReason", a.applyReason, "handleState", a.handleState, "handleTime", a.handleTime,
							"replyInfo", a.replyInfo));
				}
			}
			return ok("recordList", list);
		}
		case "myWords": {
			List<Object> list = new ArrayList<>();
			for (Map.Entry<String, Integer> e : u.myWords.entrySet()) {
				Word w = word(e.getKey());
				String url = baseUrl() + RES + w.wordId + "/";
				list.add(map("wordID", w.wordId, "word", w.word, "meaning", w.meaning, "voiceUrl", url + w.voiceName,
						"imgUrl", url + w.picName, "star", "" + (Math.min(e.getValue(), 3) - 1)));
			}
			return ok("wordList", list);
		}
		default:
			return null;
		}
	}

	/** The words of a lesson (type "0") or of a task (type "1"); null if there is none. */
	private List<String> wordIds(String type, String typeId) {
		if ("0".equals(type)) {
			Object[] f = lesson(typeId);
			return f == null ? null : ((Lesson) f[2]).wordIds;
		}
		Task t = "1".equals(type) ? task(typeId) : null;
		return t == null ? null : t.wordIds;
	}

	/** {category, book, lesson} of a lesson id, or null. */
	private Object[] lesson(String id) {
		for (Category c : categories) {
			for (Book b : c.bookList) {
				for (Lesson l : b.lessonList) {
					if (l.lessonId.equals(id)) {
						return new Object[] { c, b, l };
					}
				}
			}
		}
		return null;
	}

	private Task task(String id) {
		for (Task t : tasks) {
			if (t.taskId.equals(id)) {
				return t;
			}
		}
		return null;
	}

	private Mode mode(String id) {
		for (Mode m : modes) {
			if (m.modeId.equals(id)) {
				return m;
			}
		}
		return null;
	}

	private Word word(String id) {
		for (Word w : words) {
			if (w.wordId.equals(id)) {
				return w;
			}
		}
		return null;
	}

	private Teacher teacher(String id) {
		for (Teacher t : teachers) {
			if (("" + t.teacherId).equals(id)) {
				return t;
			}
		}
		return null;
	}

	private boolean loggedIn(HttpExchange ex) {
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String c : h.split("[;,]")) {
				c = c.trim().replace("\"", "");
				if (c.startsWith("JSESSIONID=") && sessions.containsKey(c.substring(11))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The query and form fields of a request, UTF-8. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : ((q == null ? "" : q) + "&" + body).split("&")) {
			int i = s.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(s.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("code", "1");
		m.putAll(map(kv));
		return m;
	}

	private static Map<String, Object> fail(String code, String msg) {
		return map("code", code, "msg", msg);
	}

	private static void json(HttpExchange ex, Object o) throws IOException {
		send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static void file(HttpExchange ex, File f) throws IOException {
		if (f == null || !f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			String type = URLConnection.guessContentTypeFromName(f.getName());
			send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
