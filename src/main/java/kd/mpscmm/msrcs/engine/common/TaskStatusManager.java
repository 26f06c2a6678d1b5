/*
 * Tracks task run state in a distributed cache region, storing a begin time "bt" and a
 * latest-activity time "et" as millisecond strings under the task name. readyRun sets both, setRun
 * refreshes only et, and isRun reports true only while et exists and is under two hours old.
 * endRun and reset drop the whole entry.
 */
package kd.mpscmm.msrcs.engine.common;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 任务状态管理，利用缓存管理任务运行状态
 *
 */
public class TaskStatusManager {
	// 实体使用缓存
	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("rebate_enginer_status");

	// 初始化状态信息，设置为初始值
	public final static void readyRun(String rebateName) {
		// 设置开始运行时间与最新time值
		String time = Long.toString(TimeServiceHelper.getTimeStamp());
		cache.put(rebateName, "bt", time); // bt:bengin time
		cache.put(rebateName, "et", time); // et:end time
	}

	// 设置任务时间点，表示该任务有数据在活动中
	public final static void setRun(String rebateName) {
		String time = Long.toString(TimeServiceHelper.getTimeStamp());
		cache.put(rebateName,"et",time);
	}

	/**
	 * 判定任务是否处于运行中，2小时内计算没有处理完成数据，说明运行异常或则失败
	 * @param rebateName 任务Id+分组名组成
	 * @return 
	 */
	public final static boolean isRun(String rebateName) {
		String et = (String) cache.get(rebateName, "et");
		if (StringUtils.isEmpty(et)) {
			return false;
		}
		long etTimeStamp = Long.parseLong(et);
		// 当前时间减去上一次更新执行时间，若大于2小时则返回false
		if (System.currentTimeMillis() - etTimeStamp < 1000 * 7200) {
			return true;
		}
		return false;
	}

	public final static void endRun(String rebateName) {
		reset(rebateName);
	}

	// 删除
	public final static void reset(String rebateName) {
		// Removing by task name drops both bt and et, so isRun reports false afterwards.
		cache.remove(rebateName);
	}
}
