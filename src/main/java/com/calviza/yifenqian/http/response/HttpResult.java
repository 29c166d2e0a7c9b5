/*
 * Generic response envelope that MyCallback reads after each call: resultData holds the payload,
 * and errorCtx, when non-null, holds a code, a message and an optional throwable describing a
 * failure. MyCallback treats a null errorCtx as success and does not consult the success flag.
 */
package com.calviza.yifenqian.http.response;

public class HttpResult<T> {
    private ErrorCtx errorCtx;
    private T resultData;
    private boolean success;

    /**
     * MyCallback creates these itself with code "-1" for transport, empty-body and parse failures.
     */
    public static class ErrorCtx {
        private String errorCode;
        private String errorMsg;
        private Throwable throwable;

        public String getErrorCode() { return this.errorCode; }

        public String getErrorMsg() { return this.errorMsg; }

        public Throwable getThrowable() { return this.throwable; }

        public void setErrorCode(String errorCode) { this.errorCode = errorCode; }

        public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }

        public void setThrowable(Throwable throwable) { this.throwable = throwable; }
    }

    public ErrorCtx getErrorCtx() { return this.errorCtx; }

    public T getResultData() { return this.resultData; }

    public boolean isSuccess() { return this.success; }

    public void setErrorCtx(ErrorCtx errorCtx) { this.errorCtx = errorCtx; }

    public void setResultData(T resultData) { this.resultData = resultData; }

    public void setSuccess(boolean success) { this.success = success; }
}
