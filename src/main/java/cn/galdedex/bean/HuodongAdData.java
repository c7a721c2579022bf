package cn.galdedex.bean;

public class HuodongAdData {
	private String hasHuoDong;
	private HuodongInfo hdAdvertImage;

	/**
	 * Never returns null. An absent image gives a fresh HuodongInfo whose getters all return null.
	 */
	public HuodongInfo getHdAdvertImage() {
		return hdAdvertImage != null ? hdAdvertImage : new HuodongInfo();
	}

	/**
	 * May be null, so compare it null-safely.
	 */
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
