package cn.galdedex.bean;

/**
 * Public mutable fields with no defaults; each starts null until assigned.
 */
public class ShareContent {
	public String text;
	public String image;
	public String goods;
	public String merchant;
}
