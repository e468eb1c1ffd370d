/*
 * Turns an array of packed long keys into a string by looking each key up in static character
 * tables. In each key, the bits from 28 up pick the table (special, vowel, consonant or marker)
 * and the low 16 bits index an entry in it. Each entry holds one or two char codes and then a 0.
 * getStrAss turns one entry into text, getIPAStr picks the table and the entry for one key, and
 * convertString joins the results for a whole array.
 */
package com.dalsarex.exercise.wordsrepeat;

public class Mycard_Ipa {
	// 字面值高4bit 作类型
	// 0x0FF00000 位 作子类型
	// 字面值低2byte 作与类型相关的数值
	public static final long IPA_BIT_MASK_SUBTYPE = 	0x0FF00000;
	public static final long IPA_BIT_MASK_NUM = 		0x0000FFFF;

	//类型
	public static final long IPA_BIT_TYPE_SP = 		0x00000000;
	public static final long IPA_BIT_TYPE_VOWEL = 		0x10000000;
	public static final long IPA_BIT_TYPE_CONSONANT = 	0x20000000;

	//类型-特殊子类型
	public static final long VO_IPA_END = 0x00000000;
	public static final long VO_IPA_RETURN = 0x0A;
	public static final long VO_IPA_SPACE = 0x20;
	public static final long IPA_CHARCNT_MAX = 2;
	public static final long IPA_SPECIFIC_WORDCNT = 2;

	public static final long IPA_BIT_SUBTYPE_NONE = 	0x0;

	//类型-标示字符
	public static final long IPA_BIAOSHI_WORDCNT = 2;	

	// 每项末尾补0, 长度3为两个字符, 长度2为一个字符
	//特殊字符
	public static long[][]  IPA_SPECIFIC = {
			{ VO_IPA_SPACE, 0 },
			{ 0xd, VO_IPA_RETURN, 0 }
	};

	//元音
	public static final long IPA_YUANYIN_WORDCNT = 20;
	/**
	 * Indexed by the low 16 bits of a vowel-type key, so a key of 0x10000003 selects the fourth
	 * row.
	 */
	public static final long[][] IPA_YUANYIN = {
			{ 0x0f041, 0x0f0f9, 0 },
			{ 0x0f0c3, 0 },
			{ 0x0f051, 0 },
			{ 0x0f065, 0 },
			{ 0x0f069, 0x0f0f9, 0 },
			{ 0x0f069, 0 },
			{ 0x0f08d, 0x0f0f9, 0 },
			{ 0x0f08d, 0 },
			{ 0x0f075, 0 },
			{ 0x0f075, 0x0f0f9, 0 },
			{ 0x0f0ab, 0 },
			{ 0x0f0ab, 0x0f0f9, 0 },
			{ 0x0f065, 0x0f069, 0 },
			{ 0x0f061, 0x0f069, 0 },
			{ 0x0f08d, 0x0f069, 0 },
			{ 0x0f061, 0x0f075, 0 },
			{ 0x0f0ab, 0x0f075, 0 },
			{ 0x0f069, 0x0f0ab, 0 },
			{ 0x0f045, 0x0f0ab, 0 },
			{ 0x0f075, 0x0f0ab, 0 }
	};

	//辅音
	public static final long IPA_FUYIN_WORDCNT = 28;
	public static final long[][] IPA_FUYIN = {
		{ 0x0f070, 0 }, //p
		{ 0x0f062, 0 }, //b
		{ 0x0f074, 0 }, //t
		{ 0x0f064, 0 }, //d
		{ 0x0f06b, 0 }, //k
		{ 0x0f067, 0 }, //g
		{ 0x0f066, 0 }, //f
		{ 0x0f076, 0 }, //v
		{ 0x0f073, 0 }, //s
		{ 0x0f07a, 0 }, //z
		{ 0x0f054, 0 }, //T
		{ 0x0f044, 0 }, //D
		{ 0x0f053, 0 }, //S
		{ 0x0f05a, 0 }, //Z
		{ 0x0f072, 0 }, //r
		{ 0x0f068, 0 }, //h
		{ 0x0f074, 0x0f073, 0 }, //ts
		{ 0x0f064, 0x0f07a, 0 }, //dz
		{ 0x0f074, 0x0f053, 0 }, //tS
		{ 0x0f064, 0x0f05a, 0 }, //dZ
		{ 0x0f074, 0x0f072, 0 }, //tr
		{ 0x0f064, 0x0f072, 0 }, //dr
		{ 0x0f06d, 0 }, //m
		{ 0x0f06e, 0 }, //n
		{ 0x0f04e, 0 }, //N
		{ 0x0f077, 0 }, //w
		{ 0x0f06a, 0 }, //j
		{ 0x0f06c, 0 }, //l
	};

