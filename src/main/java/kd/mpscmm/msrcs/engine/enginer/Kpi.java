/*
 * A tiered rebate condition: a group number, a QFilter for the group, an ordered list of Ladder
 * tiers and a ladder identifier string. The group number is fixed when the object is created:
 * newInstance leaves it 0 and newGroupInstance sets it, because the setter is private.
 */
package kd.mpscmm.msrcs.engine.enginer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/***
 * 阶梯条件
 *
 */
public class Kpi implements Serializable{

	
	private static final long serialVersionUID = -2160027217459363500L;

	private Integer groupNo=0;  //分组号
	
	private QFilter groupCondition;
	
	private List<Ladder> ladderList;
	
	private String ladderIdentifier;
	
	public static Kpi newInstance() {
		return new Kpi();
	}
	public static Kpi newGroupInstance(Integer groupNo) {
		Kpi kpi=new Kpi();
		kpi.setGroupNo(groupNo);
		return kpi;
	}
	
	public Integer getGroupNo() {
		return groupNo;
	}
	private void setGroupNo(Integer groupNo) {
		this.groupNo = groupNo;
	}
	
	public QFilter getGroupCondition() {
		return groupCondition;
	}
	public void setGroupCondition(QFilter groupCondition) {
		this.groupCondition = groupCondition;
	}
	/**
	 * Returns null until addLadder or setLadderList has run. Otherwise it returns the stored list
	 * itself, so a caller's changes show up here.
	 */
	public List<Ladder> getLadderList() {
		return ladderList;
	}
	public void addLadder(Ladder ladder) {
		// Creates the list on the first add, so tiers keep the order in which they were added.
		if(this.ladderList==null) this.ladderList=new ArrayList<>(6);
		this.ladderList.add(ladder);
	}
	public void setLadderList(List<Ladder> ladderList) {
		this.ladderList = ladderList;
	}
	public String getLadderIdentifier() {
		return ladderIdentifier;
	}
	public void setLadderIdentifier(String ladderIdentifier) {
		this.ladderIdentifier = ladderIdentifier;
	}
}
