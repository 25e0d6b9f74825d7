/*
 * Finds the key of the idType dictionary entry whose display value equals the given name, checking
 * entries in the order getStatusMap returns them; it returns the first match, or an empty string.
 */
package com.galnovia.jcnsyh.utils;

import com.galnovia.jcnsyh.application.VtoBankApplication;
import com.galnovia.jcnsyh.db.QueryDataDic;

/**
 * 数据字典(EOS_DICT_ENTRY)按名称反查编号
 */
public class DictUtils {

	/** 证件类型名称(如"身份证")对应的 idType 编号，字典里没有时返回空串 */
	public static String getIdType(String idTypeName) {
		QueryDataDic dic = new QueryDataDic(VtoBankApplication.getInstance2());
		for (QueryDataDic.Dict dict : dic.getStatusMap("idType")) {
			if (dict.value != null && dict.value.equals(idTypeName)) {
				return dict.key;
			}
		}
		return "";
	}
}
