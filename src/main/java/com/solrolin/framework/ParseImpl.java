/*
 * Base for request handlers: subclasses supply request parameters, URL, key, headers and parsing
 * for each request type. The concrete helpers turn loosely typed values, such as those read from
 * JSON, into numbers, strings, dates and booleans, returning a fallback (0, "", false, null, the
 * current Date or the input string) instead of throwing on null or malformed input. The static
 * getObject and getResult read JSONObject fields and deserialize through one shared Gson.
 */
package com.solrolin.framework;

import android.text.SpannableString;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParseImpl {

	private static final Gson gson = new Gson();

	/**
	 * Formatters are per instance; dateFormat also fixes the text layout that getDate parses.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	public SimpleDateFormat shortDateFormat2 = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * 构建请求参数
	 */
	public abstract List<NameValuePair> InitObject(int type, List<Object> objs);

	/**
	 * 构建访问地址
	 */
	public abstract String getHttpUrl(int type);

	/**
	 * 进行数据解析
	 */
	public abstract Result<?> ParseObject(int type, String json);

	/**
	 * 返回key
	 */
	public abstract String getKey();

	/**
	 * 设置header参数
	 */
	public abstract List<NameValuePair> setHeader();

	/**
	 * Commas are stripped first, so "1,234.5" gives 1234.5; null or unparseable input gives 0.0.
	 */
	public Double getDouble(Object obj) {
		Double result = 0d;
		if (obj != null) {
			String str = obj.toString();
			try {
				if (str.indexOf(",") != -1) {
					str = str.replaceAll(",", "");
				}
				result = Double.valueOf(str);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * 转双精度，科学计数法转字符串
	 */
	public String getDoubleString(Object obj) {
		// Only strings containing uppercase E are rewritten: "1.5E-7" goes through BigDecimal to
		// 0.00000015 in plain digits, with grouping off and up to 340 fraction digits so nothing
		// is rounded; other strings come back unchanged, and a failed conversion gives "".
		String result = "";
		if (obj != null) {
			result = obj.toString();
			try {
				if (result.indexOf("E") != -1) {
					NumberFormat nf = NumberFormat.getInstance();
					nf.setGroupingUsed(false);
					nf.setMaximumFractionDigits(340);
					result = nf.format(new BigDecimal(result));
				}
			} catch (Exception ex) {
				result = "";
			}
		}
		return result;
	}

	/**
	 * Unlike the other converters, it checks "" explicitly and prints parse failures; the result
	 * is 0f for null, empty or bad input.
	 */
	public Float getFloat(Object obj) {
		Float result = 0f;
		if (obj == null)
			return result;
		String str = obj.toString();
		if ("".equals(str))
			return result;
		try {
			result = Float.parseFloat(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses the string form, so "3.0" or a value outside the int range fails and gives 0; getLong
	 * below follows the same rule for long.
	 */
	public Integer getInteger(Object obj) {
		Integer result = 0;
		if (obj != null) {
			try {
				result = Integer.valueOf(obj + "");
			} catch (Exception e) {
			}
		}
		return result;
	}

	public Long getLong(Object obj) {
		Long result = 0l;
		if (obj != null) {
			try {
				result = Long.valueOf(obj + "");
			} catch (Exception e) {
			}
		}
		return result;
	}

	public String getString(Object obj) {
		String result = "";
		if (obj != null) {
			try {
				result = obj + "";
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Only a cast: any non-SpannableString object throws ClassCastException, which is caught, so
	 * null is returned.
	 */
	public SpannableString getSpannableString(Object obj) {
		if (obj != null) {
			try {
				return (SpannableString) obj;
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Date objects are formatted directly; any other value goes through the deprecated Date.parse,
	 * and on failure the original string is returned unchanged. The three methods below follow the
	 * same flow with their own formats.
	 */
	public String getTimeString(Object obj) {
		String str = getString(obj);
		if (str == null || str.equals(""))
			return str;
		try {
			if (obj instanceof Date) {
				str = timeFormat.format(obj);
			} else {
				Date d = new Date(Date.parse(str));
				str = timeFormat.format(d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public String getShortDateString(Object obj) {
		String str = getString(obj);
		if (str == null || str.equals(""))
			return str;
		try {
			if (obj instanceof Date) {
				str = shortDateFormat.format(obj);
			} else {
				Date d = new Date(Date.parse(str));
				str = shortDateFormat.format(d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public String getShortDateString2(Object obj) {
		String str = getString(obj);
		if (str == null || str.equals(""))
			return str;
		try {
			if (obj instanceof Date) {
				str = shortDateFormat2.format(obj);
			} else {
				Date d = new Date(Date.parse(str));
				str = shortDateFormat2.format(d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public String getDateString(Object obj) {
		String str = getString(obj);
		if (str == null || str.equals(""))
			return str;
		try {
			if (obj instanceof Date) {
				str = dateFormat.format(obj);
			} else {
				// Swapping the ISO 'T' for a space lets Date.parse read
				// "yyyy-MM-ddTHH:mm:ss"-style text; the time and short date methods above do no
				// such swap.
				str = str.replace('T', ' ');
				Date d = new Date(Date.parse(str));
				str = dateFormat.format(d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Falls back to the current time, not null, for null input or text that does not match
	 * yyyy-MM-dd HH:mm:ss after the 'T' swap; a Date argument is returned as the same instance.
	 */
	public Date getDate(Object obj) {
		Date result = new Date();
		if (obj != null) {
			try {
				if (obj instanceof Date) {
					return (Date) obj;
				} else {
					String str = getString(obj).replace('T', ' ');
					result = dateFormat.parse(str);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * SimpleDateFormat.parse ignores trailing text, so a full date-time string gives midnight,
	 * default time zone, of its day.
	 */
	public Date getShortDate(Object obj) {
		Date result = new Date();
		if (obj != null) {
			try {
				if (obj instanceof Date) {
					return (Date) obj;
				} else {
					String str = getString(obj).replace('T', ' ');
					result = shortDateFormat.parse(str);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * parseBoolean is true only for "true" in any letter case; "1" or "yes" give false.
	 */
	public Boolean getBoolean(Object obj) {
		Boolean result = false;
		if (obj != null) {
			try {
				result = Boolean.parseBoolean(obj.toString());
			} catch (Exception ex) {

			}
		}
		return result;
	}

	/**
	 * Only null and "" count as empty; whitespace counts as content.
	 */
	public Boolean IsEmpty(String str) {
		if (str == null || "".equals(str)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the raw JSON value through an unchecked cast; a missing or JSON-null key yields ""
	 * rather than null, so a caller expecting a non-String T gets a ClassCastException at its own
	 * assignment.
	 */
	public static <T> T getObject(JSONObject j, String key) {
		if (!j.isNull(key)) {
			try {
				return (T) (j.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return (T) ("");
	}

	/**
	 * token is usually a TypeToken type, which lets generic results such as lists keep their
	 * element type.
	 */
	public static <T> T getResult(String json, Type token) {
		return gson.fromJson(json, token);
	}

}
