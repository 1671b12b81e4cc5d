/*
 * Shared compile-time constants: database file and table names, numeric codes for block, rule,
 * match, switch and setting types, package names for the safe-lock feature, ring URIs and
 * broadcast action strings. These are static final primitives and strings, so the compiler copies
 * their values into every class that uses them, and changing one means rebuilding all of those
 * classes.
 */
package com.beltara.sjk;

public class SKConstants {

	//下面的内容为一些公共的常量
	//定义数据库名字
	public static final String LOCATION_DBNAME = "mobilelocation.db";
	/**
	 * This table belongs to LOCATION_DBNAME, a different database file from DATABASES_NAME below.
	 */
	public static final String LOCATION_TABLENAME = "location_date";
	/**
	 * Path inside the private data directory of package com.drarevia.sjkpushmv. It only resolves
	 * while the app runs under that package name.
	 */
	public static final String LOCATION_DBFILEPATH = "/data/data/com.drarevia.sjkpushmv/files";
	
	public static final String LOGTAG = "T";//LOG的标题
	public static final int GETCFG_SLEEP_NUNITE1 = 1;
	public static final int GETCFG_SLEEP_MUNITE = 30;
	
	//拦截的类型
	public static final int BLOCK_TYPE_SMS = 1;
	/**
	 * The value 1 is also used by RULE_TYPE_SMS_BLACK, SWITCH_BLOCK and SETTING_BOOT, so a stored
	 * code only means something together with the field it came from.
	 */
	public static final int BLOCK_TYPE_CALL = 2;
	
	//数据库文件的属性
	public static final String DATABASES_NAME = "little_solider.sqlite";
	public static final String DATABASES_TABLE_MESSAGES = "messages";//短信信息
	public static final String DATABASES_TABLE_RULES = "tbl_rules";
	public static final String DATABASES_TABLE_SWITCH = "tbl_switch";
	/**
	 * The DROP statements name their tables literally, so they have to be changed together with
	 * DATABASES_TABLE_MESSAGES and DATABASES_TABLE_RULES if those names ever change.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASES_UPGRADE_MESSAGES = "DROP TABLE IF EXISTS messages";
	public static final String DATABASES_UPGRADE_RULES = "DROP TABLE IF EXISTS tbl_rules";
	
	//一些相关的常量数据
	public static final int RULE_TYPE_SMS_BLACK = 1;
	public static final int RULE_TYPE_SMS_SMART = 2;
	public static final int RULE_TYPE_CALL_BLACK = 3;
	public static final int RULE_TYPE_CALL_SMART = 4;
	public static final int RULE_TYPE_NET = 5;
	
	/**
	 * These android.resource URIs name raw resources of com.drarevia.sjkpushmv, so renaming the
	 * package or the raw files breaks them.
	 */
	public static final String RING_1 = "android.resource://com.drarevia.sjkpushmv/raw/alsound";
	public static final String RING_2 = "android.resource://com.drarevia.sjkpushmv/raw/getup";
	
	
	/**
	 * These match-type codes count from 0 to 5 and are numbered separately from the RULE_TYPE_
	 * codes.
	 */
	public static final int TYPE_BLOCKED_NUMBER = 0; //拦截黑名单中的号码
	public static final int TYPE_TRUSTED_NUMBER = 1; //放行可信任的号码
	public static final int TYPE_BLOCKED_KEYWORD = 2; //拦截黑名单中的关键词
	public static final int TYPE_ONLY_TRUSTED_NUMBER = 3; //只放行可信任号码的来电或者消息
	
	public static final int TYPE_BLOCKED_NUMBER_REGEXP = 4; //使用通配符的方式拦截黑名单中的号码
	
	public static final int TYPE_BLOCKED_KEYWORD_REGEXP = 5; //使用通配符的方式拦截黑名单中的关键词内容
	
	public static final int SWITCH_BLOCK = 1;
	public static final int SWITCH_BLACK = 2;
	public static final int SWITCH_PHONE_BOOK = 3;
	public static final int SWITCH_SMART = 4;

	public static final int SETTING_BOOT = 1;
	public static final int SETTING_NUMBERAREA = 2;
	
	///插卡安全所用的常量
	public static final String SAFELOCK_PACKAGE_CONTRACT = "com.android.contacts"; 	
	public static final String SAFELOCK_PACKAGE_CONTRACT_HTC = "com.android.htccontacts";
	public static final String SAFELOCK_PACKAGE_CONTRACT_HTC4 = "com.htc.android.mail";
	public static final String SAFELOCK_PACKAGE_PHOTO_HTC = "com.htc.album";
	public static final String SAFELOCK_PACKAGE_PHOTO = "com.cooliris.media";
	public static final String SAFELOCK_PACKAGE_PHOTO_XIAOMI = "com.miui.gallery";
    public static final String SAFELOCK_PACKAGE_INBOX = "com.android.mms";
    public static final String SAFELOCK_PACKAGE_ACCOUNT = "com.android.account";

    /**
     * Types 0 to 3 have package constants above; SOFTWARE and NOTEBOOK have none in this class.
     */
    public static final int SAFELOCK_TYPE_ACCOUNT = 0;
    public static final int SAFELOCK_TYPE_INBOX = 1;
    public static final int SAFELOCK_TYPE_CONTRACT = 2;
    public static final int SAFELOCK_TYPE_PHOTO = 3;
    public static final int SAFELOCK_TYPE_SOFTWARE = 4;
    public static final int SAFELOCK_TYPE_NOTEBOOK = 5;

	/**
	 * SKMonitorBootRecv matches this action, and its handler only writes a log line.
	 */
	public static final String REDLOG_SMSSEND = "com.android.mms.transaction.MESSAGE_SENT";
	
	public static final int RESULT_OPEN = 1;
	public static final int RESULT_EDIT = 0;

}
