/*
 * Shared helpers for the app: screen size, number formatting, chunked debug logging, reading
 * config.properties from assets, defaulting JSON lookups, hashing and Base64, launching a chooser,
 * resolving content URIs, saving bitmaps, and counting string bytes. Nearly every method is static
 * and works only on its arguments, so callers pass a Context where one is needed. The singleton
 * from shared() holds just the Context passed to init(). getCharType feeds byteCheck, and
 * log(Object...) hands Class arguments to log(Class), which calls back into log(Object...) with a
 * single string.
 */
package com.pelvirel.app.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

	
	private Context _context = null;
	static CommonUtils _shared = null;

	/**
	 * Lazily creates the single instance under a class lock, so concurrent first calls still
	 * produce one object.
	 */
	public static CommonUtils shared() {
		synchronized (CommonUtils.class) {
			if(_shared == null) {
				_shared = new CommonUtils();
			}
		}
		return _shared;
	}
	
	/**
	 * Returns the shared instance rather than this, so it is meant to be chained as
	 * shared().init(context).
	 */
	public CommonUtils init(Context context) {
		_context = context;
		return _shared;
	}
	
	/* 화면 크기(높이&너비) */
	@SuppressLint("NewApi")
	public static Point screenSize(Context context) {
		Point point = new Point();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// From API 17 on, getRealSize reports the full display including system bars; older
		// devices fall back to getSize, which leaves the decorations out.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			display.getRealSize(point);
		else
			display.getSize(point);
		
		return point;
	}
	
	/* 천 단위 콤마 표시 */
	public static String getDecimalFormat(long value) {
		DecimalFormat formatter = new DecimalFormat("###,###");
		return formatter.format(value);
	}
	
	public static String getDecimalFormat(String value) {
		DecimalFormat formatter = new DecimalFormat("###,###");
		// The text must parse as a number or a NumberFormatException escapes; fractions are
		// rounded away, so "1234567.8" gives "1,234,568".
		return formatter.format(Double.parseDouble(value));
	}
	
	/* 로그 표시 */
	public static void log(Class<?> clazz) {
		String pathStr = "";
		String path = clazz.getName();
		// "com.pelvirel.app.Foo" becomes "com/pelvirel/app/Foo".
		String[] pathArray = path.split("\\.");
		for(int idx=0; idx<pathArray.length; idx++) {
			pathStr += path.split("\\.")[idx];
			if(idx < pathArray.length-1) pathStr += "/";
		}
		CommonUtils.log("--------------------------------> " + pathStr);
	}
	
	/* 로그 표시 */
	public static void log(Object ... log) {
		// Only String, Integer, Float, Double, Boolean and Class arguments are logged; any other
		// type, such as Long, is skipped without output.
		for(Object obj : log) {
			if(obj instanceof String) {
				try {
					String log_str = (String)obj;
					// Long strings go out in 4000-character pieces so each Log.d call stays within
					// that size; a 9000-character string logs as 4000, 4000 and 1000.
					while(log_str.length() > 0) {
						if(log_str.length() > 4000) {
							Log.d(">>>", ""+log_str.substring(0, 4000));
							log_str = log_str.substring(4000);
						} else {
							Log.d(">>>", ""+log_str);
							log_str = "";
						}
					}
				} catch (Exception e) { e.printStackTrace(); }
			} else if(obj instanceof Integer) {
				try {
					Log.d(">>>", ""+obj);
				} catch (Exception e) { e.printStackTrace(); }
			} else if(obj instanceof Float) {
				try {
					Log.d(">>>", ""+obj);
				} catch (Exception e) { e.printStackTrace(); }
			} else if(obj instanceof Double) {
				try {
					Log.d(">>>", ""+obj);
				} catch (Exception e) { e.printStackTrace(); }
			} else if(obj instanceof Boolean) {
				try {
					Log.d(">>>", ""+obj);
				} catch (Exception e) { e.printStackTrace(); }
			} else if(obj instanceof Class<?>) {
				// A Class is logged as its slash-separated name, and that goes back through this
				// method as a single String.
				CommonUtils.log((Class<?>)obj);
			}
		}
	}
	
	/* 설정값 불러오기 */
	public static String getProperty(String keyword, Context context) {
		try{
			Properties properties = new Properties();
			// try-with-resources closes the asset stream even when load fails.
			try (InputStream in = context.getAssets().open("config.properties")) {
				properties.load(in);
			}
			// A key missing from the file gives null, while a missing or unreadable file gives ""
			// below.
			return properties.getProperty(keyword);
		} catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}
	
	/* Whether a reply is the server's error reply: a JSON object with an "error" key. The word may
	 * also stand in the text of a successful reply, which is not an error. */
	public static boolean isErrorReply(String reply) {
		try {
			return new JSONObject(reply).has("error");
		} catch (Exception e) {
			return false;
		}
	}

	/* JSONObject의 값을 가져온다. ( 에러예외처리 - 값이 있을 경우엔, 값을 가져오고 에러 또는 값이 없으면 Default값을 리턴 */
	public static String getJsonValue(JSONObject json, String key, String defValue) {
		String value = (defValue==null) ? "" : defValue;
		try {
			// Besides a missing key, a stored JSON null (read as the text "null") and an empty
			// string also fall back to defValue.
			value = (json.has(key)) ? json.getString(key) : defValue;
			if(value.equals("null")) value = defValue;
			if(value.equals("")) value = defValue; 
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
		
		return value;
	}
	public static int getJsonValue(JSONObject json, String key, int defValue) {
		int value = defValue;
		
		// An empty key is looked up as "0".
		if(key.equals("")) key = "0";
	   	try {
			// org.json coerces numeric strings, so "12" reads as 12; a value that cannot be
			// converted is caught and defValue is kept.
			value = (json.has(key)) ? json.getInt(key) : defValue;
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
		
		return value;
	}
	public static float getJsonValue(JSONObject json, String key, float defValue) {
		double value = defValue;
	   	try {
			// Read as a double and narrowed only on return, so numbers outside float range come
			// back as infinity.
			value = (json.has(key)) ? json.getDouble(key) : defValue;
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	   	
	   	return (float)value;
	}
	public static long getJsonValue(JSONObject json, String key, long defValue) {
		long value = defValue;
	   	try {
			value = (json.has(key)) ? json.getLong(key) : defValue;
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
		return value;
	}
	public static boolean getJsonValue(JSONObject json, String key, boolean defValue) {
		boolean value = defValue;
		try {
			value = (json.has(key)) ? json.getBoolean(key) : defValue;
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
		return value;
	}
	public static JSONObject getJsonValue(JSONObject json, String key, JSONObject defValue) {
		JSONObject value = defValue;
		try {
			value = (json.has(key)) ? json.getJSONObject(key) : defValue;
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
		return value;
	}
	public static JSONArray getJsonValue(JSONObject json, String key, JSONArray defValue) {
		JSONArray value = defValue;
		try {
			value = (json.has(key)) ? json.getJSONArray(key) : defValue;
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
		return value;
	}
	
	/* 앱의 버전정보 확인 */
	public static String getAppVersionName(Context context) {
		String version_name = null;
		try {
			version_name = (context.getPackageManager().getPackageInfo(context.getPackageName(), 0)).versionName;
		} catch	(PackageManager.NameNotFoundException e) {
			// The app's own package should always be found; if it is not, the checked exception
			// becomes an unchecked one.
			throw new RuntimeException("버전코드 확인 에러: " + e);
		} 
		return version_name;
	}
	
	/* px값 dp값으로 변환 (밀도 3 기준) */
	public static float dpFromPx(final Context context, final float px) {
		float density = context.getResources().getDisplayMetrics().density;
	    return px / 3;
	}
	
	/* dp값 px값으로 변환 */
	public static float pxFromDp(final Context context, final float dp) {
	    // Multiplies by the display density, so 10 dp on a density-2.0 screen gives 20 px.
	    return dp * context.getResources().getDisplayMetrics().density;
	}
	
	/* 이메일 정보 체크 */
	public static boolean checkEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/* 문자열 Base64 인코딩&디코딩 */
	public static String getBase64encode(String message) {
		return Base64.encodeToString(message.getBytes(), Base64.DEFAULT);
	}
	public static String getBase64decode(String message) {
		return new String(Base64.decode(message, Base64.DEFAULT));
	}
	
	/* 문자열 MD5 해시 */
	public static String getMD5(String str) {
		String MD5 = ""; 
		try {
			MessageDigest md = MessageDigest.getInstance("MD5"); 
			md.update(str.getBytes()); 
			byte byteData[] = md.digest();
			StringBuffer sb = new StringBuffer(); 
			for(int i = 0 ; i < byteData.length ; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
				// keeping zero padding: byte 0x0a gives "10a", then "0a".
				sb.append(Integer.toString((byteData[i]&0xff) + 0x100, 16).substring(1));
			}
			MD5 = sb.toString();
		} catch(NoSuchAlgorithmException e) {
			e.printStackTrace(); 
			MD5 = null; 
		}
		return MD5;
	}
	
	/* 문자열 SHA256 해시 */
	public static String getSHA256(String str) {
		String SHA = ""; 
		try {
			MessageDigest sh = MessageDigest.getInstance("SHA-256"); 
			sh.update(str.getBytes()); 
			byte byteData[] = sh.digest();
			StringBuffer sb = new StringBuffer(); 
			for(int i = 0 ; i < byteData.length ; i++) {
				sb.append(Integer.toString((byteData[i]&0xff) + 0x100, 16).substring(1));
			}
			SHA = sb.toString();
		} catch(NoSuchAlgorithmException e) {
			e.printStackTrace(); 
			SHA = null; 
		}
		return SHA;
	}
	
	public static void startImplicitActivity(Intent intent, Context _context) {
		if(_context == null) {
			return;
		}
		
    	Intent chooser;
		// The chooser is shown instead of the intent directly, so the user picks an app every
		// time.
		chooser = Intent.createChooser(intent, "Open with");

    	PackageManager packageManager = _context.getPackageManager();

		// Verify it resolves
    	if (intent.resolveActivity(packageManager) != null) {
    		_context.startActivity(chooser); 
    	}
	}
	
	//uri 값으로 file path 값 생성
	public static String getRealPath(Context _context, Uri _uri){
		Cursor cursor = _context.getContentResolver().query(_uri, null, null, null, null);
		if(cursor != null){
			try{
				if (cursor.moveToFirst()) {
					// If there is no "_data" column the index is -1, getString throws, and the
					// catch below falls through to the URI's own path.
					int column_index = cursor.getColumnIndex("_data");
					String url = cursor.getString(column_index);
					return url;
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(cursor != null) cursor.close();
			}
		}else{
			return _uri.getPath();
		}
		// Also reached when the cursor has no rows or the read failed.
		return _uri.getPath();
	}
	
	// 비트맵을 앱 내부 저장소에 저장
	public static File saveBitmapToSdCard(Bitmap bitmap, String imageName, Bitmap.CompressFormat fileType, Context _context) {
		String path = _context.getFilesDir().getAbsolutePath();
		// Creates only this one folder under the app's private files directory; mkdir's result is
		// merely logged.
		File dir = new File(path, "ALZAMIMAGE");
		if(!dir.exists()){
			boolean result = dir.mkdir(); 
			if(result){
				CommonUtils.log("result :" + result);
			}
		}
		Calendar cal = Calendar.getInstance();
		
		// Date and time fields are joined without zero padding or separators.
		String filname_date = ""+cal.get(cal.YEAR)+(cal.get(cal.MONTH)+1)+cal.get(cal.DAY_OF_MONTH)+cal.get(cal.HOUR_OF_DAY)
								+cal.get(cal.MINUTE)+cal.get(cal.SECOND);
		
		// imageName must contain a dot or the split throws here, outside the try; "photo.png"
		// becomes "photo_<stamp>.png", and "a.b.png" keeps only "a" and "b".
		File imageFile = new File(dir, imageName.split("\\.")[0] + "_" + filname_date + "." + imageName.split("\\.")[1]);

        OutputStream out = null;

        try {
        	// createNewFile returns false for an existing file, but the stream below overwrites it
        	// anyway.
        	if(imageFile.createNewFile()){
        		CommonUtils.log(" file is created !!");
        	}
            out = new FileOutputStream(imageFile);

            // Quality 100 matters only for lossy formats; PNG ignores it.
            bitmap.compress(fileType, 100, out);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The File is returned even if compressing or writing failed, so callers cannot tell
        // success from this value.
        return imageFile;
    }
	// 비트맵을 외부 저장소에 저장
	public static File saveBitmapToSdCard(Bitmap bitmap, String directory, String imageName, Bitmap.CompressFormat fileType) {
		
		
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

		File oFile = new File(extStorageDirectory, directory);

		if(!oFile.exists()){
			// mkdir makes only the last folder level, so a nested directory needs its parents to
			// exist already.
			oFile.mkdir();
		}
		
		File imageFile = new File(oFile, imageName);

        OutputStream out = null;

        try {
            imageFile.createNewFile();
            out = new FileOutputStream(imageFile);

            bitmap.compress(fileType, 100, out);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageFile;
    }
	
	/* 입력받은 문자열의 바이트 수 체크 */
	public static boolean byteCheck(String str, int chk_num) {
		int byteCount = 0;
		int engSpaceCnt = 0;
		int korCnt = 0;
		int spcCnt = 0;
		char[] _char = str.toCharArray();
		String charType = "";

		for(int i=0; i<_char.length; i++) {
			// Weights each character: Korean counts 2, everything else counts 1; "ab가" totals 4,
			// so byteCheck("ab가", 4) is true and byteCheck("ab가", 3) is false.
			charType = CommonUtils.getCharType("" + _char[i]);
			if("extra".equals(charType)) {
				spcCnt++;
			} else if("eng".equals(charType) || "eng_upper".equals(charType)) {
				engSpaceCnt++;
			} else if("digit".equals(charType)) {
				spcCnt++;
			} else if("kor".equals(charType)) {
				korCnt+=2;
			} else if("dot".equals(charType)) {
				spcCnt++;
			}
		}

		byteCount = engSpaceCnt + korCnt + spcCnt;

		if(byteCount <= chk_num) {	// 입력된 문자열이 숫자 이하
			return true;
		} else {
			return false;
		}
	}
	
	/* 문자열 형식 체크 */
	public static String getCharType(String chkStr) {
		String charType = "";
		
		// Each pattern must match the whole string, so only single-character input gets a specific
		// type; longer input is "extra".
		if(Pattern.matches("[a-z]", chkStr)) {
			charType = "eng";
		} else if(Pattern.matches("[A-Z]", chkStr)) {
			charType = "eng_upper";
		} else if(Pattern.matches("[0-9]", chkStr)) {
			charType = "digit";
		} else if(Pattern.matches("[\uac00-\ud79d]", chkStr) || Pattern.matches("[\u3131-\u314e]", chkStr)) {
			charType = "kor";
		} else if(Pattern.matches("[,-.]", chkStr)) {
			charType = "dot";
		} else {
			charType = "extra";
		}
		
		return charType;
	}
	
	/* html 문자열 파싱 */
	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String text) {
		Spanned result;
        // Below API 24 only the one-argument form exists; FROM_HTML_MODE_LEGACY keeps the same
        // layout on newer systems.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            result = Html.fromHtml(text);
        } else {
            result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return result;
	}
	
	/* 한글포함 문자길이 카운팅 */
	public static int getByteLength(String data) {
		char[] tempChar = new char[data.length()];
		int byte_length = 0;
		for (int i = 0; i < tempChar.length; i++) {
			tempChar[i] = data.charAt(i);
			// Any char at or above 128 counts as 2, so "a가" gives 3, and a surrogate pair counts
			// as 4.
			if (tempChar[i] < 128) {
				byte_length++;
			} else {
				byte_length += 2;
			}
		}
		return byte_length;
	}
	
	/* 폴더안에 있는 목록들의 파일명을 불러온다. */
	public static String[] getFileList(String directory) {
		File file = new File(directory);
		// Returns null for a path that is missing or is a plain file; File.list can also return
		// null on an I/O error.
		if(!file.isDirectory()) return null;
		return file.list();
	}
	
	/* 강제 줄 바꿈 */
	public static String makeBreakableText(String text) {
        StringBuilder result = new StringBuilder();

        if (text == null) {
            return "";
        } else {
            for (int i = 0; i < text.length(); i++) {
                result.append(text.charAt(i));
                // A zero-width space after each character lets a TextView wrap at any point: "abc"
                // becomes a, ZWSP, b, ZWSP, c once the last one is removed.
                result.append("\u200b");    // zero-width space
            }
            if (result.length() > 0) {
                // Guards empty input, where there is no trailing separator to remove.
                result.deleteCharAt(result.length() - 1);
            }
            return result.toString();
        }
    }
}
