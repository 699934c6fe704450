/*
 * Holds the app's shared settings as public static fields: numeric request codes paired with
 * endpoint URLs, login and session flags, and the texts and links used for sharing and the about
 * screen. HttpHelper compares its request code against these codes with == to choose which form
 * fields to post, and callers pass the matching URL as the first argument. No field is final, so
 * any code in the process can reassign any of them, and every reader sees the same single copy.
 */
package com.melrovex;

public class Constants {
	
	/**
	 * APP_NAME must stay declared above BASEURL, and APP_LABEL above caption, because static
	 * fields initialize in text order and those later fields read these values while the class
	 * loads.
	 */
	public static String APP_NAME ="cellphonemanager";
	public static String APP_LABEL = "Birthday & Contact Backup";
	public static Boolean notificationFirstPlayed =false;
	/**
	 * A fixed day-month-year text set when the class loads; it does not follow the device clock.
	 */
	public static String todays_date ="27-3-2014";
	/**
	 * Every endpoint URL includes APP_NAME in its path through BASEURL. The system property
	 * birthdaycontact.baseurl points it at another backend.
	 */
	public static String BASEURL =System.getProperty("birthdaycontact.baseurl", "https://www.appbackend.example/"+APP_NAME+"/");
	
	/**
	 * Request codes 1 to 9 are all distinct, and they must stay so, since HttpHelper tells calls
	 * apart only by comparing these numbers.
	 */
	public static int LOGIN_API = 1;
	/**
	 * Each URL is concatenated once, when the class initializes, so reassigning BASEURL later does
	 * not change this or any other endpoint URL.
	 */
	public static String LOGIN_URL = BASEURL+"api_home/fb_login/2/android";

	/* Previous backup API and URL */
	public static int PREVIOUS_BACKUP_API = 2;
	public static String PREVIOUS_BACKUP_URL = BASEURL +"api_home/get_previous_contact_backup/2/android";

	//Save Device Id
	public static int SAVEDEVICEID_API = 3;
	public static String SAVEDEVICEID_URL = BASEURL +"api_home/saveDevices/2/android";

	

	public static int DELETECONTACTBACKUPAPI = 4;
	public static String DELETECONTACTBACKUPURL = BASEURL +"api_home/deleteBackedUpdata/2/android";

	//Register User With Email Id
	public static int REGISTER_USER_API = 5;
	public static String REGISTER_USER_URL = BASEURL +"api_home/registerUser/2/android";

	// Save Password
	public static int SAVE_PASSWORD_API = 6;
	public static String SAVE_PASSWORD_URL = BASEURL +"api_home/savePassword/2/android";

	// Check Password
	public static int CHECK_PASSWORD_API = 7;
	public static String CHECK_PASSWORD_URL = BASEURL +"api_home/checkPassword/2/android";

	// Send Password
	public static int SEND_PASSWORD_API = 8;
	public static String SEND_PASSWORD_URL = BASEURL +"api_home/sendPassword/2/android";

	// Send Resend Email
	public static int RESEND_EMAIL_API = 9;
	public static String RESEND_EMAIL_URL = BASEURL +"api_home/sendBackupAgain/2/android";

	/**
	 * Session state kept in static fields lives only as long as the process and is shared by every
	 * screen that reads it; an empty logged_in_fb_id and false flags are the logged-out starting
	 * values.
	 */
	public static String logged_in_fb_id ="";
	public static boolean isLogin = false;
	public static boolean isFirstLogin = false;
	public static boolean isFirstLoginPopup = false;
	
	public static boolean showTour = false;
	
	public static String registered_email = "";
	
	// Contact Backup Section.
	public static boolean isPasswordValidated = false;
	
	/**
	 * Built from BASEURL like the endpoint URLs, so it follows the same backend chosen by the
	 * system property.
	 */
	public static String picture = BASEURL+  "public/cpm_app_logo.png";
	// this link goes to the app
	public static String link = "https://play.google.com/store/apps/details?id="+ "com.miravex.birthdaycontact";
	public static String smartLink = "http://goo.gl/JqDCjY";
	
	// facebook texts
	public static String caption = APP_LABEL + ", a UNIQUE APP which combines two main features of DAY-2-DAY use in a single app.";
	public static String how_to_play = "Contacts : Save unlimited contacts backup . \n Calendar : Save your FB friend birthday.\n\n*Your FB Account will be your Login Account*";
	/**
	 * An HTML fragment using b, br and a styled span, so it shows as formatted text only where it
	 * is rendered as HTML.
	 */
	public static String aboutData = 
			"<p><b> Birthday Reminder & contact backup ..in 1 APP </b><br/><br/>"+
			"Features :" +
			"<b><br/>1 .CONTACTS BACKUP<br/> ★ ★DONT WORRY if you loose your smart phones YOUR CONTACT are ALWAYS THERE ON this app. LIFETIME ★ ★</b>"+
			"<br/>[✔] 100% SECURE , Reliable , Fast " +
			"<br/>[✔] LIFE TIME BACKUP IN OUR APP" +
			"<br/>[✔] Simple 4 digits password for your safety" +
			"<br/> [✔] Easy backup your cell phone contacts.<br/>[✔] Keep MULTIPLE FOR copy life time<br/>[✔] Backup → Email → Save contacts in one Click.<br/>[✔] View  , Email , delete your Previous Backup<br/>" +
			"[✔] Backup your contacts onto Remote Server" +
			"<br/>[✔] Contact Backup file is  (.vcf) It can be used to import contacts on:" +
			"<br/>→ Android / iPhone / Windows phone <br/> → Gmail Contacts" +
			"<br/>→ Microsoft Outlook" +
			"<br/><br/><b>2) BIRTHDAY REMINDER -</b>" +
			"<br/><b>★  Wish your loved once DIRECTLY on <br/>★ FACEBOOK WALL ★ WHATSAPP <br/>★  EMAIL ★ SMS ★ </b> from this APP" +
			"<br/>[✔] Don’t miss FRIEND's BIRTHDAY anytime" +
			"<br/>[✔]Easily import friends from Facebook" +
			"<br/>[✔] Manually ADD ,EDIT , Delete Birthdays" +
			"<br/>[✔] Daily Reminder Without fail" +
			"<br/>[✔] View list of upcoming Birthdays" +
			"<br/><br/><span style='font-size:12px'> Privacy Policy:" +
			"<br/>=========" +
			"<br/>Your privacy is important to us. All your information is confidential and never shared.All interactions and data retrieval from Facebook is performed using a secure Facebook API.You always can opt out to Facebook app by going to app settings on your Facebook page."+
			"</span></p>";
	public static String companyFacebookLink ="https://www.facebook.com/ExampleSoftware";
	public static String companyLinkedinLink ="http://www.linkedin.com/company/examplesoftware";
	public static String companyTwitterLink ="https://twitter.com/examplesoftware";
}
