/*
 * Serializable holder for one full-text index document; all five fields start as null, and
 * LuceneSearchEngine writes only the non-null ones into the index.
 */
package cn.rensaza.common.component.search;

import java.io.Serializable;

/**
 * 全文索引的一个文档：编号、范围、主题、日期和内容
 */
public class SearchNode implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized nodes readable after a recompile, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 200611110101002101L;

	private String uid = null;

	private String scope = null;

	private String topic = null;

	private String date = null;

	private String content = null;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
