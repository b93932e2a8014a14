package com.garneno.yvan.oss.constant;

/**
 * 文件类型
 */
public enum FileType {
		//JPEG (jpg)
		JPEG("ffd8ffe0","jpg"),
		//PNG (png)
		PNG("89504e47","png"),
		//GIF (gif)
		GIF("47494638","gif"),
		//TIFF (tif)
		TIFF("49492a00","tif"),
		//16色位图(bmp)
		X16BMP("424d228c01","bmp"),
		//24位位图(bmp)
		X24BMP("424d824009","bmp"),
		//256色位图(bmp)
		X256BMP("424d8e1b0","bmp"),
		//CAD (dwg)
		CAD("41433130","dwg"),
		//HTML (html)
		HTML("3c21444","html"),
		//HTM (htm)
		HTM("3c21646f","htm"),
		//css
		CSS("48544d4c","css"),
		//js
		JAVASCRIPT("696b2e71","js"),
		//rtf
		RTF ("7b5c727466","rtf"),
		//Photoshop (psd)
		PHOTOSHOP("38425053","psd"),
		//电子邮件 (eml)
		EMAIL("46726f6d3a203d3f6762","eml"),
		//doc/ppt/xls文件以>d0cf11e0<打头标识
		OFFICE("d0cf11e0","xls"),
		//Visio 绘图
		VISIO("d0cf11e0a1b1","vsd"),
		//MS Access (mdb)
		ACCESS("5374616E64617264204A","mdb"),
		//ps
		PS("252150532D41646F6265","ps"),
		//Adobe Acrobat (pdf)
		PDF("255044462d312e","pdf"),
		//Real Player(rmvb)
		RMVB("2e524d4600000012","rmvb"),
		//flv /f4v
		FLV("464c560105000000","flv"),
		//mp4
		MP4("0000002066747970","mp4"),
		//mp3
		MP3("4944330300000000","mp3"),
		//mpg
		MPG("000001ba21000100","mpg"),
		//Windows Media (wmv)
		WMV("3026b2758e66c","wmv"),
		//wav
		WAV("52494646e2780","wav"),
		//avi
		AVI("52494646d07d6","avi"),
		//MIDI (mid)
		MIDI("4d5468640000","mid"),
		//ZipArchive (zip)
		ZIP("504b030414","zip"),
		//RAR Archive (rar)
		RAR("526172211a","rar"),
		//ini
		INI("2354686973","ini"),
		//jar
		JAR("504b03040a","jar"),
		//exe
		EXE("4d5a900003","exe"),
		//jsp
		JSP("3c25402070","jsp"),
		//mf
		MF("4d616e69666","mf"),
		//xml
		XML("3c3f786d6c","xml"),
		//sql
		SQL("494e5345525","sql"),
		//java
		JAVA("7061636b61","java"),
		//bat
		BAT("40656368","bat"),
		//gz
		GZ("1f8b08","gz"),
		//properties
		PROPERTIES("6c6f6734","properties"),
		//class
		CLASS("cafebabe","class"),
		//chm
		CHM("49545346","chm"),
		//mxp
		MXP("04000000","mxp"),
		//docx
		DOCX("504b0304","docx"),
		//wps
		WPS("d0cf11e0","wps"),
		//torrent
		TORRENT("6431303a","torrent"),
		//Quicktime (mov)
		MOV("6d6f6f76","mov"),
		//wpd
		WPD("ff575043","wpd"),
		//Outlook Express (dbx)
		DBX("cfad12fec5fd746f","dbx"),
		//Outlook (pst)
		PST("2142444e","pst"),
		//qdf
		QDF("ac9ebd8f","qdf"),
		//pwl
		PWL("e3828596","pwl"),
		//ram
		RAM("2e7261fd","ram");

	/**
	 * Hex prefix matched against the start of a file's leading bytes, compared case-insensitively
	 * by getFileType. suffix is the extension reported for a match.
	 */
	private String value;
	private String suffix;

	FileType(String value, String suffix) {
		this.value=value;
		this.suffix=suffix;
	}

	public String getValue() {
		return value;
	}

	public String getSuffix() {
		return suffix;
	}

	/**
	 * Enum constants are single shared instances, so this changes the prefix for every caller of
	 * getFileType in the JVM, not just one lookup.
	 */
	public void setValue(final String value) {
		this.value = value;
	}

	/**
	 * content is expected to be a hex string of a file's leading bytes. A null content throws
	 * NullPointerException, and null is returned when no prefix matches.
	 */
	public static FileType getFileType(String content){
			// values() follows declaration order and the first matching prefix wins. Where one
			// constant's value equals or begins another's, the earlier constant is returned, so
			// reordering constants changes results.
			for (FileType type : values()) {
				if (content.toUpperCase().startsWith(type.getValue().toUpperCase())) {
					return type;
				}
			}
			return null;
	}

}
