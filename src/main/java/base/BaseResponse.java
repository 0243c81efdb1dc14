/*
 * Outer fields shared by API responses: an int code, a message and an int result, each with a
 * getter and setter. getMsg and getMessage both return the same msg field.
 */
package base;

import java.io.Serializable;

/**
 * 接口返回的公共外层：code、msg、result。
 */
public class BaseResponse implements Serializable {
    protected int code;
    protected String msg;
    protected int result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMessage() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
