package cn.galdedex.listener;

/**
 * 排序弹窗选择
 *
 */
public interface SortPopupWindowListener {

	/** 选中排序方式 */
	void getSortIds(String sortId, String name);
}
