/*
 * Process-wide scratch storage passed between screens: sign-up input, basic user data and image,
 * social sign-up IDs, flags and permission counters sit in public static fields that any code can
 * read or overwrite. The lazily created singleton carries only the Context from init() and a
 * LoginItemDao.
 */
package com.pelvirel.app.base.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvirel.app.base.dao.LoginItemDao;

public class DataShareUtils {

	private Context _context = null;
	
	private static DataShareUtils _shared = null;
	
	/**
	 * Created under a class lock; init returns this same instance so calls can chain.
	 */
	public static DataShareUtils shared() {
		synchronized (DataShareUtils.class) {
			if(_shared == null) {
				_shared = new DataShareUtils();
			}
		}
		return _shared;
	}
	
	public DataShareUtils init(Context context) {
		_context = context;
		return _shared;
	}
	
	/* 프로필 변경 체크 */
	public static boolean TEMP_CHANGE_PROFILE_IMAGE = false;
	
	/* 회원가입 임시데이터 */
	public static String TEMP_JOIN_EMAIL;
	public static String TEMP_JOIN_PASSWORD;
	
	/* 회원 기본 데이터 */
	public static String TEMP_USER_SEQ;
	public static String TEMP_USER_NAME;
	public static Bitmap TEMP_USER_IMAGE_BITMAP 	= null;
    public static String TEMP_USER_IMAGE_FORMAT;
	
	/* 소셜 회원가입 임시데이터 */
	public static String TEMP_JOIN_SOCIAL_TYPE;
	public static String TEMP_JOIN_SOCIAL_ID;
	public static String TEMP_JOIN_SOCIAL_EMAIL;
	
	/* 정보 공개 변경 */
	public static boolean CHANGE_LOCAL_INFO 		= false;
	
	/* 앱 시작 */
	public static boolean APP_STARTED 				= false;
	
	/**
	 * An instance field, so it is reached through shared() rather than statically.
	 */
	public LoginItemDao LOGIN_DAO = new LoginItemDao();
	
	/* 권한 체크 */
	public static int level_write_ticket = 0;	// 글쓰기 권한 체크
	public static int speak_ticket = 0;			// 말하기 권한 체크
	
	/* 컨텍스트 */
	public Context getContext() { return _context; };
}
