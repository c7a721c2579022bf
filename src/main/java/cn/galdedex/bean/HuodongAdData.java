/*
 * Pairs a hasHuoDong string with a nested HuodongInfo of id, name, tag and url strings.
 * getHdAdvertImage never returns null; when unset it builds an empty HuodongInfo whose getters
 * then return null. getHasHuoDong returns the raw string or null.
 */
package cn.galdedex.bean;

public class HuodongAdData {
	private String hasHuoDong;
	private HuodongInfo hdAdvertImage;

	public HuodongInfo getHdAdvertImage() {
		return hdAdvertImage != null ? hdAdvertImage : new HuodongInfo();
	}

	public String getHasHuoDong() {
		return hasHuoDong;
	}

	public static class HuodongInfo {
		private String huodongId;
		private String huodongName;
		private String huodongTag;
		private String url;

		public String getUrl() {
			return url;
		}

		public String getHuodongTag() {
			return huodongTag;
		}

		public String getHuodongName() {
			return huodongName;
		}

		public String getHuodongId() {
			return huodongId;
		}
	}
}
