/*
 * Keeps one TotalAmount per group number. init creates a zero-based total the first time a group
 * is seen and returns that same instance after that. getTotalAmount returns null for a group that
 * was never initialised.
 */
package kd.mpscmm.msrcs.engine.common;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.mpscmm.msrcs.formula.TotalAmount;

// 所有组的末尾合计
public class TailEngine {

	// group_no
	private Map<String, TotalAmount> _totalAmountMap = new HashMap<>();

	// 通过组号获取当前组的合计
	public TotalAmount getTotalAmount(String groupNo) {
		return _totalAmountMap.get(groupNo);
	}
	
	//所有组的合计集合
	public List<TotalAmount> getAllTotalAmountList(){
		// Returns a new list in HashMap order, so the order is not defined.
		return _totalAmountMap.values().stream().collect(Collectors.toList());
	}

	/**
	 * 初始化组内末尾数据对象，已存在则直接返回
	 */
	public TotalAmount init(String groupNo) {
		TotalAmount totalAmount = _totalAmountMap.get(groupNo);
		if (totalAmount != null) {
			return totalAmount;
		}

		totalAmount = new TotalAmount(BigDecimal.ZERO);
		_totalAmountMap.put(groupNo, totalAmount);
		return totalAmount;
	}
}
