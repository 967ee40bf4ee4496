package com.zalvovan.charauth;

import java.util.Map;

/** One char-auth request: the action, its parameters, and who hears the response. */
public class Request {
    public int action;
    public Map<String, Object> params;
    public Callback callback;
}
