package cn.galdedex.listener;

/**
 * 加载失败后重新加载
 *
 */
public interface ReloadingListener {

	/** 点击重新加载 */
	void reloading();
}
