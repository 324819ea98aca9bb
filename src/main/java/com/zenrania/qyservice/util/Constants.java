/*
 * Holds the server endpoint URLs as string constants, plus one mutable static for the selected
 * tab. Every URL is concatenated from IP once, when the class is initialised. The qyservice.server
 * system property must therefore be set before Constants is first used; later changes are not seen
 * by these URLs.
 */
package com.zenrania.qyservice.util;

public class Constants {
	/** 服务端 host:port/路径，运行时可由 -Dqyservice.server= 指定 */
	 public static final String IP = System.getProperty("qyservice.server", "203.0.113.10:18080/fushou");

	/**
	 * URL_ISPHONE and URL_CODE end with a bare parameter name, so the caller appends the raw
	 * value, for example the phone number, directly.
	 */
	public static final String URL_ISPHONE = "http://" + IP + "/ws/userValidatePhone?phone=";
	public static final String URL_CODE = "http://" + IP + "/ws/restfulSendValidCode?mobile=";
	/**
	 * This URL already carries a query parameter, so any further parameters must start with &.
	 */
	public static final String URL_REGISTER = "http://" + IP + "/ws/userRegister?phoneSystem=android";
	/**
	 * URL_VALIDE_CODE and URL_LOGIN end with ?, ready for a query string such as the one
	 * bean2Paramter builds.
	 */
	public static final String URL_VALIDE_CODE = "http://" + IP + "/ws/userValidateMessageCode?" ;
	public static final String URL_LOGIN = "http://" + IP + "/ws/userLogin?" ;
	public static final String URL_ORDER_UNSERVER = "http://" + IP + "/ws/restful/order/query/pendingstart";
	public static final String URL_ORDER_UNCOMPLETE = "http://" + IP + "/ws/restful/order/query/pzunfinished";
	public static final String URL_ORDER_CONNECT = "http://" + IP + "/ws/restful/order/query/pendingaccept";
	public static final String URL_ORDER_COMPLETE = "http://" + IP + "/ws/restful/order/query/pzfinished";
	public static final String URL_FINISH_SERVER = "http://" + IP + "/ws/restful/order/confirmcomplete";
	public static final String URL_START_SERVER = "http://" + IP + "/ws/restful/order/activate";
	public static final String URL_ROB_ORDER = "http://" + IP + "/ws/restful/order/accept";
	public static final String URL_HOSPITAL = "http://" + IP + "/hospital/query.jhtml";
	public static final String URL_ADD_COMMENT_HOS = "http://" + IP + "/ws/user/saveHospital";
	public static final String URL_COMMENT_HOS = "http://" + IP + "/ws/user/favoriteList";
	public static final String URL_UPDATE_USER = "http://" + IP + "/ws/user/update";//修改个人信息
	public static final String URL_BIND_REGID_USER = "http://" + IP + "/ws/user/updateDevice";
	public static final String URL_UPLOAD_FILE = "http://" + IP + "/common/file/upload.jhtml?fileType=image";

	

	/** 当前选中的tab */
	public static int CURRENT_TAB = 0;
}
