/*
 * Immutable outcome handed to listeners across the platform. isSuccess looks only at code, so a
 * Result with code 0 and a nonzero detailCode still counts as success.
 */
package com.zalvovan;

/**
 * The outcome of a platform call: code 0 is success; the detail code and domain tell where a
 * failure came from.
 */
public class Result {
    public static final String DEFAULT_DOMAIN = "com.zalvovan";

    private final String domain;
    private final int code;
    private final int detailCode;
    private final String message;

    public Result(int code, String message) {
        this(DEFAULT_DOMAIN, code, 0, message);
    }

    public Result(int code, int detailCode, String message) {
        this(DEFAULT_DOMAIN, code, detailCode, message);
    }

    /**
     * This constructor always sets detailCode to 0; the two int-code constructors use
     * DEFAULT_DOMAIN.
     */
    public Result(String domain, int code, String message) {
        this(domain, code, 0, message);
    }

    /**
     * All public constructors end here; nothing is checked, so domain and message may be null.
     */
    private Result(String domain, int code, int detailCode, String message) {
        this.domain = domain;
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "Result{domain=" + domain + ", code=" + code + ", detailCode=" + detailCode
                + ", message=" + message + "}";
    }
}
