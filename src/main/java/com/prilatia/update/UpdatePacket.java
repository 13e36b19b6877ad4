package com.prilatia.update;

/**
 * The update server's answer: the new version's name, its notes ("~" separates lines), the
 * download url and the version code compared with the installed one.
 */
public class UpdatePacket {
	/**
	 * Public fields, also readable without the getters.
	 */
	public String version;
	public String tips;
	public String url;
	public int codeVersion;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	/**
	 * url has no getter; readers use the public field.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public int getCodeVersion() {
		return codeVersion;
	}

	public void setCodeVersion(int codeVersion) {
		this.codeVersion = codeVersion;
	}
}
