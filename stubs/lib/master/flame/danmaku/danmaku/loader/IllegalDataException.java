/*
 * Stand-in for DanmakuFlameMaster's IllegalDataException (the library is not served here).
 */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

    public IllegalDataException(String message) {
        super(message);
    }
}
