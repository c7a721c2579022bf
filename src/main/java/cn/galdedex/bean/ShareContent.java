/*
 * Mutable holder with public text, image, goods and merchant string fields and no logic.
 */
package cn.galdedex.bean;

public class ShareContent {
	public String text;
	public String image;
	public String goods;
	public String merchant;
}
