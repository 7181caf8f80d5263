/*
 * Holds the string keys and codes shared across the app: server result codes, request parameter
 * names grouped by screen or endpoint in nested classes, and the mode codes that tell task types
 * apart. A key is written into request parameters or fragment Bundles by one class and read back
 * by another under the same constant, so both sides must use the same one. Several nested classes
 * repeat the same key text, such as userId, type and typeId, so those constants can be swapped for
 * one another without changing what is sent.
 */
package com.normero.wordstonehd.app.config;

public class Constants {
	/**
	 * Result codes are strings, not numbers, so a server result must be compared with equals
	 * against these values.
	 */
	public static final String CODE_SUCCESS = "1";
	public static final String CODE_FAILED = "0";

	public static final String CODE_EXPIRED = "11";
	public static final String CODE_FORCE_OFFLINE = "12";
	public static final String PARAM_USER_ID = "userId";
	public static final String VOCABULARY_FOLDER_NAME = "WORDSTONE_HD_VOCABULARY";

	public static final class Login {
		public static final String PARAM_USER_REAL_NAME = "realName";
		public static final String PARAM_USER_NAME = "j_username";
		public static final String PARAM_PASSWORD = "j_password";
		public static final String PARAM_USER_SEX = "sex";
		public static final String PARAM_USER_ID = "userId";
		public static final String IS_AUTO_LOGIN = "isAutoLogin";
		/**
		 * The only int constant here, so it is compared by value rather than with equals like the
		 * string codes.
		 */
		public static final int AUTO_LOGIN = 1;
		public static final String PARAM_AUTO_LOGIN = "auto_login";
		public static final String P_LOGIN_RESULT = "loginResult";
	}

	/**
	 * 教师任务类
	 */
	public static final class TeacherTask {
		public static final String PARAM_USER_ID = "userId";
		public static final String PARAM_MENU_TASK = "task";
		public static final String PARAM_MENU_TASK_LIST = "taskList";
		public static final String PARAM_MENU_GROUP_LIST = "groupList";

	}

	/**
	 * 教师任务列表进入选词
	 */
	public static final class TeacherTaskSelectModel {
		public static final String PARAM_TASK_TYPE = "type";
		public static final String PARAM_TASK_TYPE_ID = "typeId";
		public static final String PARAM_TASK_MODEID = "modeId";
		public static final String PARAM_TASK_MODECODE = "modeCode";
		/**
		 * These two are values rather than keys: "0" or "1" is what gets sent under the type key,
		 * not a parameter name.
		 */
		public static final String PARAM_SELF_STUDY_TYPE = "0";
		public static final String PARAM_TEACHER_TYPE = "1";
		/**
		 * The request codes that follow are mode codes, each a distinct string, sent under the
		 * modeCode key to name one task mode.
		 */
		public static final String PARAM_WORD_LIST = "word_list";
		// 选词穿线
		public static final String REQUEST_CODE_SELECT_WORDS = "TASK_MODE_KTXC";
		// 听词选图
		public static final String REQUEST_CODE_SELECT_IMAGE = "TASK_MODE_TCXT";
		// 听词拼写
		public static final String REQUEST_CODE_LISTEN_SPELLING = "TASK_MODE_TCPX";
		// 看词拼写
		public static final String REQUEST_CODE_WORDS_SPELLING = "TASK_MODE_DCZP";
		// 看词临摹
		public static final String REQUEST_CODE_WORDS_SCAN = "TASK_MODE_DCLL";
		// 课堂听词
		public static final String REQUEST_CODE_WRITE_WORDS = "TASK_MODE_KTTC";

	}

	/**
	 * 教师任务提交结果接口
	 */
	public static final class TestCommitCommon {

		public static final String PARAM_USER_ID = "userId";
		public static final String PARAM_TYPE = "type";
		public static final String PARAM_TYPE_ID = "typeId";
		public static final String PARAM_MODE_ID = "modeId";
		public static final String PARAM_MODE_CODE = "modeCode";
		/**
		 * Together with the user, type, typeId, modeId and modeCode keys above, these make up one
		 * set of parameters for a single result submission.
		 */
		public static final String PARAM_ERROR_WORD_ARRAY = "errorWordArray";
		public static final String PARAM_ORIGN_WORD_ARRAY = "orignWordArray";

	}

	/**
	 * 自学和老师任务提交结果接口
	 */
	public static final class TestCommon {

		public static final String PARAM_TYPE = "type";
		public static final String PARAM_TYPE_ID = "typeId";
		/**
		 * Sent together with type and typeId as one submission.
		 */
		public static final String PARAM_ERROR_NUM = "errorNum";
		public static final String PARAM_TOTAL_NUM = "totalNum";

	}

	/**
	 * 听词拼写类
	 */
	public static final class WriteWords {
		public static final String PARAM_TYPE = "type";
		public static final String PARAM_TYPE_ID = "typeId";

	}

	/**
	 * 自学类
	 */
	public static final class SelfStudy {
		public static final String PARAM_LESSON_ID = "lessonId";
		public static final String PARAM_LESSON_IDS = "lessonIds";
	}

	/**
	 * 组队类
	 */
	public static final class TeacherGroup {
		public static final String PARAM_TEACHER_ID = "teacherId";
		public static final String PARAM_REASON = "reason";
		public static final String PARAM_GROUP_ID = "groupId";
	}
}
