/*
 * Response wrapper with public code and message; getMsg returns message, so callers use the getter
 * names that BaseResponse has.
 */
package base;

import java.io.Serializable;

/**
 * lapi 接口返回的公共外层：code、message。
 */
public class BaseResponse2 implements Serializable {
    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return message;
    }
}
