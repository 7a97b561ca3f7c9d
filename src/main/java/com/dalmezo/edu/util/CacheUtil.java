/*
 * Tracks, for the signed-in user, when a cached dataset (keyed by entity name and cache id) was
 * last refreshed and how many times it has been checked, using LitePal `DataCacheEntity` rows.
 * `refreshCache` resets the check count and timestamp, creating the row if needed.
 * `isCacheOverdue` increments the count on each call and reports expiry after five checks or four
 * hours. `deleteCache` forces expiry by pushing the count past that limit. Every method returns
 * early, or `findDataCache` returns null, when there is no current user; rows are matched on
 * entityName, cacheId and userId together.
 */
package com.dalmezo.edu.util;

import android.text.TextUtils;

import com.dalmezo.edu.app.App;
import com.dalmezo.edu.entity.DataCacheEntity;

import java.util.Calendar;
import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 *
 * 缓存相关
 */

public class CacheUtil {

    /**
     * 刷新数据缓存
     * @param entityName 实体名
     * @param cacheId 数据id
     */
    public static void refreshCache(String entityName, String cacheId) {
        if (App.getCurrentUser() == null ||
                TextUtils.isEmpty(App.getCurrentUser().getId() + "")) {
            return;
        }

        // An existing row gets its count reset to 0 and the current time in milliseconds, so the
        // next five `isCacheOverdue` calls within four hours report the data as fresh.
        DataCacheEntity data = findDataCache(entityName, cacheId);
        if (data != null) {
            data.setFindNum(0);
            data.setLastUpdateTime(Calendar.getInstance().getTime().getTime());
            saveOrUpdate(data);
        } else {
            // With no row yet, one is created with all three key fields and inserted directly with
            // `save()` rather than through `saveOrUpdate`.
            data = new DataCacheEntity();
            data.setFindNum(0);
            data.setLastUpdateTime(Calendar.getInstance().getTime().getTime());
            data.setEntityName(entityName);
            data.setCacheId(cacheId);
            data.setUserId(App.getCurrentUser().getId() + "");
            data.save();
        }
    }

    /**
     * 数据缓存是否过期
     * @param entityName 实体名称
     * @param cacheId 数据Id
     * @return 是否过期
     */
    public static boolean isCacheOverdue(String entityName, String cacheId) {
        if (App.getCurrentUser() == null ||
                TextUtils.isEmpty(App.getCurrentUser().getId() + "")) {
            return false;
        }

        boolean isTrue = false;
        DataCacheEntity data = findDataCache(entityName, cacheId);

        if (data != null) {
            // The count is tested before it is incremented. After a refresh, calls one to five see
            // counts 0 to 4 and pass; the sixth sees 5 and returns true.
            if (data.getFindNum() >= 5) {
                // 查找次数超过规定次数，视为过期
                return true;
            }
            // The incremented count is persisted even when the time check below then reports the
            // data as overdue.
            data.setFindNum(data.getFindNum() + 1);
            saveOrUpdate(data);

            long lastUpdateTime = data.getLastUpdateTime();
            Date currentTime = Calendar.getInstance().getTime();
            // Four hours is 14,400,000 ms; data refreshed at 08:00 is overdue from 12:00 on.
            if (currentTime.getTime() - lastUpdateTime >= (1000 * 60 * 60 * 4)) {
                return true;
            }
        } else {
            // A missing row means the data was never refreshed for this user, so it counts as
            // overdue.
            return true;
        }

        return isTrue;
    }

    /**
     * 删除列表缓存record
     * @param entityName
     * @param cacheId
     */
    public static void deleteCache(String entityName, String cacheId) {
        if (App.getCurrentUser() == null ||
                TextUtils.isEmpty(App.getCurrentUser().getId() + "")) {
            return;
        }

        DataCacheEntity data = findDataCache(entityName, cacheId);
        if (data != null) {
            // Setting 6, above the limit of 5, makes every later `isCacheOverdue` call return true
            // until `refreshCache` resets the count.
            data.setFindNum(6);
            saveOrUpdate(data);
        }
    }

    /**
     * 保存或更新数据缓存
     * @param data
     */
    private static void saveOrUpdate(DataCacheEntity data) {
        if (App.getCurrentUser() == null ||
                TextUtils.isEmpty(App.getCurrentUser().getId() + "")) {
            return;
        }

        // Updates or inserts on the same three columns `findDataCache` queries, so the row it
        // finds is the one written here.
        data.saveOrUpdate("entityName = ? and cacheId = ? and userId = ?", data.getEntityName(), data.getCacheId(), App.getCurrentUser().getId() + "");
    }

    private static DataCacheEntity findDataCache(String entityName, String cacheId) {
        if (App.getCurrentUser() == null ||
                TextUtils.isEmpty(App.getCurrentUser().getId() + "")) {
            return null;
        }

        // Only the first matching row is used.
        return DataSupport.where("entityName = ? and cacheId = ? and userId = ?",
                entityName,
                cacheId,
                App.getCurrentUser().getId() + "")
                .findFirst(DataCacheEntity.class);
    }
}