	public static long[][] IPA_BIAOSHI = {
			{ 0x0f0c8, 0 }, //index=0
			{ 0x0f0c7, 0 } //index=1
	};
			
	/**
	 * Uses the array length, with its trailing 0 counted, to choose one or two chars; any other
	 * length gives "". Each long is cast to char, so only its low 16 bits are kept.
	 */
	private String getStrAss(long[] arr){
		String result = "";
		
		if (arr.length == 3){			
			result = "" + (char)arr[0] + (char)arr[1];
			
		}
		
		if (arr.length == 2){			
			result = "" + (char)arr[0];
		}
		
		return result;
	}

	private String getIPAStr(long nKey){
		String result = "";
		// Bits 16 to 27 fall outside both masks and are ignored. For example, 0x20000011 gives
		// nType 0x20000000 (consonant) and nValue 0x11 = 17, which selects row 17 of IPA_FUYIN.
		long nType = nKey & ~0x0FFFFFFFL;// 高4bit及以上作类型
    	long nValue = nKey & IPA_BIT_MASK_NUM;
    	long[] Chars = null;
		// A type matching no case gives "", and so does an index at or past the table's count
		// constant. The bound is that constant rather than the array length, so the two must stay
		// equal.
		switch((int)nType)
		{
		case (int)IPA_BIT_TYPE_SP:// 特殊符号,如 空格,回车等
			// A special-type key whose low 16 bits are neither 0x20 nor 0x0A also leaves result
			// empty.
			if (nValue == VO_IPA_END){
		        result = "";
		    }else if (nValue == VO_IPA_SPACE){
		        Chars = IPA_SPECIFIC[0];
		        result = ""+getStrAss(Chars);
		    }else if (nValue == VO_IPA_RETURN){
		        Chars = IPA_SPECIFIC[1];
		        result = ""+getStrAss(Chars);
		    }
			break;
		case (int)IPA_BIT_TYPE_VOWEL://元音
		    if (nValue < IPA_YUANYIN_WORDCNT){
		        Chars = IPA_YUANYIN[(int)nValue];
		        result = ""+getStrAss(Chars);
		    }

			break;
		case (int)IPA_BIT_TYPE_CONSONANT://辅音
		    if (nValue < IPA_FUYIN_WORDCNT){
		        Chars = IPA_FUYIN[(int)nValue];
		        result = ""+getStrAss(Chars);
		    }
			break;
		// The marker type is the value 0xF in the top 4 bits.
		case 0xF0000000://标示位
		    if (nValue < IPA_BIAOSHI_WORDCNT){
		        Chars = IPA_BIAOSHI[(int)nValue];
		        result = ""+getStrAss(Chars);
		    }
			break;
		}
		
		return result;
	}
	/**
	 * Keys equal to 0 are skipped, so padding adds nothing, and an empty array gives "". For
	 * example, {0x20000000, 0, 0x20} joins consonant row 0 with IPA_SPECIFIC[0].
	 */
	public  String convertString(long[] arrIpa){
		String strTmp = "";
		String retstr = "";
		
		for(int i = 0 ; i < arrIpa.length ; i++ ){
			if (arrIpa[i] == 0){
				continue;
			}else{
				strTmp = getIPAStr(arrIpa[i]);
				retstr = retstr + strTmp;
			}
		}
		return retstr;
	}
}
