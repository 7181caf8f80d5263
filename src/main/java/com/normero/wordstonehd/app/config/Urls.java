/*
 * Keeps the server endpoint addresses as public static strings that can be changed at run time.
 * Each endpoint is built by concatenating BASE_URL once, when the class is first loaded, so
 * assigning a new BASE_URL later leaves the endpoints as they were. resetUrl instead rewrites
 * every public field at once by substring replacement.
 */
package com.normero.wordstonehd.app.config;

import android.util.Log;

import java.lang.reflect.Field;

public class Urls {

	/**
	 * Every endpoint from LOGIN_URL to WORDS_LIST_URL starts with this prefix; the resource and
	 * update addresses are separate strings not built from it.
	 */
	public static String BASE_URL = "http://172.17.1.106:8088/eduapp-mobile/";
	public static String BASE_RESOURCE_URL = "http://203.0.113.10:8080/eduapp/Resource/words/"; // 单词资源路径

	public static String LOGIN_URL = BASE_URL + "j_spring_security_check";

	public static String TEACHER_TASK_URL = BASE_URL + "student/task.do";

	public static String COMMIT_RESULT_URL = BASE_URL + "student/saveStudyResult.do";

	public static String SELF_STUDY_LIST_URL = BASE_URL + "student/selfStudy.do";
	public static String SELF_STUDY_All_LIST_URL = BASE_URL + "student/categoryList.do";
	public static String ADD_NEW_LESSON_URL = BASE_URL + "student/addLessons.do";
	public static String DELETE_LESSON_URL = BASE_URL + "student/deleteLesson.do";

	public static String MY_GROUP_LIST_URL = BASE_URL + "student/group.do";
	public static String ALL_GROUP_LIST_URL = BASE_URL + "student/listTeacher.do";
	public static String APPLY_GROUP_URL = BASE_URL + "student/apply.do";
	public static String QUIT_GROUP_URL = BASE_URL + "student/quit.do";
	public static String APPLY_RECORD_LIST_URL = BASE_URL + "student/listApply.do";

	public static String MY_WORD_LIST_URL = BASE_URL + "student/myWords.do";
	public static String WORDS_LIST_URL = BASE_URL + "student/listWords.do";

	public static String UPDATE_URL = "http://updates.example:8888/apps/update/wordstone/daxing/apk/pad";// 升级地址

	/**
	 * 重置URL：将所有公共字段中的 from 替换为 to
	 *
	 * @param from
	 * @param to
	 */
	public static void resetUrl(Urls urls, String from, String to) {
		try {
			// Reflection walks every public field, and all of them are Strings. For a static field
			// the instance argument is ignored, so the change applies to the class-wide values
			// whatever urls is. A field that does not contain from keeps its value, and every
			// occurrence in a field that does is replaced.
			Class<Urls> objclass = Urls.class;
			Field[] fieldlist = objclass.getFields();
			for (Field fields : fieldlist) {
				fields.setAccessible(true);
				String value = fields.get(urls).toString();
				value = value.replace(from, to);
				fields.set(urls, value);
				Log.i("ss", value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
