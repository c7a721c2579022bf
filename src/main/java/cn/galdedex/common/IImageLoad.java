package cn.galdedex.common;

/**
 * 自定义图片加载接口
 *
 */
public interface IImageLoad {

    /**
     * 图片加载成功回调
     */
    public void successLoadPic();

    /**
     * 图片加载失败回调
     */
    public void failLoadPic();
}
