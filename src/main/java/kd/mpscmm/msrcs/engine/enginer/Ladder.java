/*
 * Holds one tier's values in a map whose keys are lowercased, so put and getBigDecimal match a key
 * whatever its case.
 */
package kd.mpscmm.msrcs.engine.enginer;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Ladder implements Serializable{

	private Map<String,Object> _VALUES=new HashMap(6);
	
	public void put(String ladderKey,Object ladderValue) {
		this._VALUES.put(ladderKey.toLowerCase(), ladderValue);
	}
	
	/**
	 * A missing key returns null. A value stored as any type other than BigDecimal throws
	 * ClassCastException here.
	 */
	public BigDecimal getBigDecimal(String ladderKey) {
		return (BigDecimal)this._VALUES.get(ladderKey.toLowerCase());
	} 
	
	public List<String> getKeys(){
		return this._VALUES.keySet().stream().map(v->{return v.toLowerCase();}).collect(Collectors.toList());
	}
	
}
