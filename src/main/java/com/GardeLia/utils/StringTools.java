/*
 * Collects string constants: request path segments and parameter names such as page, limit and id,
 * base addresses for separate service groups, image locations, and a key for the CRM service.
 */
package com.GardeLia.utils;

public class StringTools {
	public static final String KEY = "key";
	public static final String LOGIN = "login";
	public static final String REGISTER = "register";
	public final static String SENDFORGET = "sendforget";
	public final static String CHECKFAVOR = "favor/check";
	public final static String ADDFAVOR = "favor/add";
	public final static String DELFAVOR = "favor/remove";
	public final static String GETFAVOR = "favor";
	public final static String ADDCOMMENT = "comment/add";

	public final static String GETABOUT = "getabout";
	public final static String GETLIST = "list";
	public final static String GET = "get";
	public final static String ARTICLEID = "id";
	public final static String PAGE = "page";
	public final static String LIMIT = "limit";
	public final static String DETAIL = "detail";
	public final static String COMMENTS = "comments";
	public final static String COMMENT = "comment";
	public final static String DELCOMMENT = "comment/remove";
	public final static String EDITPERSONAL = "edit";
	public final static String FEEDBACK = "feedback";

	/**
	 * Each base address ends with a slash, so appending a segment such as GETLIST adds no doubled
	 * or missing separator.
	 */
	public final static String AURL = "http://api.example/a/";
	public final static String CURL = "http://api.example/c/";
	public final static String EURL = "http://api.example/e/";
	public final static String RURL = "http://api.example/r/";
	public final static String UURL = "http://api.example/u/";
	public final static String PURL = "http://api.example/push/";

	/**
	 * WEBIMGURL starts with an HTML img tag whose src attribute is left open, so it is a fragment
	 * of markup rather than a plain address.
	 */
	public final static String WEBIMGURL = "<img src=\"http://image.example:808/editor";
	public final static String IMGURL = "http://image.example:808/upload/";
	public final static String MOBURL = "http://class.example/MobService.aspx";
	public final static String CRMURL = "http://crm.example/service/crmservice.asmx/";
	public final static String CRMKEY = "YOUR_CRM_KEY";

	public final static String SIGNURL = "http://event.example/sign";
}
