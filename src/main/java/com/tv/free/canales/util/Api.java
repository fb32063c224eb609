/*
 * Client for the app's HTTP API. Most methods build a method=... query and pass it to request.
 * request appends the app version, language, a test flag, a Unix-seconds timestamp and an MD5 key,
 * then returns the Network.Get response stream. Callers either get that stream back raw or have
 * Gson parse it into a model wrapper whose list field is returned. Three writes (save_preferences,
 * update_user and send_message) instead POST form fields to a URL that carries method, version,
 * language and package inline, with no timestamp or key. getSharedPreferences restores a
 * downloaded XML preferences backup into the default SharedPreferences.
 */
package com.tv.free.canales.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.bridador.free.R;
import com.tv.free.canales.model.Channels;
import com.tv.free.canales.model.Conversation;
import com.tv.free.canales.model.GetActivity;
import com.tv.free.canales.model.GetAppVersion;
import com.tv.free.canales.model.GetAvatars;
import com.tv.free.canales.model.GetConversations;
import com.tv.free.canales.model.GetFriends;
import com.tv.free.canales.model.GetUserById;
import com.tv.free.canales.model.GetUserFavorites;
import com.tv.free.canales.model.User;
import com.tv.free.canales.profile.ProfileFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Api {

	private static InputStream request(Context mContext, String params, String lang) {
		String api_base_url = "https://tvapi.example/admin/api.php";
		// These fields are appended before signing, so the key covers them. The package name is
		// added only to the final URL and is not signed.
		params += "&app_version=" + Util.getAppVersion(mContext) + "&lang=" + lang + "&test=1";
        long time = getTimestamp();
        // request signature: md5 of the query, the timestamp and the shared secret
        String secret = "YOUR_API_SECRET";
        // The key is the MD5 of params plus &t=time plus &secret=…, while the URL sends params, t
        // and key but never the secret. The server can therefore rebuild the signed string from
        // what it receives and its own secret. Example: with params
        // method=news&app_version=V&lang=es&test=1 at time 1000, the signed text is
        // method=news&app_version=V&lang=es&test=1&t=1000&secret= followed by the secret.
        String key = Util.md5(params + "&t=" + time + "&secret=" + secret);
		return Network.Get(api_base_url+"?"+params+"&t="+time+"&key="+key+"&package="+mContext.getPackageName(),null);
	}
		
	/**
	 * Sends user_id and preferences as POST form fields, and the result of Post is not used.
	 */
	public static void savePreferences(Context mContext, String user_id, String preferences) {
		String api_base_url = "https://tvapi.example/admin/api.php?method=save_preferences&app_version=" + Util.getAppVersion(mContext) + "&lang=" + mContext.getString(R.string.lang)+"&package="+mContext.getPackageName();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("preferences", preferences));
		Network.Post(api_base_url,params,"","",false);
	}
	
	public static void updateUser(Context mContext, User user){
		String api_base_url = "https://tvapi.example/admin/api.php?method=update_user&app_version=" + Util.getAppVersion(mContext) + "&lang=" + mContext.getString(R.string.lang)+"&package="+mContext.getPackageName();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The whole User object is serialized by Gson into a single form field named json.
		params.add(new BasicNameValuePair("json", new Gson().toJson(user)));
		Network.Post(api_base_url,params,"","",false);
	}
	
	// Downloads the backed-up preferences XML (base64) and restores string and boolean entries
	public static void getSharedPreferences(Context mContext, String user_id) {
		String params = "method=get_preferences&user_id=" + user_id;
		String str = Network.convertStreamToString(request(mContext, params, mContext.getString(R.string.lang)));
		// An empty or missing response leaves the current preferences untouched.
		if (!TextUtils.isEmpty(str)) {
			// A malformed base64 string throws here, and the outer catch at the bottom handles it.
			byte[] data=	Base64.decode(str, Base64.DEFAULT);
			try {
				String text = new String(data, "UTF-8");
				// The decoded XML is written next to the live preferences file with a .back suffix
				// and then read back from that file for parsing, so the copy remains on disk.
				Util.writeToFile(Util.getSharedPreferencesPath(mContext)+".back",text);
			
				String error = "";
				try {
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
					SharedPreferences.Editor editor = sharedPreferences.edit();
	
					InputStream inputStream = new FileInputStream(new File(Util.getSharedPreferencesPath(mContext)+".back"));
					DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
					// Entity references in the downloaded XML are left unexpanded.
					docFactory.setExpandEntityReferences(false);
					DocumentBuilder docBuilder;
					docBuilder = docFactory.newDocumentBuilder();
					Document doc = docBuilder.parse(inputStream);
					inputStream.close();
					Element root = doc.getDocumentElement();
					// Only direct children of the root are read, and the element name gives the
					// value type. Elements other than string and boolean, such as int, long, float
					// or set, are skipped.
					for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
						if (child.getNodeType() == Node.ELEMENT_NODE) {
							Element element = (Element) child;
							String type = element.getNodeName();
							String name = element.getAttribute("name");
							if (type.equals("string")) {
								String value = element.getTextContent();
								editor.putString(name, value);
							} else if (type.equals("boolean")) {
								// Only the exact text "true" gives true. Any other value, or a
								// missing attribute, stores false.
								editor.putBoolean(name, element.getAttribute("value").equals("true"));
							}
						}
					}
					// All entries are applied together here. A failure earlier in the parse skips
					// commit, so no entry from the backup is written.
					editor.commit();
					Util.log("SharedPreferences restored ok!!");
				} catch (FileNotFoundException e) {
					error = e.getMessage();
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					error = e.getMessage();
					e.printStackTrace();
				} catch (SAXException e) {
					error = e.getMessage();
					e.printStackTrace();
				} catch (IOException e) {
					error = e.getMessage();
					e.printStackTrace();
				}
				
				// The error text is logged only when one of the catches above recorded a message.
				if (error.length() > 0) {
					Util.log("SharedPreferences not restored " + error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the raw response stream, and ApiCalls.getCategories parses it.
	 */
	public static InputStream getCategories(Context mContext, String lang) {
		String params = "method=categories";
		return request(mContext, params, lang);
	}
	
	public static void followUser(Context mContext, String user_id, String my_user_id, String type) {
		String params = "method=follow_user&user_id=" + user_id + "&my_user_id=" + my_user_id + "&type="+type;
		// The response stream is discarded, so the call is fire-and-forget.
		request(mContext, params, mContext.getString(R.string.lang));
	}
	
	public static void favoriteChannel(Context mContext, String user_id, String channel_id, String type, String xxx) {
		String params = "method=favorite_channel&user_id=" + user_id + "&channel_id=" + channel_id + "&type="+type + "&xxx=" + xxx;
		// Like followUser, the response is not read.
		request(mContext, params, mContext.getString(R.string.lang));
	}
	
	public static void requestHelp(Context mContext, String gcm) {
		String params = "method=request_help&gcm=" + gcm;
		request(mContext, params, mContext.getString(R.string.lang));
	}
	
	public static ArrayList<String> getAvatars(Context mContext) {
		String params = "method=avatars";
		GetAvatars mGetAvatars = new Gson().fromJson(new InputStreamReader(request(mContext, params, mContext.getString(R.string.lang))), GetAvatars.class);
		// Gson reads the stream directly, and only the avatars list of the wrapper is returned.
		return mGetAvatars.avatars;
	}

	public static ArrayList<Conversation> getConversations(Context mContext, String user_id) {
		String params = "method=get_conversations&user_id=" + user_id;
		GetConversations mGetConversations = new Gson().fromJson(new InputStreamReader(request(mContext, params, mContext.getString(R.string.lang))), GetConversations.class);
		// Returns the conversations list of the parsed wrapper.
		return mGetConversations.conversations;
	}
	
	public static ArrayList<Conversation> getConversation(Context mContext, String user_id, String my_user_id) {
		String params = "method=get_conversation&user_id=" + user_id + "&my_user_id=" + my_user_id;
		GetConversations mGetConversations = new Gson().fromJson(new InputStreamReader(request(mContext, params, mContext.getString(R.string.lang))), GetConversations.class);
		// Uses the same GetConversations wrapper as getConversations, here holding the thread
		// between two users.
		return mGetConversations.conversations;
	}
	
	public static ArrayList<User> getFriends(Context mContext, String user_id) {
		String params = "method=get_friends&user_id=" + user_id;
		GetFriends mGetFriends = new Gson().fromJson(new InputStreamReader(request(mContext, params, mContext.getString(R.string.lang))), GetFriends.class);
		return mGetFriends.friends;
	}

	public static GetAppVersion getAppVersion(Context mContext) {
		String params = "method=get_app_version";
		return new Gson().fromJson(new InputStreamReader(request(mContext, params, mContext.getString(R.string.lang))), GetAppVersion.class);
	}
	
	public static void getUserFavorites(Context mContext) {
		try {
			// The user id comes from the profile stored on the device. Any exception, whether from
			// the lookup, the network or parsing, is swallowed.
			String params = "method=get_user_favorites&user_id=" + ProfileFragment.getUser(mContext).id;
			GetUserFavorites mFavorites = new Gson().fromJson(new InputStreamReader(request(mContext, params, mContext.getString(R.string.lang))), GetUserFavorites.class);
			for (String channel_id : mFavorites.favorites) {
				// Each returned id is marked favorite with status 1. If an exception hits
				// mid-loop, the channels already marked stay marked.
				Channels.changeFavoriteStatus(mContext, channel_id, 1);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the string from Post, or "" if anything throws. This is the only POST here that
	 * passes true as the last argument and uses the returned value.
	 */
	public static String sendMessage(Context mContext, String my_user_id, String user_id, String message) {
		String result = "";
		try {
			String api_base_url = "https://tvapi.example/admin/api.php?method=send_message&app_version=" + Util.getAppVersion(mContext) + "&lang=" + mContext.getString(R.string.lang)+"&package="+mContext.getPackageName();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("my_user_id", my_user_id));
			params.add(new BasicNameValuePair("user_id", user_id));
			params.add(new BasicNameValuePair("message", message));
			result = Network.Post(api_base_url,params, "", "", true);
		} catch (Exception e) {
		}
		return result;
	}

	public static ArrayList<GetActivity.UserActivity> getActivity(Context mContext) {
		String params = "method=activity";
		GetActivity mGetActivity = new Gson().fromJson(new InputStreamReader(request(mContext, params, mContext.getString(R.string.lang))), GetActivity.class);
		return mGetActivity.activity;
	}
	
	public static GetUserById getUserById(Context mContext, String user_id, String my_user_id) {
		String params = "method=get_user_by_id&user_id=" + user_id + "&my_user_id=" + my_user_id;
		return new Gson().fromJson(new InputStreamReader(request(mContext, params, mContext.getString(R.string.lang))), GetUserById.class);
	}

	public static InputStream getNews(Context mContext, String lang) {
		String params = "method=news";
		return request(mContext, params, lang);
	}

	public static InputStream getVersion(Context mContext, String lang) {
		String params = "method=version";
		return request(mContext, params, lang);
	}

	public static InputStream getVPNMsg(Context mContext) {
		// Fetches a plain text file whose name includes the language string. It bypasses request,
		// so it carries no signature.
		return Network.Get("https://tvapi.example/admin/msg_vpn" + mContext.getString(R.string.lang) + ".txt",null);
	}

	public static InputStream getChannels(Context mContext, String lang) {
		String params = "method=channels";
		return request(mContext, params, lang);
	}

	public static InputStream reportChannel(Context mContext, String lang, String channel_id, String report_type) {
		String params = "method=report&channel_id=" + channel_id + "&report_type=" + report_type;
		return request(mContext, params, lang);
	}

	public static InputStream getUser(Context mContext, String name, String email, String account_type, String account_id, String gcmRegId) {
		// Every field goes into the query unencoded, and the full query, including name and email,
		// is written to the log.
		String params = "method=get_user&name=" + name + "&email=" + email + "&account_type=" + account_type + "&account_id=" + account_id + "&gcm="+gcmRegId;
		Util.log("LoggedUser " + params);
		return request(mContext, params, mContext.getString(R.string.lang));
	}

	public static long getTimestamp() {
        Date date= new Date();
        // Milliseconds are divided by 1000 and truncated to whole seconds, so 5,999 ms gives 5.
        return date.getTime() / 1000;
    }
}
