/*
 * Lists the three cache choices (SparseArray, HashMap or none), with HashMap as the default.
 */
package app.cache

enum class CacheType {
    /**
     * 使用SparseArray作为缓存
     */
    SPARSE_ARRAY,

    /**
     * 使用HashMap作为缓存
     */
    HASH_MAP,

    /**
     * 不使用缓存
     */
    NO_CACHE;

    companion object {

        /**
         * 默认的缓存方案
         */
        val defaultType = HASH_MAP
    }
}
