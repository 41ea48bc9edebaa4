package com.sytenia.phone;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.sytenia.debug.Debug;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneUtils {
	public static Debug debug = new Debug(PhoneUtils.class) {
		@Override
		protected boolean isDBG() {
			return true;
		}
	};
	private static final PhoneNumberUtil utils = PhoneNumberUtil.getInstance();
	
	public static boolean isPhoneContainsTrash(String aPoneNumber) {
		if(aPoneNumber!=null)
			return !aPoneNumber.matches("[\\+\\d]+");
		else
			return false;
	}

	/** Takes phone number, returns cleared phone number
	 * 
	 * @param aNumber
	 * @param aRegCode Region code like "ru"
	 * @return
	 */
	public static String cleanPhone(String aNumber, String aRegCode) {
		if(aRegCode == null) {
			throw new IllegalArgumentException();
		}
		if(aNumber == null) {
			return "";
		}
		
		String result = getFormattedE164(aNumber, aRegCode);
		if(result != null) {
			result = trimPlus(result);
		} else {
			result = aNumber;
		}
		debug.log(String.format("cleanPhone(%s, %s):%s", aNumber, aRegCode, result));
		return result;
	}

	/** Takes phone number and cuts plus location
	 * 
	 * @param aPhone Example +972(22)
	 * @return Example 972(22)
	 */
	public static String trimPlus(String aPhone) {
		if(TextUtils.isEmpty(aPhone)) {
			return "";
		} else {
			String result = aPhone.replaceAll("\\+", "");
			return result;
		}
	}
	
	/** Takes phone number and adds plus location if needs
	 * 
	 * @param aPhone
	 * @return
	 */
	public static String addPlus(String aPhone) {
		String ch_plus = "+";
		if(TextUtils.isEmpty(aPhone)) {
			return "";
		} 
		else {
			String result = aPhone;
			result = aPhone.replaceAll("\\+", "");
			result = ch_plus + result;
			return result;
		}
	}

	/** RETURNS RESULT!
	 * 
	 * This function checks, if paramter aPhone is a valid number phone at parameter aRegCode (Region code)
	 * @param aPhone
	 * @param aRegCode
	 * @return
	 */
	public static boolean isVaildNumber(String aPhone, String aRegCode) {
		debug.log(String.format("isVaildNumber(%s, %s)", aPhone, aRegCode));
		boolean result = false;
		
		Phonenumber.PhoneNumber number = null;
		try {
			number = utils.parse(aPhone, aRegCode);
		} catch (NumberParseException e) {
			debug.log(e.toString());
			result = false;
			debug.log(String.format("isVaildNumber():%b", result));
			return result;
		}
		result = utils.isValidNumber(number);
		debug.log(String.format("isVaildNumber():%b", result));
		
		getAsYouType(aPhone, aRegCode);
		getFormattedE164(aPhone, aRegCode);
		
		return utils.isValidNumber(number);
	}

	/* use those function to get formatted number */
	
	/** Returns something like "+57300*****4"
	 */
	public static String getFormattedInternational(String aPhone, String aRegCode) {
		if(TextUtils.isEmpty(aPhone))
			return null;
		
		Phonenumber.PhoneNumber number = null;
		try {
			number = utils.parse(aPhone, aRegCode);
		} catch (NumberParseException e) {
			return null;
		}
		
		return utils.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
	}
	
	/** Returns the number in E.164 format (plus, country code and digits only)
	 */
	public static String getFormattedE164(String aPhone, String aRegCode) {
		String result;
		
		if(TextUtils.isEmpty(aPhone)) {
			return null;
		}
		
		Phonenumber.PhoneNumber number = null;
		try {
			number = utils.parse(aPhone, aRegCode);
		} catch (NumberParseException aCatch) {
			debug.log("getFormattedE164" + "null");
			return null;
		}
		
		debug.log("getFormattedE164" + utils.format(number, PhoneNumberUtil.PhoneNumberFormat.E164));
		result = utils.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
		return result;
	}
	
	/** EXAMPLE!!!<br>
	 * Format: 0********73
	 */
	public static String getFormattedNational(String aPhone, String aRegCode) {
		if(TextUtils.isEmpty(aPhone))
			return null;
		
		Phonenumber.PhoneNumber number = null;
		try {
			number = utils.parse(aPhone, aRegCode);
		} catch (NumberParseException e) {
			return null;
		}
		
		return utils.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
	}
	
	/**
	 * Returns true, if phones(numbers) are equal by their last 8 signs
	 */
	public static boolean isEqPhoneEnds(String aPhone, String aPhoneOther) {
		if(TextUtils.isEmpty(aPhone) || TextUtils.isEmpty(aPhoneOther)) {
			return false;
		}
		return endOfPhone(aPhone, 8).equals(endOfPhone(aPhoneOther, 8)); 
	}
	
	/**
	 * Returns the tail of the parameter starting at the 8th digit or plus
	 * counted from the end; separators inside the tail are kept.
	 * If there are fewer than 8 such signs, returns the parameter itself.
	 * @param aPhone
	 * @return
	 */
	public static String endOfPhoneSlow(String aPhone) {
		if(aPhone == null || "".equals(aPhone)) {
			return "";
		}
		
		int len = aPhone.length();
		int offset = 0;
		int width = 0;
		
		if(len > 0) {
			for(int cnt=len-1; cnt>=0; cnt--) {
				String smallStr = aPhone.substring(cnt, cnt + 1);
				if(smallStr.matches("(\\+|\\d)")) {
					width++;
					offset = cnt;
				}
				if(width == 8) {
					return aPhone.substring(offset);
				}
			}
		} else {
			return "";
		}
		
		return aPhone;
	}

	/** returns N(count) last signs of number without parentheses and dash, etc
	 * 
	 * @param aPhone
	 * @param aCount
	 * @return
	 */
	public static String endOfPhone(String aPhone, int aCount) {
		if(aPhone == null || "".equals(aPhone)) {
			return "";
		} else {
			aPhone = PhoneNumberUtils.stripSeparators(aPhone);
			int len = aPhone.length();
			if(aPhone.length() >= aCount) {
				return aPhone.substring(len-aCount);
			} else {
				return aPhone;
			}
		}
	}
	
	/** returns N(count) last signs of number with separators like "(,).,-"
	 * 
	 * @param aPhone
	 * @param aCount
	 * @return
	 */
	public static String endOfPhoneWithSeparators(String aPhone, int aCount) {
		if(aPhone == null || "".equals(aPhone)) {
			return "";
		} else {
			int len = aPhone.length();
			if(aPhone.length() >= aCount) {
				return aPhone.substring(len-aCount);
			} else {
				return aPhone;
			}
		}
	}




	/**
	 * Uses AsYouTypeFormatter
	 * 
	 * @param aPhone
	 * @param aRegCode
	 * @return Number formatted as typed; the input itself if formatting fails
	 */
	public static String getAsYouType(String aPhone, String aRegCode) {
		if(TextUtils.isEmpty(aPhone)) {
			return "";
		}
		
		StringBuilder formatted = new StringBuilder();
		try {
			AsYouTypeFormatter formatter = utils.getAsYouTypeFormatter(aRegCode);
			formatter.clear();
			int len = aPhone.length();
			for(int cnt=0; cnt<len; cnt++) {
				char nextChar = aPhone.charAt(cnt);
				if(cnt != len-1) {
					formatter.inputDigit(nextChar);
				} else {
					formatted.append(formatter.inputDigit(nextChar));
				}
			}
			
		} catch (Exception catchException) {

			debug.log(String.format("getAsYouType(%s, %s):%s", aPhone, aRegCode, aPhone));
			
			return aPhone;
		}
		
		debug.log(String.format("getAsYouType(%s, %s):%s", aPhone, aRegCode, formatted.toString()));
		
		return formatted.toString();
	}

	/**
	 *
	 * @param aPhone
	 * @return String containing only pluses, digits and closing parentheses
	 */
	public static String stringToPhone(String aPhone) {
		return aPhone != null ? aPhone.replaceAll("[^\\+\\d)]", "") : "";
	}
}
