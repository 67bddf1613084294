/*
 * Generic response wrapper that holds a string code, a typed data payload and a message.
 */
package com.lordalix.hinotes.been.netbeen;

public class BaseForeignBeen<T> {
    String code;
    T data;
    String message;
    public String getCode() {
        // Writes the empty-string replacement into the field itself; isSuccess treats null and
        // empty alike, so the result does not change.
        code = code==null?"":code;
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public T getData() {
        return data;
    }
    public void setData(T data) {
        this.data = data;
    }
    public String getMessage() {
        message = message==null?"":message;
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess(){
        // A missing or empty code means success; any non-empty code, even "0", counts as failure.
        return code==null||code.equals("");
    }
}
