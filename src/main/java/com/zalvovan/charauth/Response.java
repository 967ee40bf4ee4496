package com.zalvovan.charauth;

import java.util.Map;

/** The char-auth server's answer, or a failure code and message when there is none to read. */
public class Response {
    public int resultCode;
    public String resultMessage;
    public Map<String, Object> resultData;
}
