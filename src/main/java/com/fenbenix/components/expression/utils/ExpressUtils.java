/*
 * Stateless helpers that turn expression resources and text into script fragments and parameter
 * collections. Script strings are built by instantiating the resource's implementation class by
 * canonical name and calling its call method. Other helpers split "$item$" markers out of
 * expressions and parse "function name(params)" headers. They also split "key=value&..." strings
 * into maps or ordered lists and pair comma-separated English and Chinese parameter names.
 */
package com.fenbenix.components.expression.utils;

import com.fenbenix.components.expression.resource.ExpressFunctionResource;
import com.fenbenix.components.expression.resource.ExpressVariableResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ExpressUtils {	


	/**
	 * For implementation class com.x.Foo, call method bar and retName "r", this yields "var r =
	 * new com.x.Foo().bar();". With a blank retName it yields "new com.x.Foo().bar()".
	 */
	public static String getVarScriptExpr(ExpressVariableResource object,String retName) throws SecurityException,NoSuchMethodException{		
		String scriptExpr = "";
		String newStr = "new "+object.getVarImplClass().getCanonicalName()+"()";
		if(StringUtils.isNotBlank(retName)) {			
			scriptExpr = "var "+retName+" = "+newStr+"."+object.getCallMethod().getName()+"();";
		}else {
			scriptExpr = newStr+"."+object.getCallMethod().getName()+"()";
		}
		return scriptExpr;
	}

	
	/**
	 * With retName "r" and parameter names [a, b], this yields "var r = new com.x.F().m(a,b);".
	 * With a blank retName only "new com.x.F().m" is returned, with no argument list.
	 */
	public static String getFuncScriptExpr(ExpressFunctionResource object,String retName) throws SecurityException,NoSuchMethodException{		
		String scriptExpr = "";
		String newStr = "new "+object.getFuncImplClass().getCanonicalName()+"()";
		if(StringUtils.isNotBlank(retName)) {			
			scriptExpr = "var "+retName+" = "+newStr+"."+object.getCallMethod().getName()+"("+getParaNamesStr(object)+");";
		}else {
			scriptExpr = newStr+"."+object.getCallMethod().getName();
		}
		return scriptExpr;
	}
	


	/**
	 * The result always assigns to a variable named result and ends at the method name.
	 */
	public static String getSysFuncScriptWithNoArgs(ExpressFunctionResource object) throws SecurityException,NoSuchMethodException{
		//如果方法无参，则调用时不用传入参数
		String newStr = "new "+object.getFuncImplClass().getCanonicalName()+"()";
		return "var result = "+newStr+"."+object.getCallMethod().getName();
	}
	
	/**
	 * Trims each name and joins the names with commas, with no trailing separator. For [" a", "b
	 * "] it returns "a,b", and an empty list gives "".
	 */
	public static String getParaNamesStr(ExpressFunctionResource object){
		StringBuffer paras = new StringBuffer();
		List<String> list = object.getParamNames();
		if(list.size()>0){
			int len = list.size();
			for(int i=0;i<len;i++){
				if(i == len-1){
					paras.append(list.get(i).trim());
				}else{
					paras.append(list.get(i).trim()).append(",");
				}
			}
		}
		return paras.toString();
	}
	
	
	/**
	 * Items are read in pairs of '$' from left to right. For "$a$+$b$" the first pass finds "a"
	 * and cuts the text to "+$b$", and the second pass finds "b". A final '$' with no partner ends
	 * the loop, and its text is dropped.
	 */
	public static List<String> getExpressItem(String expression){
		List<String> expressItems = new ArrayList<String>();
		int beginIndex ;
		int EndIndex ;
		while(expression.indexOf("$")!= -1) {
			beginIndex = expression.indexOf("$");
			EndIndex = expression.substring(beginIndex + 1).indexOf("$");
			if(EndIndex == -1) {
				break;
			}
			String item = expression.substring(beginIndex+1,EndIndex+beginIndex+1);
			expressItems.add(item);
			expression = expression.substring(EndIndex + beginIndex+2);
		}
		//返回的是除去开头与结尾标识符$$的公式项。
		return expressItems;
	}
	
	/**
	 * Expects '(' before ')'. If either is missing, substring throws. For "f(a, b)" it returns
	 * ["a", " b"] without trimming, as a fixed-size list, and "f()" gives an immutable empty list.
	 */
	public static List<String> getCusFuncParas(String funcName){
		List<String> paraList = null;
		if(StringUtils.isNotBlank(funcName)){
			String paraStr = funcName.substring(funcName.indexOf("(") + 1, funcName.indexOf(")"));
			if(StringUtils.isNotBlank(paraStr)) {
				paraList = Arrays.asList(paraStr.split(","));
			}
		}
		if(paraList == null) {
			return Collections.emptyList();
		}
		return paraList;
	}
	
	/**
	 * Only the first occurrence of "function" is used. Text after it must contain '(' (and ')'
	 * when withParas is true), or substring throws. For "function foo( x ){" it returns "foo", or
	 * "foo(x)" with parameters.
	 */
	public static String getFunctionName(String expression,boolean withParas){		
		String funcName = "";		
		int funcBeginIndex = expression.indexOf("function");
		if(funcBeginIndex!= -1){		
			expression = expression.substring(funcBeginIndex+"function".length());
			funcName = expression.substring(0, expression.indexOf("(")).trim();
			if(withParas){
				String paraStr = expression.substring(expression.indexOf("(") + 1, expression.indexOf(")")).trim();
				funcName = funcName+"("+paraStr+")";
			}
		}
		return funcName;
	}
	
	/**
	 * For "a=1&b=&c=x=y" the map gets a="1" and c="x". The pair b is skipped because split drops
	 * the empty trailing value. Selector entries are added afterwards, so they replace test
	 * entries with the same key. selIdsParaString must not be null, since it is split directly.
	 */
	public static Map<String,Object> getParaMap(String testParaString,String selIdsParaString){
		Map<String,Object> paraMap = new HashMap<String,Object>();
		if(StringUtils.isNotBlank(testParaString)){
			String[] keyAndValues = testParaString.split("&");
			for(String keyValue:keyAndValues){
				if(StringUtils.isNotBlank(keyValue)){
					String[] keyAndValue = keyValue.split("=");
					if(keyAndValue.length>1){		
						paraMap.put(keyAndValue[0].trim(), keyAndValue[1].trim());							
					}
				}
			}
		}	
		paraMap.putAll(getSelectorResultIds(selIdsParaString));
		return paraMap;
	}
	
	/**
	 * The list follows the key order of testParaString. A key whose value was skipped gives null
	 * unless a selector entry supplies it, and a selector value overrides the test value.
	 */
	public static List<Object> getParaList(String testParaString,String selIdsParaString){
		Map<String,Object> parasMap = getParaMap(testParaString,selIdsParaString);
		List<Object> paraList = new ArrayList<Object>();
		
		if(StringUtils.isNotBlank(testParaString)){
			String[] keyAndValues = testParaString.split("&");				
			int i = 0;
			for(String keyValue:keyAndValues){
				if(StringUtils.isNotBlank(keyValue)){
					String[] keyAndValue = keyValue.split("=");
					paraList.add(i++,parasMap.get(keyAndValue[0].trim()));
				}
			}
		}

		return paraList;
	}
	
	
	//获取选择器对应的参数映射集合
	public static Map<String,String> getSelectorResultIds(String selIdsParaStr){
		// Calls split directly on the argument, so null throws a NullPointerException. A pair with
		// no value after '=' is left out.
		Map<String,String> paraMap = new HashMap<String,String>();
		String[] keyAndValues = selIdsParaStr.split("&");
		for(String keyValue:keyAndValues){
			if(StringUtils.isNotBlank(keyValue)){
				String[] keyAndValue = keyValue.split("=");											
				if(keyAndValue.length>1){		
					paraMap.put(keyAndValue[0].trim(), keyAndValue[1].trim());							
				}
			}
		}
		return paraMap;
	}
	
	/**
	 * Checked in the order shown, so only the first matching prefix is applied. For selPara
	 * "人员.x", every "$人员.x$" becomes userId. A selPara matching none of the prefixes leaves the
	 * expression unchanged.
	 */
	public static String preTreatSelParas(String selPara,String expression){
		if(selPara.contains("人员.")){
			expression = expression.replace("$"+selPara+"$","userId");
		}else if(selPara.contains("公司.")){
			expression = expression.replace("$"+selPara+"$","unitId");
		}else if(selPara.contains("部门.")){
			expression = expression.replace("$"+selPara+"$","deptId");
		}else if(selPara.contains("岗位.")){
			expression = expression.replace("$"+selPara+"$","postId");
		}
		return expression;
	}
	

	/**
	 * 中英文参数字符串的对应关系，必须能对应
	 */
	public static Map<String, String> getEngAndChnMap(String paraStrOfEng,String paraStrOfChn) {
		// Keys are the Chinese names and values the English ones. For "a,b" and "甲,乙" the result
		// is {甲=a, 乙=b}.
		if(StringUtils.isNotBlank(paraStrOfEng)) {
			Map<String, String> resultMap = new HashMap<String, String>();
			String []paraEngArr = paraStrOfEng.split(",");
			String []paraChnArr = paraStrOfChn.split(",");
			// When the counts differ the map stays empty rather than half-filled. A non-blank
			// English string with a null Chinese string throws on split.
			if(paraEngArr.length == paraChnArr.length) {
				int len = paraEngArr.length;
				for(int i=0; i<len; i++) {
					resultMap.put(paraChnArr[i].trim(), paraEngArr[i].trim());
				}
			}
			return resultMap;
		}
		
		// Returned for a blank English string. This map is immutable, unlike the mutable map
		// returned above.
		return Collections.emptyMap();
		
	}

	
}
