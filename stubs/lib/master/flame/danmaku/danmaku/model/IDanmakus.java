/*
 * Stand-in for DanmakuFlameMaster's IDanmakus collection (the library is not served here).
 */
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {

    boolean addItem(BaseDanmaku item);

    int size();

    List<BaseDanmaku> getCollection();
}
