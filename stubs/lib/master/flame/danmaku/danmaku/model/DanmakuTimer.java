/*
 * Stand-in for DanmakuFlameMaster's DanmakuTimer (the library is not served here): the danmaku
 * clock in milliseconds.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    public long currMillisecond;
}
