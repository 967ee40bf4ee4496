/*
 * Supplies four settings: the auth server address, the code length, the minimum password length
 * and the code type. Each is read as a string from the SessionImpl instance by key and swapped for
 * a built-in default when it is missing or unusable. The methods are static and independent.
 * Nothing is cached, so every call reads the session again.
 */
package com.zalvovan.ja1;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zalvovan.core.SessionImpl;

public class JA1Configuration {
    private final static String DEFAULT_AUTH_URL = "https://mobileauth.example";
    private final static int DEFAULT_CODE_LENGTH = 8;
    private final static int DEFAULT_PW_MIN_LENGTH = 10;
    private final static String DEFAULT_CODE_TYPE = "code_reuse";
    
    public static String getAuthUrl()
    {
    	String authUrl = SessionImpl.getInstance().getUrl("JAAuthUrl");
    	// TextUtils.isEmpty treats both null and "" as empty, so a missing key and a blank value
    	// both fall back to the default.
    	if (TextUtils.isEmpty(authUrl)) {
    	    authUrl = DEFAULT_AUTH_URL;
            return authUrl;
        }
        // A non-empty value that URLUtil.isValidUrl rejects, such as "abc", is also replaced by
        // the default; a value it accepts is returned unchanged.
        if (!URLUtil.isValidUrl(authUrl)) {
    	    authUrl = DEFAULT_AUTH_URL;
            return authUrl;
        }
        return authUrl;
    }
    public static int getCodeLength()
    {
        int ret = DEFAULT_CODE_LENGTH;
        String codeLength = SessionImpl.getInstance().getUrl("JACodeLen");
        if(TextUtils.isEmpty(codeLength))
        {
        	ret = DEFAULT_CODE_LENGTH;
        }
        else
        {
            try {
                ret = Integer.parseInt(codeLength);
                // The accepted range is 6 to 14 inclusive: "12" returns 12, while "5" or "20"
                // returns 8.
                if(6 > ret || ret > 14)
                {
                    ret = DEFAULT_CODE_LENGTH;
                }
            } catch ( NumberFormatException e) {           
                // A non-numeric value such as "abc" prints the stack trace and still returns 8, so
                // callers never see the exception.
                e.printStackTrace();
                ret = DEFAULT_CODE_LENGTH;
            }        	
        }
        return ret; 
    }
    public static int getPasswordMinLength()
    {
        int ret = DEFAULT_PW_MIN_LENGTH;
        String passwordLength = SessionImpl.getInstance().getUrl("JAPWMinLen");
        if(TextUtils.isEmpty(passwordLength))
        {
        	ret = DEFAULT_PW_MIN_LENGTH;
        }
        else
        {
        	
            try {
                ret = Integer.parseInt(passwordLength);
                // Uses the same 6 to 14 bound as the code length, so a stored value of "16" parses
                // but falls back to 10.
                if(6 > ret || ret > 14)
                {
                    ret = DEFAULT_PW_MIN_LENGTH;
                }
            } catch ( NumberFormatException e) {           
                e.printStackTrace();
                ret = DEFAULT_PW_MIN_LENGTH;
            }        	
        }
        return ret; 
    }
    public static String getCodeType()
    {
    	String codeType = SessionImpl.getInstance().getUrl("JACodeType");
    	// Only emptiness is checked; any non-empty string is returned as is, with no list of
    	// allowed values.
    	if(TextUtils.isEmpty(codeType))
    	{
    		codeType = DEFAULT_CODE_TYPE;
    	}
    	
    	return codeType;
    }
}
