/*
 * Wraps a rebate policy DynamicObject and reads its "calentity" entries, which map formula
 * variables to a source entity and source column, so that formula variables can be filled with
 * values. The batch getVarMap builds the lookup that the single-variable lookup, getAlgoxField and
 * both mapping methods rely on. Each caller then branches on the entry's source entity: the rebate
 * model from rebateschema.rebatemodel, the policy target entity from policyentity, or anything
 * else, which is treated as a custom field. No state is kept beyond the wrapped object, so every
 * call reads the entries again.
 */
package kd.mpscmm.msrcs.common.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.util.StringUtils;
import kd.mpscmm.msrcs.engine.enginer.Ladder;
import kd.mpscmm.msrcs.engine.output.obj.Grouper;
import kd.sdk.mpscmm.msrcs.formula.FormulaData;

public class PolicyParser {

	private static final long serialVersionUID = 3843892258273258377L;
	
	public final DynamicObject policyParserDataObject; 

	public PolicyParser(DynamicObject policyParserDataObject) {
		this.policyParserDataObject = policyParserDataObject;
	}
	
	/**
	 * 获取返利模型FormId
	 * @return 表单Id
	 */
	public final String getRebateModelFormId() {
		// Follows rebateschema then rebatemodel and returns that model's primary key as text,
		// which the other methods compare against each entry's source entity.
		return policyParserDataObject
				.getDynamicObject("rebateschema")
				.getDynamicObject("rebatemodel")
				.getPkValue()
				.toString();
	}
	
	/**
	 * 获取计算因子分录列表
	 * @return 分录列表
	 */
	public final List<DynamicObject> getCalcFactorList(){
		// Only entries whose source entity key equals "msrcs_rebatefactor", ignoring case, are
		// kept; a missing or empty entry collection gives a new empty list.
		DynamicObjectCollection calcEntityCollection=policyParserDataObject.getDynamicObjectCollection("calentity");
		if(calcEntityCollection==null||calcEntityCollection.size()==0) {
			return new ArrayList<DynamicObject>();
		}
		
		List<DynamicObject> resultList=new ArrayList<DynamicObject>();
		for (DynamicObject dataObject : calcEntityCollection) {
			if(dataObject.getDynamicObject("sourceentity").getPkValue().toString().equalsIgnoreCase("msrcs_rebatefactor")) {
				resultList.add(dataObject);
			}
		}
		return resultList;
	}

	/**
	 * 获取变量映射关系分录
	 *
	 * @param var 变量中的内部名称，例如m_a,_a,a ，同样返利模型中的字段a，在变量中是m_a,自定义字段在是_a，计算因子是a
	 * @param ladderIdentifier 梯级计算标识，该参数只在梯级计算中有效，其它地方传递空字符串
	 * @return 变量映射分录
	 */
	public final DynamicObject getVarMap(String var,String ladderIdentifier){
		// Lowercased because the batch lookup matches against lowercased varcol values and keys
		// its result by them.
		var=var.toLowerCase();
		List<String> varList=new ArrayList<String>();
		varList.add(var);
		Map<String, DynamicObject> maps = getVarMap(varList, ladderIdentifier);
		return maps.get(var);
	}

	/**
	 * 获取算法字段值在算法中的字段名
	 *
	 * @param var 变量名称
	 * @param ladderIdentifier 梯级计算标识，只在梯级计算是有效，其他地方传空字符串
	 * @return 算法RowMeta中字段名
	 */
	public final String getAlgoxField(String var,String ladderIdentifier) {
		DynamicObject dynamicObject=getVarMap(var, ladderIdentifier);
		if(dynamicObject==null) {
			return null;
		}
		String rebateModelFormId=getRebateModelFormId();
		String sourceentity=dynamicObject.getDynamicObject("sourceentity").getPkValue().toString();
		// Model fields are named by their source column, anything else by the custom-field key,
		// e.g. var "a" becomes "_a".
		if(sourceentity.equalsIgnoreCase(rebateModelFormId)) {
			return dynamicObject.getString("sourcecol");
		}else {
			//内部自定义字段
			return CustomField.getKey(var);
		}
	}
	
	/**
	 * 从指定变量映射列表中构造一个缓存，以供快速查找
	 *
	 * @param varList 变量名称
	 * @param ladderIdentifier 梯级计算标识符
	 * @return 变量映射分录集合，键：变量名
	 */
	public final Map<String, DynamicObject> getVarMap(List<String> varList,String ladderIdentifier){
		// varList is matched against the lowercased varcol, so callers must pass lowercase names
		// or nothing will match.
		DynamicObjectCollection calcEntityCollection=policyParserDataObject.getDynamicObjectCollection("calentity");
		if(calcEntityCollection==null||calcEntityCollection.size()==0) {
			return new HashMap<String, DynamicObject>();
		}
		Map<String,DynamicObject> varMap=new HashMap<String, DynamicObject>();
				
		// 梯级计算模式
		if (StringUtils.isNotEmpty(ladderIdentifier)) {
			/**
			 * 存在即覆盖，优先选择与梯级Identifier相同的，其次没有梯级Identifier的
			 */
			for (DynamicObject calcEntityDataObject : calcEntityCollection) {
				// Entries whose identifier differs from ladderIdentifier and is not empty are
				// skipped entirely.
				String varKey=calcEntityDataObject.getString("varcol").toLowerCase();
				if(!varList.contains(varKey)) {
					continue;
				}
				
				String dbLadderIdentifier=calcEntityDataObject.getString("sourceentrykey");
				
				// An entry with no identifier is only a fallback: it is added when the variable
				// has no entry yet and never replaces one. An entry matching ladderIdentifier
				// always overwrites, so for var "a" with entries "L1" then empty, asking for "L1"
				// keeps the "L1" entry.
				if(StringUtils.isEmpty(dbLadderIdentifier)&&!varMap.containsKey(varKey)) {
					varMap.put(varKey, calcEntityDataObject);
				}else if(dbLadderIdentifier.equalsIgnoreCase(ladderIdentifier)) {
					varMap.put(varKey, calcEntityDataObject);
				}
			}
		}else {
			for (DynamicObject calcEntityDataObject : calcEntityCollection) {
				String varKey=calcEntityDataObject.getString("varcol").toLowerCase();
				if(!varList.contains(varKey)) {
					continue;
				}
				// Without a ladder identifier the last entry for a variable wins.
				varMap.put(varKey, calcEntityDataObject);
			}
		}
		
		return varMap;
	}
	
