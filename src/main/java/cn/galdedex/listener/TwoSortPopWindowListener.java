package cn.galdedex.listener;

/**
 * 二级分类弹窗选择
 *
 */
public interface TwoSortPopWindowListener {

	/** 选中分类或区域 */
	void getTreeIds(String id, String name);

	/** 选中距离 (附近) 或热门商圈: one of distance and landMarkId is "" */
	void getTreeIds(String distance, String landMarkId, String name);
}
