package cn.galdedex.listener;

/**
 * 退款券选择变化
 *
 */
public interface RefundListener {

	/** 选中的券发生变化 */
	void checkedChange();
}