	/**
	 * 将转换代入公式的的梯级数据转换成算法可计算的RowMeta数据
	 *
	 * @param vars	梯级数据中找到的涉及使用的替换变量
	 * @param ladderList 梯级数据列表
	 * @param ladderIdentifier 梯级标识符
	 * @return 替换变量LIST
	 */
	public List<FormulaData> mapTargetFormDataToLadder(List<String> vars,List<Ladder> ladderList,String ladderIdentifier) {
		Map<String, DynamicObject> varMaps = getVarMap(vars,ladderIdentifier);
		// Ladder values are read only for variables whose source entity is this policy target
		// entity.
		String rebateTargetFormId=policyParserDataObject.getDynamicObject("policyentity").getPkValue().toString();
		
		// One FormulaData per ladder, in ladder order; variables from other sources stay absent
		// from it.
		List<FormulaData> destLadderList=new ArrayList<FormulaData>(ladderList.size());
		for (Ladder ladder : ladderList) {
			FormulaData formulaData=new FormulaData();
			for (String var : vars) {
				DynamicObject varMapSetting = varMaps.get(var);
				if(varMapSetting==null) {
					continue;
				}
				
				// 发现梯级变量取值来自返利目标模型（数据源于梯级）
				if(varMapSetting.getDynamicObject("sourceentity").getPkValue().toString().equalsIgnoreCase(rebateTargetFormId)) {
					String sourceFieldKey=varMapSetting.getString("sourcecol");
					formulaData.put(var,ladder.getBigDecimal(sourceFieldKey));
				}
			}
			
			destLadderList.add(formulaData);
		}
		
		return destLadderList;
	}

	/**
	 * 发现算法来自数据集的行对象映射 FormulaData
	 *
	 * @param vars 公式中被替代的变量列表
	 * @param rowMeta 返利目录对象数据结构说明
	 * @param grouper 分组类SUM求和对象
	 * @param objects 返利模型行对象
	 * @param ladderIdentifier 梯级标识，非梯级在时，给空字符串
	 * @return FormulaData
	 */
	public FormulaData mapCalcFormDataFromAlgoRow(List<String> vars,RowMeta rowMeta,Grouper grouper,Object[] objects,String ladderIdentifier) {
		Map<String, DynamicObject> varMaps = getVarMap(vars,ladderIdentifier);
		FormulaData formulaData=new FormulaData();
		
		for (String var : vars) {
			DynamicObject varMapSetting = varMaps.get(var);
			if(varMapSetting==null) {
				continue;
			}
			
			String sourceEntity = varMapSetting.getDynamicObject("sourceentity").getPkValue().toString();
			String source_var=varMapSetting.getString("sourcecol");
			boolean isFromRebateModel=sourceEntity.equalsIgnoreCase(policyParserDataObject
		    		.getDynamicObject("rebateschema")
		    		.getDynamicObject("rebatemodel")
		    		.getPkValue()
		    		.toString());
			// 数据来自返利模型
			if(isFromRebateModel) {
				// Model fields carry an "m_" prefix in grouper sum names, so the sum check must
				// use the prefixed name.
				source_var="m_"+source_var;
			}
			BigDecimal value;
			// sum逻辑成立
			if(grouper!=null&&grouper.isSumVar(source_var)) {
				value=grouper.getSumVarValue(source_var);
			}else {
				// Model variables are looked up in the row under their bare name, others under the
				// custom key, e.g. "qty" as "_qty".
				String algoRowFieldKey=var;
				if(!isFromRebateModel) {
					algoRowFieldKey=CustomField.getKey(var);
				}
				
				int fieldIndex = rowMeta.getFieldIndex(algoRowFieldKey,false);
				// A variable absent from the row meta is left out of the result instead of being
				// put as null.
				if(fieldIndex<0) {
					continue;
				}
				value=(BigDecimal) objects[fieldIndex];
			}
			
			formulaData.put(var, value);
		}
		
		return formulaData;
	}
	
	/**
	 * 获取返利政策所属方案Id
	 *
	 * @return ID
	 */
	public long getRebateSchemeId() {
		// Reads the scheme id directly from the rebateschema_id property rather than loading the
		// referenced object.
		return policyParserDataObject.getLong("rebateschema_id");
	}
}
