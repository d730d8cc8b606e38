/*
 * String helpers for trace text, substring and character replacement, splitting, URL host checks
 * and id generation. Stack traces are flattened with "#" after each element. The error formatter
 * first turns tabs and line breaks in the message into spaces, so the whole record stays on one
 * line. Replace and split work character by character and compare literally, with no regular
 * expressions despite one parameter's name. URL helpers rely on java.net.URL parsing and fall back
 * to false or to the input itself when parsing fails.
 */
package com.ixnodor.agent.app.util;

import com.ixnodor.agent.app.mobile.EventsHolder;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	
	public static String printStrackTrace(StackTraceElement[]  st){
		StringBuilder sb = new StringBuilder();
		// Each frame is followed by "#", so two frames give "a#b#" and an empty array gives "".
		for(StackTraceElement e : st){
			sb.append(e.toString());
			sb.append("#");
		}
		return sb .toString();
	}

	public static String printError(Throwable e){
		StringBuilder sb = new StringBuilder();
		String msg = null;
		if((msg=e.getMessage())!=null){
			msg = replace(msg, "\t", " ");
			msg = replace(msg, "\r", " ");
			msg = replace(msg, "\n", " ");
			sb.append(msg);
			sb.append("#");
		}else{
			sb.append("No messages.#");
		}
		return sb .append(printStrackTrace(e.getStackTrace())).toString();
	}
	//从字串里把匹配的串替换掉换为另一个串。
	public static String replace(String src,String regex,String nc){
		// Any null argument returns the source unchanged, and so does a source that does not
		// contain the target at all.
		if(src==null||nc==null||regex==null)
			return src;
		if(src.indexOf(regex)<0)
			return src;

		StringBuilder newStr=new StringBuilder();
		StringBuilder tmpStr = new StringBuilder();

		// A sliding buffer the length of the target is used. When it is full, it is either
		// replaced whole on a match, or its first character is emitted and the window moves on by
		// one. Example: source "aab" with target "ab" emits "a", then matches "ab", giving "a"
		// plus the replacement. Matches never overlap, and a leftover shorter than the target is
		// appended at the end.
		int m=regex.length();
		for(int i=0;i<src.length();i++){

			tmpStr.append(src.charAt(i));
			if(tmpStr.length()==m){
				if(tmpStr.toString().equals(regex)){
					newStr.append(nc);		
					tmpStr.delete(0, tmpStr.length());
				}else{
					newStr.append(tmpStr.charAt(0));
					tmpStr.delete(0, 1);
				}
			}
		}
		newStr.append(tmpStr);
		return newStr.toString();
	}
	
	//从字串里把匹配的字符替换掉换为另一个串。
	public static String replace(String src,char regex,String nc){
		if(src==null||nc==null)
			return src;
		if(src.indexOf(String.valueOf(regex))<0)
			return src;

		StringBuilder newStr=new StringBuilder();
		int m=regex;
		for(int i=0;i<src.length();i++){
			if(src.charAt(i)==m){
				newStr.append(nc);
			}else{
				newStr.append(src.charAt(i));
			}
		}
		return newStr.toString();
	}
	//根据split_by分割字符串
	public static List<String> split(char split_by,String seq){
		List<String> ret = new ArrayList<String>();
		if(seq==null)return ret;
		StringBuilder tmp = new StringBuilder();
		for(int i=0;i<seq.length();i++){
			char ch = seq.charAt(i);
			// Separators never produce empty items, so runs of separators collapse: ",a,,b," gives
			// [a, b].
			if(ch==split_by){
				if(tmp.length()>0&&tmp.length()>0){
					ret.add(tmp.toString());
					//reset buff
					tmp.delete(0, tmp.length());
				}
				continue;
			}
			tmp.append(ch);
		}
		if(tmp.length()>0)
			ret.add(tmp.toString());
		return ret;
	}

	/**
	 * 获取唯一用户标示
	 */
	public static String getUniqueID(){
		// Mixes clock readings and the device id through String hash codes into a UUID-shaped
		// string. Every call uses fresh clock readings, so results are not repeatable. Without a
		// device id, only the two clock readings feed in.
		String androidId = EventsHolder.deviceId2();
		String tmpDevice = null;
		if(androidId == null){
			tmpDevice = new UUID(System.currentTimeMillis(), System.nanoTime()).toString();
		}else{
			tmpDevice = new UUID((String.valueOf(System.nanoTime()) + String.valueOf(System.currentTimeMillis())).hashCode(),((androidId + System.currentTimeMillis()).hashCode())).toString();
		}
		String timeStr = String.valueOf(System.currentTimeMillis())+String.valueOf(System.nanoTime());
		// The high half is the hash of the intermediate text. The low half is that hash ORed with
		// the hash of a new time string.
		return new UUID(tmpDevice.hashCode(),(tmpDevice.hashCode() | timeStr.hashCode())).toString();
	}

	


	public static boolean isExist(HashMap<String,String> filter,String url){
		boolean ret = false;
		if(filter == null ||url == null){
			return ret;
		}
		if(filter.isEmpty())
			return false;
		if(url.equals(""))
			return false;
		try{
			Iterator<String> itr = filter.keySet().iterator();
			while(itr.hasNext()){
				String key = itr.next();
				// Values are trimmed and blank ones ignored. A match means the value appears
				// anywhere in the url as a plain substring. A null value throws inside the try
				// block, which ends the search with the result found so far.
				String ele = filter.get(key).toString().trim();
				if(ele.equals(""))
					continue;
				if(url.indexOf(ele) >= 0){
					ret = true;
					break;
				}
			}
		}catch(Exception e){
		}
		return ret;
	}
	
	/**
	 * 是否添加trace头
	 */
	public static boolean isAddHeader(boolean enable,String url,HashMap<String,String> filter){
		// True only when the feature is enabled and the url contains some non-blank filter value.
		if(enable == false){
			return false;
		}
		if(!isExist(filter,url)){
			return false;
		}
		return true;
	}
	
	/**
	 * 判断url的域名是否包含arg
	 */
	public static boolean hasDomain(String url,String arg){
		boolean contain = false;
		try{
			String domain = new URL(url).getHost();
			contain=domain.contains(arg);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return contain;
	}
	
	/**
	 * get url domain
	 * @param url http://www.example.com/abc
	 * @return www.example.com, or url itself if it can't be parsed
	 */
	public static String getDomain(String url){
		try{
			return new URL(url).getHost();
		}catch(Exception e){
		}
		return url;
	}
	
	/**
	 * parse url domain,like http://www.example.com:8080/abc,return www.example.com:8080
	 */
	public static String parseUrlDomain(String url){
		if (url != null) {
			if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
				url = "http://" + url;
			}
			String domain = "";
			String p = "://[^/]+";
			Pattern pattern = Pattern.compile(p);
			Matcher mc = pattern.matcher(url);
			if (mc.find()) {
				domain = mc.group().substring(3);
			}
			if(domain.trim().indexOf("?")>-1){
				domain=domain.substring(0,domain.indexOf("?"));
			}
			return domain;
		}
		return "";
	}
	
	public static boolean isTimestamp(long timestamp){
		boolean ret = false;
	    try {
	    	// Checks only the length of the decimal text, which must be 13 characters; for
	    	// negative values the minus sign counts toward that length.
	    	if((timestamp+"").length()==13){
	    		ret = true;
	    	}
	    } catch (Exception e) {
	    }
	    return ret;
	}
	
	/**
	 * Null, empty and whitespace-only strings all count as empty.
	 */
	public static boolean isEmpty(String str){
		if(str==null)return true;
		if(str.equals("")) return true;
		String tmp = str.trim();
		if(tmp.equals("")) return true;
		
		return false;
	}

}
