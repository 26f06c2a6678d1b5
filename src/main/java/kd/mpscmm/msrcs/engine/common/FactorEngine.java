/*
 * Holds factors keyed by primary key, plus a map from lowercased formula variable names to factor
 * keys. calc gives each factor the row's dimension values and the values of its expression fields.
 * getValueMap later asks each mapped factor for its value at those dimension values and returns
 * the results keyed by variable. rowMeta and mainDim must be set before calc or getValueMap, since
 * all field indexes and the default dimension come from them.
 */
package kd.mpscmm.msrcs.engine.common;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.StringUtils;
import kd.mpscmm.msrcs.common.model.Factor;

public class FactorEngine implements Serializable {
	// 因子，按主键
	private Map<String, Factor> factorsMap;
	// var与因子的映射，外部阶梯以var作为数据填入；
	private Map<String,String> varMapFactorSet;

	// 源数据行中的Row信息，包含基础字段和自定义字段
	private RowMeta rowMeta;

	// 数据源主维度
	private String mainDim;

	public FactorEngine(List<Factor> factors, List<DynamicObject> varMapSetting) {
		// Collectors.toMap throws on duplicate keys, so two factors with the same key, or settings
		// whose varcol match after lowercasing (say "Qty" and "qty"), fail construction.
		this.factorsMap = factors.stream().collect(Collectors.toMap(v -> v.getPkValue() .toString(), v -> v));
		this.varMapFactorSet = varMapSetting.stream().collect(Collectors.toMap(v ->v.getString("varcol").toLowerCase(), v -> v.getString("sourcecolid")));

	}

	// 计算因子值
	public void calc(RowX rowData) {
		for (Map.Entry<String, Factor> factorSet : factorsMap.entrySet()) {

			Factor factor = factorSet.getValue();
			//有些因子的计算，需要使用到数据字段的值，所以需要把字段的名字和值放入到map中
			Map<String,Object> expFieldValueMap = new HashMap<>();
			String[] expFields = factor.getExpFields();
			if(expFields != null && expFields.length > 0){
				for(String expField : expFields){
					int fieldIndex = rowMeta.getFieldIndex(expField);
					// Expression field values are keyed by their field name exactly as the factor
					// lists them.
					expFieldValueMap.put(expField,rowData.get(fieldIndex));
				}
			}

			// 该因子的特别维度，若无特别维度则主维度；
			List<Object> dimValues = getDimValues(factor.getSpecDim(), rowData);
			// 交给因子自己去计
			factor.calc(dimValues,expFieldValueMap);
		}
	}

	// 获取因子值
	public Map<String, BigDecimal> getValueMap(RowX rowData) {
		Map<String, BigDecimal> factorValMaps = new HashMap<>(500);
		for(Map.Entry<String,String> varMapFactor : varMapFactorSet.entrySet()){
			String var = varMapFactor.getKey();
			// The factor is found by the setting's sourcecolid; if no factor has that key the
			// lookup yields null and the next line throws.
			Factor factor = factorsMap.get(varMapFactor.getValue());
			List<Object> dimValues = getDimValues(factor.getSpecDim(), rowData);
			factorValMaps.put( var, factor.getValue(dimValues));
		}
		return factorValMaps;
	}


	//返利主维度或特别维度
	private String[] getDims(String specDim){
		if(StringUtils.isNotEmpty(specDim)){
			return specDim.split(",");
		}

		// A specific dimension replaces the main one entirely; for "customer,material" the values
		// list holds those two fields in that order.
		return mainDim.split(",");
	}


	private List<Object> getDimValues(String specDim,RowX rowData){
		// 获取特别维度，若无则使用主维计算
		String[] dims = getDims(specDim);
		return getDimValues(dims,rowData);
	}

	//统一维度获取
	private List<Object> getDimValues(String [] dims,RowX rowData){
		List<Object> values = new ArrayList<>(dims.length);
		for(String dim : dims) {
			int dimFieldIndex = rowMeta.getFieldIndex(dim);
			values.add( rowData.get(dimFieldIndex));
		}
		return values;
	}

	public List<String> getVars() {
		// getVars returns a new list, while getFactorMap hands out the live map itself.
		return varMapFactorSet.keySet().stream().collect(Collectors.toList());
	}

	public List<Factor> getFactors() {
		return factorsMap.values().stream().collect(Collectors.toList());
	}

	public Map<String, Factor> getFactorMap() {
		return factorsMap;
	}

	public void setFactors(Map<String, Factor> factors) {
		this.factorsMap = factors;
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}

	public void setRowMeta(RowMeta rowMeta) {
		this.rowMeta = rowMeta;
	}


	public String getMainDim() {
		return mainDim;
	}

	public void setMainDim(String mainDim) {
		this.mainDim = mainDim;
	}
}
