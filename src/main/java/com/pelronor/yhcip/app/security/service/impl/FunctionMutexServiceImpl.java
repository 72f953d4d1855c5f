/*
 * Manages mutex groups of functions and their member items, stored as two kinds of rows, and
 * answers whether a mutex, a role or a role in a department has conflicts. Each overload taking a
 * FunctionMutex returns null or does nothing when that argument is null, and otherwise forwards
 * its mutexId to the String overload. The String overloads check for empty ids, build a parameter
 * map and run a named statement on one of the two DAOs. Deleting a mutex always clears its items
 * first. Resetting a mutex's items is a removal followed by adds, so those two calls must stay in
 * that order.
 */
package com.pelronor.yhcip.app.security.service.impl;

import com.pelronor.sysframework.service.BaseService;
import com.pelronor.sysframework.uidgen.service.SimpleUidService;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.security.dao.FunctionMutexDao;
import com.pelronor.yhcip.app.security.dao.FunctionMutexItemDao;
import com.pelronor.yhcip.app.security.domain.FunctionMutex;
import com.pelronor.yhcip.app.security.domain.FunctionMutexItem;
import com.pelronor.yhcip.app.security.service.FunctionMutexService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionMutexServiceImpl extends BaseService implements FunctionMutexService {
    /**
     * DAO for mutex rows: insert, lookup, update, and delete by key or by a list of ids.
     */
    private FunctionMutexDao functionMutexDao;

    /**
     * DAO for item rows; it also runs the conflict count query used by the isValid methods.
     */
    private FunctionMutexItemDao functionMutexItemDao;

    /**
     * Supplies the string id given to each newly created mutex.
     */
    private SimpleUidService frameworkUidService;

    public FunctionMutexItem addFunctionMutexItem(FunctionMutex functionMutex, String insId) {
        if (null == functionMutex)
            return null;
        return addFunctionMutexItem(functionMutex.getMutexId(), insId);
    }

    /**
     * Returns null without writing anything when either id is empty; otherwise it inserts one item
     * and returns the object that was inserted.
     */
    public FunctionMutexItem addFunctionMutexItem(String mutexId, String insId) {
        if (ValidateUtil.isEmpty(mutexId) || ValidateUtil.isEmpty(insId))
            return null;
        FunctionMutexItem functionMutexItem = new FunctionMutexItem(mutexId, insId);
        this.functionMutexItemDao.insert("functionMutexItem.insertFunctionMutexItem", functionMutexItem);
        return functionMutexItem;
    }

    public List addFunctionMutexItems(FunctionMutex functionMutex, List insIds) {
        if (null == functionMutex)
            return null;
        return addFunctionMutexItems(functionMutex.getMutexId(), insIds);
    }

    public List addFunctionMutexItems(FunctionMutex functionMutex, String[] insIds) {
        if (null == functionMutex)
            return null;
        return addFunctionMutexItems(functionMutex.getMutexId(), insIds);
    }

    /**
     * The element type decides the resource id: a String is used directly, a FunctionMutexItem
     * gives its resourceId, and anything else is skipped with no placeholder. For ["a", an item
     * with resourceId "b", 7], two items are inserted and the list has size 2, so result positions
     * may not match input positions. A null insIds yields an empty list, not null.
     */
    public List addFunctionMutexItems(String mutexId, List insIds) {
        if (ValidateUtil.isEmpty(mutexId))
            return null;
        List list = new ArrayList();
        FunctionMutexItem mutexItem = null;
        String insId = "";
        int i = 0;
        while ((null != insIds) && (i < insIds.size())) {
            Object obj = insIds.get(i);
            if ((obj instanceof String)) {
                insId = (String) obj;
                // An empty id still adds an entry, a null, because addFunctionMutexItem returns
                // null for it.
                list.add(addFunctionMutexItem(mutexId, insId));
            } else if ((obj instanceof FunctionMutexItem)) {
                mutexItem = (FunctionMutexItem) obj;
                list.add(addFunctionMutexItem(mutexId, mutexItem.getResourceId()));
            }
            i++;
        }
        return list;
    }

    /**
     * Every array slot adds one result entry, which is null for a null or empty id; a null array
     * yields an empty list.
     */
    public List addFunctionMutexItems(String mutexId, String[] insIds) {
        if (ValidateUtil.isEmpty(mutexId))
            return null;
        List list = new ArrayList();
        String insId = "";
        int i = 0;
        while ((null != insIds) && (i < insIds.length)) {
            insId = insIds[i];
            list.add(addFunctionMutexItem(mutexId, insId));
            i++;
        }
        return list;
    }

    public List resetFunctionMutexItems(FunctionMutex functionMutex, List insIds) {
        if (null == functionMutex)
            return null;
        return resetFunctionMutexItems(functionMutex.getMutexId(), insIds);
    }

    public List resetFunctionMutexItems(FunctionMutex functionMutex, String[] insIds) {
        if (null == functionMutex)
            return null;
        return resetFunctionMutexItems(functionMutex.getMutexId(), insIds);
    }

    public List resetFunctionMutexItems(String mutexId, List insIds) {
        if (ValidateUtil.isEmpty(mutexId))
            return null;
        // The mutex's current items are removed before the given ids are added, so the stored set
        // becomes the new ids rather than a union with the old ones.
        removeFunctionMutexItems(mutexId);
        return addFunctionMutexItems(mutexId, insIds);
    }

    public List resetFunctionMutexItems(String mutexId, String[] insIds) {
        if (ValidateUtil.isEmpty(mutexId))
            return null;
        removeFunctionMutexItems(mutexId);
        return addFunctionMutexItems(mutexId, insIds);
    }

    /**
     * Only the name of the passed object is read. Its mutexId is ignored, and a new FunctionMutex
     * with a fresh id is returned, not the argument.
     */
    public FunctionMutex createFunctionMutex(FunctionMutex functionMutex) {
        if (null == functionMutex)
            return null;
        return createFunctionMutex(functionMutex.getName());
    }

    public FunctionMutex createFunctionMutex(String name) {
        if (ValidateUtil.isEmpty(name))
            return null;
        FunctionMutex functionMutex = new FunctionMutex();
        functionMutex.setName(name);
        // The id always comes from the uid service, so callers never choose mutex ids.
        functionMutex.setMutexId(this.frameworkUidService.getStringUid());
        this.functionMutexDao.insert("functionMutex.insertFunctionMutex",
                functionMutex);
        return functionMutex;
    }

    public List getAllFunctionMutex() {
        Map param = new HashMap();

        return this.functionMutexDao.queryForList(
                "functionMutex.getFunctionMutexs", param);
    }

    /**
     * Unlike most methods here, the id is not checked for emptiness and goes to the query as
     * given. The cast expects the statement to map its row to a FunctionMutex.
     */
    public FunctionMutex getFunctionMutex(String mutexId) {
        Map param = new HashMap();
        param.put("mutexId", mutexId);

        return (FunctionMutex) this.functionMutexDao.queryForObject(
                "functionMutex.getFunctionMutexByKey", param);
    }

    public List getFunctionMutexItems(FunctionMutex functionMutex) {
        if (null == functionMutex)
            return null;
        return getFunctionMutexItems(functionMutex.getMutexId());
    }

    /**
     * There is no empty check here either; the id goes to the query as given.
     */
    public List getFunctionMutexItems(String mutexId) {
        Map param = new HashMap();
        param.put("mutexId", mutexId);

        return this.functionMutexItemDao.queryForList(
                "functionMutexItem.getFunctionMutexItems", param);
    }

    public List getExcludeFunctionMutexItems(FunctionMutex functionMutex) {
        if (null == functionMutex)
            return null;
        return getExcludeFunctionMutexItems(functionMutex.getMutexId());
    }

    /**
     * Returns null for an empty id instead of running the query.
     */
    public List getExcludeFunctionMutexItems(String mutexId) {
        if (ValidateUtil.isEmpty(mutexId))
            return null;
        Map param = new HashMap();
        param.put("mutexId", mutexId);

        return this.functionMutexItemDao
                .queryForList("functionMutexItem.getExcludeFunctionMutexItemByKey", param);
    }

    public void removeFunctionMutexItems(FunctionMutex functionMutex) {
        if (null == functionMutex)
            return;
        removeFunctionMutexItems(functionMutex.getMutexId());
    }

    /**
     * Only mutexId is put in the map. Other methods reuse the same delete statement with
     * resourceId, resourceIds or mutexIds, so the keys present decide which rows it matches.
     */
    public void removeFunctionMutexItems(String mutexId) {
        if (ValidateUtil.isEmpty(mutexId))
            return;
        Map param = new HashMap();
        param.put("mutexId", mutexId);

        this.functionMutexItemDao.delete("functionMutexItem.deleteFunctionMutexItemByDTO",
                param);
    }

    public void removeFunctionMutex(FunctionMutex functionMutex) {
        if (null == functionMutex)
            return;
        removeFunctionMutex(functionMutex.getMutexId());
    }

    public void removeFunctionMutex(String mutexId) {
        if (ValidateUtil.isEmpty(mutexId))
            return;
        Map param = new HashMap();
        param.put("mutexId", mutexId);

        // Items are deleted before the mutex row, the same order that removeFunctionMutexs uses.
        this.functionMutexItemDao.delete("functionMutexItem.deleteFunctionMutexItemByDTO",
                param);
        this.functionMutexDao.delete("functionMutex.deleteFunctionMutexByKey",
                param);
    }

    /**
     * Adding resourceId to the map narrows the shared delete to one member of the mutex.
     */
    public void removeFunctionMutexItem(String mutexId, String insId) {
        if ((ValidateUtil.isEmpty(mutexId)) || (ValidateUtil.isEmpty(insId)))
            return;
        Map param = new HashMap();
        param.put("mutexId", mutexId);
        param.put("resourceId", insId);

        this.functionMutexItemDao.delete("functionMutexItem.deleteFunctionMutexItemByDTO",
                param);
    }

    public void removeFunctionMutexItems(FunctionMutex functionMutex, List insIds) {
        if (null == functionMutex)
            return;
        removeFunctionMutexItems(functionMutex.getMutexId(), insIds);
    }

    public void removeFunctionMutexItem(FunctionMutex functionMutex, String insId) {
        if (null == functionMutex)
            return;
        removeFunctionMutexItem(functionMutex.getMutexId(), insId);
    }

    public void removeFunctionMutexItems(FunctionMutex functionMutex, String[] insIds) {
        if (null == functionMutex)
            return;
        removeFunctionMutexItems(functionMutex.getMutexId(), insIds);
    }

    /**
     * Returns without deleting when the list is empty, whereas the add methods return an empty
     * list. Ids are collected with the same String/FunctionMutexItem rule as addFunctionMutexItems
     * and removed in one delete call through resourceIds.
     */
    public void removeFunctionMutexItems(String mutexId, List insIds) {
        if ((ValidateUtil.isEmpty(mutexId)) || (ValidateUtil.isEmpty(insIds)))
            return;
        List list = new ArrayList();
        FunctionMutexItem mutexItem = null;
        for (int i = 0; i < insIds.size(); i++) {
            Object obj = insIds.get(i);
            if ((obj instanceof String))
                list.add(obj);
            else if ((obj instanceof FunctionMutexItem)) {
                mutexItem = (FunctionMutexItem) obj;
                list.add(mutexItem.getResourceId());
            }
        }
        Map param = new HashMap();
        param.put("mutexId", mutexId);
        param.put("resourceIds", list);

        this.functionMutexItemDao.delete("functionMutexItem.deleteFunctionMutexItemByDTO",
                param);
    }

    /**
     * Array entries, nulls included, are copied as they are into resourceIds for a single delete.
     */
    public void removeFunctionMutexItems(String mutexId, String[] insIds) {
        if ((ValidateUtil.isEmpty(mutexId)) || (null == insIds)
                || (0 == insIds.length))
            return;
        List list = new ArrayList();
        for (int i = 0; i < insIds.length; i++)
            list.add(insIds[i]);
        Map param = new HashMap();
        param.put("mutexId", mutexId);
        param.put("resourceIds", list);

        this.functionMutexItemDao.delete("functionMutexItem.deleteFunctionMutexItemByDTO",
                param);
    }

    /**
     * Here a FunctionMutexItem element contributes its mutexId, not its resourceId, because the
     * list names mutexes to drop. The item delete and the mutex delete share one map keyed by
     * mutexIds.
     */
    public void removeFunctionMutexs(List mutexIds) {
        if (ValidateUtil.isEmpty(mutexIds))
            return;
        List list = new ArrayList();
        FunctionMutexItem mutexItem = null;
        for (int i = 0; i < mutexIds.size(); i++) {
            Object obj = mutexIds.get(i);
            if ((obj instanceof String))
                list.add(obj);
            else if ((obj instanceof FunctionMutexItem)) {
                mutexItem = (FunctionMutexItem) obj;
                list.add(mutexItem.getMutexId());
            }
        }
        Map param = new HashMap();
        param.put("mutexIds", list);

        this.functionMutexItemDao.delete("functionMutexItem.deleteFunctionMutexItemByDTO",
                param);

        this.functionMutexDao.delete("functionMutex.deleteFunctionMutexByDTO",
                param);
    }

    /**
     * Runs the same two deletes as the List overload, items first.
     */
    public void removeFunctionMutexs(String[] mutexIds) {
        if ((null == mutexIds) || (0 == mutexIds.length))
            return;
        List list = new ArrayList();
        for (int i = 0; i < mutexIds.length; i++) {
            list.add(mutexIds[i]);
        }
        Map param = new HashMap();
        param.put("mutexIds", list);

        this.functionMutexItemDao.delete("functionMutexItem.deleteFunctionMutexItemByDTO",
                param);
        this.functionMutexDao.delete("functionMutex.deleteFunctionMutexByDTO",
                param);
    }

    public void updateFunctionMutex(FunctionMutex functionMutex) {
        if (null == functionMutex)
            return;
        updateFunctionMutex(functionMutex.getMutexId(), functionMutex.getName());
    }

    /**
     * Both the id and the name must be non-empty; the name is the only field updated.
     */
    public void updateFunctionMutex(String mutexId, String name) {
        if ((ValidateUtil.isEmpty(mutexId)) || (ValidateUtil.isEmpty(name)))
            return;
        Map param = new HashMap();
        param.put("mutexId", mutexId);
        param.put("name", name);

        this.functionMutexDao.update("functionMutex.updateFunctionMutexByDTO",
                param);
    }

    /**
     * Valid means the conflict count is below 1, that is zero: a count of 0 returns true and a
     * count of 2 returns false. The cast assumes the statement returns an Integer.
     */
    public boolean isValidByFunctionMutex(String mutexId) {
        Map param = new HashMap();
        param.put("mutexId", mutexId);

        int cnt = ((Integer) this.functionMutexItemDao
                .queryForObject("functionMutexItem.getFunctionMutexConflictsCount",
                        param)).intValue();
        return 1 > cnt;
    }

    /**
     * Runs the same conflict count query, filtered by roleId instead of mutexId.
     */
    public boolean isValidByRole(String roleId) {
        Map param = new HashMap();
        param.put("roleId", roleId);

        int cnt = ((Integer) this.functionMutexItemDao
                .queryForObject("functionMutexItem.getFunctionMutexConflictsCount",
                        param)).intValue();
        return 1 > cnt;
    }

    /**
     * Adds departId to the roleId filter, so it checks one role within one department.
     */
    public boolean isValidByRoleScope(String roleId, String departId) {
        Map param = new HashMap();
        param.put("roleId", roleId);
        param.put("departId", departId);

        int cnt = ((Integer) this.functionMutexItemDao
                .queryForObject("functionMutexItem.getFunctionMutexConflictsCount",
                        param)).intValue();
        return 1 > cnt;
    }

    /**
     * These setters inject the uid service and both DAOs, which every method that writes or
     * queries dereferences.
     */
    public void setFrameworkUidService(SimpleUidService frameworkUidService) {
        this.frameworkUidService = frameworkUidService;
    }

    public void setFunctionMutexDao(FunctionMutexDao functionMutexDao) {
        this.functionMutexDao = functionMutexDao;
    }

    public void setFunctionMutexItemDao(FunctionMutexItemDao functionMutexItemDao) {
        this.functionMutexItemDao = functionMutexItemDao;
    }
}
