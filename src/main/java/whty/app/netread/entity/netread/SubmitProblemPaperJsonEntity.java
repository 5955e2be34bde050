/*
 * Carries the hash and insId that identify one paper, the same two keys that Dto, History and
 * SubmitScoreJsonEntity hold.
 */
package whty.app.netread.entity.netread;

import whty.app.netread.base.BaseEntity;

public class SubmitProblemPaperJsonEntity extends BaseEntity {
	
	/**
	 * 学生编号
	 */
	private String hash ;
	
	/**
	 * 试卷 id
	 */
	private int insId ;

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public int getInsId() {
		return insId;
	}

	public void setInsId(int insId) {
		this.insId = insId;
	}
	
	

}
