package app.cache;

/**
 * 缓存存储的基类
 */
public abstract class BaseStore {
}
